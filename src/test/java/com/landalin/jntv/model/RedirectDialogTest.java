/*
 * Checks that rd2DialogActivity starts DialogActivity with the given title and message in its
 * intent. The dialog is then built from that intent, its two text views are read, and pressing OK
 * must leave it finishing.
 */
package com.landalin.jntv.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.DialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** RedirectActivity.rd2DialogActivity opens DialogActivity with its message; OK closes it. */
@RunWith(RobolectricTestRunner.class)
public class RedirectDialogTest {

	@Test
	public void dialogShowsTitleAndMessageAndClosesOnOk() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		RedirectActivity.rd2DialogActivity(from, "提示", "节目已开始");
		// Robolectric records started activities instead of launching them, so the intent is taken
		// from the caller's shadow and the dialog is built from it by hand.
		Intent sent = shadowOf(from).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), sent.getComponent().getClassName());
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, sent).setup().get();
		assertEquals("提示", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
		assertEquals("节目已开始", ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString());
		dialog.findViewById(R.id.btn_dialog_ok).performClick();
		assertTrue(dialog.isFinishing());
	}
}
