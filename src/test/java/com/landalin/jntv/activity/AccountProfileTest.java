/*
 * Drives the profile edit screen under Robolectric against the stub server. The main test
 * registers and signs in a fresh phone user, then opens the screen and fills every field. It picks
 * a label through LabelActivity and hands back a voice-signature result. It then saves and checks
 * each value both in the server's user row and in the LoginUser stored on the device. The second
 * test shows a duplicate name refused, and shows that a signed-in id the server lacks makes the
 * screen finish as soon as it opens, so the signed-in user must be set before open() is called.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.LoginUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.AudioServiceController;

/** EditPersonMsgActivity, opened from MeFragment's "edit": the signed-in user's profile, labels and voice signature. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest extends AccountTestSupport {

	/**
	 * setup() runs the screen through create, start and resume, which queues the AsyncTasks that
	 * load the user; drain() lets them finish and post, so the returned form is already filled in.
	 */
	private static EditPersonMsgActivity open() throws Exception {
		EditPersonMsgActivity screen = Robolectric.buildActivity(EditPersonMsgActivity.class).setup().get();
		drain();
		return screen;
	}

	/** Checks the label with this RowKey in one of LabelActivity's grids. */
	private static void pick(LabelActivity labels, int grid, String rowKey) {
		// Items in the grid's adapter are JSONObjects matched on their "RowKey" string.
		GridView g = (GridView) labels.findViewById(grid);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			if (rowKey.equals(((JSONObject) g.getAdapter().getItem(i)).optString("RowKey"))) {
				// Toggles instead of setting, so picking the same key twice unchecks it, and every
				// row sharing that key flips.
				g.setItemChecked(i, !g.isItemChecked(i));
			}
		}
	}

	@Test
	public void profileIsEditedAndSaved() throws Exception {
		String phone = newPhone();
		String id = registerByPhone(phone, "pw123");
		signIn(id, "pw123");
		EditPersonMsgActivity screen = open();
		View form = screen.getWindow().getDecorView();
		// registerByPhone names each user "用户" plus its phone, so the form starts with that name.
		assertEquals("用户" + phone, ((EditText) screen.findViewById(R.id.et_username)).getText().toString());

		screen.findViewById(R.id.et_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 2 is March, which the field shows as
		// "1990-03-15".
		picker.updateDate(1990, 2, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		drain();
		assertEquals("1990-03-15", ((EditText) screen.findViewById(R.id.et_birthday)).getText().toString());
		((RadioGroup) screen.findViewById(R.id.rg_gender)).check(R.id.radio_male);
		// newPhone gives 11 digits, so substring(7) keeps the last four, e.g. "13700001234" gives
		// "1234", keeping names apart between runs.
		type(form, R.id.et_username, "新名" + phone.substring(7));
		// Surrounding spaces are typed on purpose; the saved UserPlace is expected trimmed to
		// "济南".
		type(form, R.id.et_location, " 济南 ");
		type(form, R.id.et_job, "教师");
		// This field's text is expected in the server's UserLabel column.
		type(form, R.id.et_signature, "爱听相声");
		type(form, R.id.et_simple_intro, "简介");

		screen.findViewById(R.id.btn_set_category).performClick();
		Intent toLabels = shadowOf(screen).getNextStartedActivityForResult().intent;
		// LabelActivity is built from the very intent the profile screen sent, so it sees that
		// intent's extras.
		LabelActivity labels = Robolectric.buildActivity(LabelActivity.class, toLabels).setup().get();
		drain();
		pick(labels, R.id.gv_noscroll_style, "1003");
		labels.findViewById(R.id.btn_button).performClick();
		// Robolectric does not pass results between activities by itself, so the label screen's
		// result code and intent are handed back as the answer to that request.
		shadowOf(screen).receiveResult(toLabels, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.gv_show_lable).getVisibility());

		screen.findViewById(R.id.btn_upload_voice_signature).performClick();
		Intent toVoice = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(ReleaseVoiceActivity.class.getName(), toVoice.getComponent().getClassName());
		// The voice screen is never run; a RESULT_OK carrying the audio guid "f-audio1" stands in
		// for its reply.
		shadowOf(screen).receiveResult(toVoice, Activity.RESULT_OK, new Intent().putExtra("guid", "f-audio1"));
		// Stopping the player first means the title checked next can only come from the listen
		// click.
		AudioServiceController.getInstance().stop();
		screen.findViewById(R.id.btn_listen_voice_signature).performClick();
		assertEquals("我的声音签名", AudioServiceController.getInstance().getCurrentMedia().getTitle());

		screen.findViewById(R.id.btn_button).performClick();
		drain();
		assertTrue(screen.isFinishing());
		JSONObject row = userRow(id);
		assertEquals("新名" + phone.substring(7), row.getString("UserName"));
		assertEquals("1990-03-15", row.getString("BirthDay"));
		assertEquals("M", row.getString("Sex"));
		assertEquals("济南", row.getString("UserPlace"));
		assertEquals("教师", row.getString("Job"));
		assertEquals("爱听相声", row.getString("UserLabel"));
		assertEquals("简介", row.getString("SimpleIntro"));
		// The picked label's RowKey and a label text are expected in separate columns.
		assertEquals("1003", row.getString("CategoryList"));
		assertEquals("轻松", row.getString("Label"));
		assertEquals("f-audio1", row.getString("AudioLabel"));
		// The save also rewrites the LoginUser kept in the "login" preferences (mode 0, private).
		LoginUser me = LoginUser.readFromLocal(screen.getSharedPreferences("login", 0));
		assertEquals("新名" + phone.substring(7), me.getUserName());
		assertEquals("1003", me.getCategoryList());
	}

	/** A name another user has is refused and nothing is saved; a user the server doesn't know closes the screen. */
	@Test
	public void takenNameIsRefusedAndAnUnknownUserClosesTheScreen() throws Exception {
		String other = newPhone();
		registerByPhone(other, "pw123");
		// The first user exists only so its default name "用户" plus its phone is already taken.
		String id = registerByPhone(newPhone(), "pw123");
		signIn(id, "pw123");
		EditPersonMsgActivity screen = open();
		type(screen.getWindow().getDecorView(), R.id.et_username, "用户" + other);
		screen.findViewById(R.id.btn_button).performClick();
		drain();
		assertEquals("昵称已被占用", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// The server row must still hold the signed-in user's own name.
		assertFalse(("用户" + other).equals(userRow(id).getString("UserName")));

		// An id the server has no row for, with an empty password.
		app().setLoginUser(new LoginUser(new JSONObject().put("UserId", "no-such-user"), ""));
		assertTrue(open().isFinishing());
	}
}
