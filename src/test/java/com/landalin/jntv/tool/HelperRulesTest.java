/*
 * Pins down FileUtil's JSON-array and time helpers, LoginUtils' login checks and
 * NotificationUtil's posting, using the real application under Robolectric. rows builds an array
 * of one-key objects. column reads that key back as one space-joined string, so a whole result is
 * compared in a single assert.
 */
package com.landalin.jntv.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jialan.guangdian.view.R;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.LoginActivity;
import com.landalin.jntv.activity.MainActivity;
import com.landalin.jntv.bean.LoginUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rules of tool/FileUtil and tool/LoginUtils that the screens rest on; tool/NotificationUtil. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

	private static JSONArray rows(String key, String... values) throws Exception {
		JSONArray a = new JSONArray();
		for (String v : values) {
			a.put(new JSONObject().put(key, v));
		}
		return a;
	}

	private static String column(JSONArray a, String key) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.length(); i++) {
			// optString yields an empty string for a missing or empty value, which is why a blank
			// OrderNum shows as two spaces in the joined result.
			sb.append(a.optJSONObject(i).optString(key)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void jsonArraysAreJoinedFilteredSortedAndCut() throws Exception {
		// pages of a list (MyMsgActivity, GetCampaignFragment): in order, a missing page skipped
		assertEquals("a b c", column(FileUtil.jsonArrayJoin(Arrays.asList(rows("k", "a", "b"), null, rows("k", "c"))), "k"));
		// only published audios (F_SYZT "2") are listed
		assertEquals("2 2", column(FileUtil.jsonArrayFilterAny(rows("F_SYZT", "2", "1", "2"), "F_SYZT", "2"), "F_SYZT"));
		// a day's programmes get its date and are sorted by begin time (MenuListFragment)
		JSONArray day = FileUtil.jsonArraySort(FileUtil.jsonArraySetSomeField(rows("F_BeginTime", "20:00", "08:00", "12:30"),
				"PlayDate", "2024-01-01"), "F_BeginTime", true);
		// true sorts ascending, and every row also gained the PlayDate set just before; false
		// below reverses the order.
		assertEquals("08:00 12:30 20:00", column(day, "F_BeginTime"));
		assertEquals("2024-01-01", day.optJSONObject(2).optString("PlayDate"));
		assertEquals("b a", column(FileUtil.jsonArraySort(rows("k", "a", "b"), "k", false), "k"));
		// channels by their integer OrderNum; without one the server order stays
		assertEquals("2 9 10", column(FileUtil.order2PropreOrder(rows("OrderNum", "10", "2", "9")), "OrderNum"));
		// One empty OrderNum stops the numeric ordering, so 10, blank, 2 keep their server order.
		assertEquals("10  2", column(FileUtil.order2PropreOrder(rows("OrderNum", "10", "", "2")), "OrderNum"));
		JSONArray list = rows("k", "a", "b");
		// An index past the end is ignored without an exception; index 0 then drops a.
		FileUtil.jsonRemove(5, list);
		FileUtil.jsonRemove(0, list);
		assertEquals("b", column(list, "k"));
	}

	@Test
	public void programmeTimesAreCountedAcrossMidnightAndWeekdaysFromMonday() {
		assertEquals(7200, FileUtil.totalSeconds("08:00:00", "10:00:00"));
		// An end earlier than the start counts across midnight: 23:30:00 to 00:31:30 is 30 minutes
		// plus 31 minutes 30 seconds, 3690 seconds.
		assertEquals(3600 + 90, FileUtil.totalSeconds("23:30:00", "00:31:30"));
		// A time that cannot be parsed gives 0 rather than an exception.
		assertEquals(0, FileUtil.totalSeconds("", "10:00:00"));
		// the replay seek bar's clock (PlayProgramActivity gives "HH:mm")
		assertEquals("09:00", FileUtil.getCheckTimeByProgress(0.5, "08:00", "10:00"));
		// Halfway between 23:00 and 01:00 wraps past midnight to 00:00.
		assertEquals("00:00", FileUtil.getCheckTimeByProgress(0.5, "23:00", "01:00"));
		// the schedule's WeekDay values
		assertEquals("1", FileUtil.convert2WeekInLocal("2024-01-01"));
		assertEquals("7", FileUtil.convert2WeekInLocal("2024-01-07"));
		assertEquals("", FileUtil.convert2WeekInLocal("yesterday"));
	}

	@Test
	public void loginIsCheckedAskedForAndCleared() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		JNTVApplication app = (JNTVApplication) ctx;
		assertFalse(LoginUtils.isSomeoneLogin(ctx));
		// With no user logged in, loginToDo returns false and starts LoginActivity.
		assertFalse(LoginUtils.loginToDo(ctx));
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		LoginUser user = new LoginUser(new JSONObject().put("UserId", "u1001").put("UserName", "听友小明"), "123456");
		app.setLoginUser(user);
		// Both the in-memory user and the copy saved in the login preferences are set before
		// loginToDo is expected to pass without starting a screen.
		LoginUser.saveToLocal(ctx.getSharedPreferences("login", 0), user);
		assertTrue(LoginUtils.loginToDo(ctx));
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// clearLogin clears both: no one counts as logged in, and the stored user reads back with
		// an empty id.
		LoginUtils.clearLogin(ctx);
		assertFalse(LoginUtils.isSomeoneLogin(ctx));
		assertEquals("", LoginUser.readFromLocal(ctx.getSharedPreferences("login", 0)).getUserId());
	}

	@Test
	public void notificationIsPostedUnderItsIdAndOpensTheIntent() {
		Context ctx = RuntimeEnvironment.getApplication();
		NotificationUtil.updateNotification(ctx, 7, R.drawable.ic_launcher, "新消息", "有人评论了你", new Intent(ctx,
				MainActivity.class).putExtra(MainActivity.TAG_NOTIFICATION_SETUP, true));
		NotificationUtil.updateNotification(ctx, 7, R.drawable.ic_launcher, "新消息", "有人赞了你", new Intent(ctx,
				MainActivity.class).putExtra(MainActivity.TAG_NOTIFICATION_SETUP, true));
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The second post under id 7 replaced the first, so one notification is held, with the
		// later text.
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getNotification(7);
		assertEquals("有人赞了你", shadowOf(n).getContentText().toString());
		// FLAG_AUTO_CANCEL dismisses the notification when tapped. Its pending intent must open
		// MainActivity with the notification extra set.
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra(MainActivity.TAG_NOTIFICATION_SETUP, false));
	}
}
