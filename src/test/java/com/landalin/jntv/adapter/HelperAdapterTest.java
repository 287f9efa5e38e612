package com.landalin.jntv.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.AnchorActivity;
import com.landalin.jntv.bean.CommentBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** An adapter binding a row to its views: a like I gave (SentGoodAdapter, read with Gson as SentGoodFragment does). */
@RunWith(RobolectricTestRunner.class)
public class HelperAdapterTest {

	@Test
	public void likeRowShowsWhomWhatAndOpensTheAnchor() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// F_CRDATE lies years in the past, so the time text ends with the "years ago" suffix
		// whenever the test runs.
		CommentBean like = new Gson().fromJson("{\"ToUserID\":\"u1002\",\"ToUserName\":\"主播小红\",\"ObjectType\":\"2\","
				+ "\"SubjectName\":\"小兔子的梦\",\"F_CRDATE\":\"2000-01-01 10:00:00\"}", CommentBean.class);
		SentGoodAdapter adapter = new SentGoodAdapter(activity);
		adapter.setData(Arrays.asList(like));
		// A FrameLayout parent is given so the row layout is inflated with real layout parameters.
		View row = adapter.getView(0, null, new FrameLayout(activity));
		assertEquals("我赞了", ((TextView) row.findViewById(R.id.tv_commenter)).getText().toString());
		assertEquals("主播小红", ((TextView) row.findViewById(R.id.tv_commented)).getText().toString());
		assertEquals("的声音", ((TextView) row.findViewById(R.id.tv_comment_what)).getText().toString());
		assertEquals("小兔子的梦", ((TextView) row.findViewById(R.id.tv_comment_content)).getText().toString());
		assertEquals(true, ((TextView) row.findViewById(R.id.tv_comment_time)).getText().toString().endsWith("年前"));
		row.findViewById(R.id.tv_commented).performClick();
		// The adapter starts the activity through the context it was built with, so the bare
		// activity's shadow records it.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(AnchorActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("u1002", opened.getStringExtra("userId"));
	}
}
