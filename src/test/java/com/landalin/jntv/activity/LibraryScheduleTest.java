/*
 * Tests a channel's three-day schedule in MenuActivity against the stub server. A channel inserted
 * once per class carries an all-day programme for every weekday, so the yesterday, today and
 * tomorrow pages each show exactly one row. That row's icon marks replay, live or reservable.
 * Clicking a row starts PlayProgramActivity or toggles a reservation in DBReservation, with an
 * AlarmManager alarm that opens AlarmalertActivity; reservations also appear under the live tab's
 * "my reservations". Lists are awaited by idling the main looper until their programmes arrive.
 */
package com.landalin.jntv.activity;

import static com.landalin.jntv.activity.LibraryHelp.await;
import static com.landalin.jntv.activity.LibraryHelp.confirm;
import static com.landalin.jntv.activity.LibraryHelp.insert;
import static com.landalin.jntv.activity.LibraryHelp.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.adapter.CommonPagerAdapter;
import com.landalin.jntv.bean.Reservation;
import com.landalin.jntv.db.DBReservation;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.videolan.libvlc.Media;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubserver.StubServer;

/** A channel's schedule (yesterday, today, tomorrow): replay, live, reserve with an alarm; my reservations. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScheduleTest {

	/**
	 * Static, so `channel` inserts on its first call only; later tests in the class reuse the same
	 * channel.
	 */
	private static JSONObject sChannel;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/** A channel of its own with one all-day programme on every weekday. */
	private static JSONObject channel() throws Exception {
		if (sChannel == null) {
			sChannel = insert("D_Media", new JSONObject().put("Name", unique("频道")).put("MediaType", "0")
					.put("MediaUrl", "http://www.radio-host.example/live/sched.m3u8").put("Icon", "f-cover1"));
			// Weekdays 1 to 7 cover every day, and 00:00 to 24:00 spans it. Yesterday's programme
			// is therefore past, today's current and tomorrow's future at any clock time.
			for (int wd = 1; wd <= 7; wd++) {
				insert("D_Program", new JSONObject().put("MediaID", sChannel.getString("RowKey")).put("WeekDay", "" + wd)
						.put("Name", "全天节目" + wd).put("F_BeginTime", "00:00").put("F_EndTime", "24:00")
						.put("SegmentID", unique("seg")).put("Icon", "f-cover1"));
			}
		}
		return sChannel;
	}

	private static MenuActivity menu() throws Exception {
		JSONObject ch = channel();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
				.putExtra("mediaId", ch.getString("RowKey")).putExtra("media", Media.fromJSON(ch, true));
		return Robolectric.buildActivity(MenuActivity.class, i).setup().get();
	}

	/** The list of page 0 (yesterday), 1 (today) or 2 (tomorrow), once its programmes arrived. */
	private static ListView day(MenuActivity a, int page) throws Exception {
		Fragment f = ((CommonPagerAdapter) ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter()).getItem(page);
		ListView list = ((MenuListFragment) f).getListView();
		// A count of one means that day's single programme has loaded.
		await(() -> list.getAdapter().getCount() == 1);
		return list;
	}

	private static View click(ListView list) {
		// The built row is passed to the click and returned, so callers can read its button icon
		// afterwards.
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		ShadowLooper.idleMainLooper();
		return row;
	}

	private static int icon(View row) {
		ImageView button = (ImageView) row.findViewById(R.id.tv_program_button);
		// Gives the resource id the drawable was made from, for comparison with `R.drawable`
		// values.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	private static String date(int offset) {
		// Offset from today in the default time zone: -1 is yesterday, 1 is tomorrow.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void aPastProgrammePlaysAsReplayOfThatDay() throws Exception {
		MenuActivity a = menu();
		ListView yesterday = day(a, 0);
		assertEquals(R.drawable.ic_huiting, icon(yesterday.getAdapter().getView(0, null, yesterday)));
		click(yesterday);
		Application app = RuntimeEnvironment.getApplication();
		// Replay starts only after its request completes, so the start is awaited rather than read
		// at once.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayProgramActivity.class.getName(), play.getComponent().getClassName());
		Media m = (Media) play.getParcelableArrayListExtra("media").get(0);
		// With dashes removed, the day appears as yyyyMMdd. The replay range runs from that day
		// plus 000000 to that day plus 240000, taken from the programme's 00:00 and 24:00.
		String d = date(-1).replace("-", "");
		assertTrue(m.getLocation(), m.getLocation().contains(d + "000000-" + d + "240000"));
	}

	@Test
	public void theCurrentProgrammeGoesLive() throws Exception {
		MenuActivity a = menu();
		ListView today = day(a, 1);
		assertEquals(R.drawable.ic_zhibo, icon(today.getAdapter().getView(0, null, today)));
		click(today);
		Intent live = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayProgramActivity.class.getName(), live.getComponent().getClassName());
		// Today's row starts the live player, flagged as opened from the schedule.
		assertTrue(live.getBooleanExtra("return_by_press_live_in_menu", false));
	}

	/** Reserving tomorrow's programme sets its alarm and shows at once in "my reservations" of the live tab. */
	@Test
	public void aFutureProgrammeIsReservedWithAnAlarmAndListedThenUnreserved() throws Exception {
		// The live tab's list is opened first, so its count before the reservation can be compared
		// afterwards.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_liveprogram).performClick();
		ShadowLooper.idleMainLooper();
		MySubFragment sub = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof LiveProgramFragment) {
				for (Fragment page : f.getChildFragmentManager().getFragments()) {
					if (page instanceof MySubFragment) {
						sub = (MySubFragment) page;
					}
				}
			}
		}
		ListView mine = (ListView) sub.getView().findViewById(R.id.lv_list);
		int before = mine.getAdapter().getCount();

		MenuActivity a = menu();
		ListView tomorrow = day(a, 2);
		// The programme's RowKey is the code reservations are stored under.
		String code = ((JSONObject) tomorrow.getAdapter().getItem(0)).getString("RowKey");
		View row = click(tomorrow);
		assertEquals(R.drawable.ic_yiyuyue, icon(row));
		DBReservation db = new DBReservation(a, "");
		// -1 from `isReservated` means no reservation exists for channel, programme and date.
		assertNotEquals(-1, db.isReservated(channel().getString("RowKey"), code, date(1)));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm fires at the programme's start, tomorrow at 00:00.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date(1) + " 00:00").getTime(), alarm.triggerAtTime);
		Intent ring = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmalertActivity.class.getName(), ring.getComponent().getClassName());
		// The already-open list grows at once, without being reopened.
		assertEquals(before + 1, mine.getAdapter().getCount());

		// A second click on the reserved row cancels it and restores the reservable icon.
		row = click(tomorrow);
		assertEquals(-1, db.isReservated(channel().getString("RowKey"), code, date(1)));
		assertEquals(R.drawable.ic_yuyue, icon(row));
	}

	/** The city channel's programme tomorrow and one more of that day (its key made by the server, no number): each keeps its alarm. */
	@Test
	public void eachReservedProgrammeKeepsItsOwnAlarm() throws Exception {
		// Tomorrow's weekday in the app's own numbering. The programme is inserted without a
		// RowKey, so the server assigns it.
		String weekDay = com.landalin.jntv.tool.FileUtil.convert2WeekInLocal(date(1));
		insert("D_Program", new JSONObject().put("MediaID", "m1001").put("WeekDay", weekDay).put("Name", "城市夜话")
				.put("F_BeginTime", "20:00").put("F_EndTime", "22:00").put("SegmentID", unique("seg")));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("mediaId", "m1001")
				.putExtra("media", Media.fromJSON(LibraryHelp.row("D_Media", "m1001"), true));
		MenuActivity a = Robolectric.buildActivity(MenuActivity.class, i).setup().get();
		Fragment f = ((CommonPagerAdapter) ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter()).getItem(2);
		ListView tomorrow = ((MenuListFragment) f).getListView();
		// Two rows: the inserted programme and the one the city channel already has that day.
		await(() -> tomorrow.getAdapter().getCount() == 2);
		for (int row = 0; row < 2; row++) {
			tomorrow.performItemClick(tomorrow.getAdapter().getView(row, null, tomorrow), row, row);
		}
		// Two alarms remain, so the second reservation did not replace the first.
		assertEquals(2, shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}

	/** Opens the live tab's "my reservations" page and gives its list. */
	private static ListView myReservations(MainActivity main) {
		main.findViewById(R.id.btn_liveprogram).performClick();
		ShadowLooper.idleMainLooper();
		ListView mine = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof LiveProgramFragment) {
				for (Fragment page : f.getChildFragmentManager().getFragments()) {
					if (page instanceof MySubFragment) {
						mine = (ListView) page.getView().findViewById(R.id.lv_list);
					}
				}
			}
		}
		// Stays null if no MySubFragment is found.
		return mine;
	}

	@Test
	public void aReservationIsCancelledFromMyReservations() throws Exception {
		MenuActivity a = menu();
		// Reserves tomorrow's programme, so the new MainActivity lists it last.
		click(day(a, 2));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView mine = myReservations(main);
		int count = mine.getAdapter().getCount();
		View row = mine.getAdapter().getView(count - 1, null, mine);
		// The row shows the reservation date followed by begin and end times.
		assertEquals(date(1) + " 00:00-24:00", ((TextView) row.findViewById(R.id.tv_program_time)).getText().toString());
		mine.performItemClick(row, count - 1, count - 1);
		assertEquals("确定要取消预约吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertEquals(count - 1, mine.getAdapter().getCount());
		// Cancelling removes the stored reservation as well as the row.
		assertEquals(count - 1, new DBReservation(a, "").find().size());
	}

	/** A reservation for a late programme that ends after midnight stays listed until it has ended. */
	@Test
	public void aReservationEndingAfterMidnightStaysInMyReservations() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DBReservation store = new DBReservation(main, "");
		String name = unique("深夜节目");
		// It ends at 00:30, after midnight, while it begins at 23:59 on today's date.
		Reservation late = new Reservation(channel().getString("RowKey"), unique("p"), name, "23:59", "00:30", date(0));
		// A minimal channel object, enough to store the reservation.
		late.setChannelObject("{}");
		store.add(late);
		ListView mine = myReservations(main);
		for (int i = 0; i < mine.getAdapter().getCount(); i++) {
			// Every row is built and the looper idled before the store is checked for the
			// reservation.
			mine.getAdapter().getView(i, null, mine);
		}
		ShadowLooper.idleMainLooper();
		boolean kept = false;
		for (Reservation r : store.find()) {
			kept |= name.equals(r.getAudioName());
		}
		assertTrue(kept);
	}

	@Test
	public void theAlarmTellsTheProgrammeStartedAndCloses() throws Exception {
		AlarmalertActivity a = Robolectric.buildActivity(AlarmalertActivity.class).setup().get();
		// Launching the alarm screen alone shows this dialog; confirming it finishes the activity.
		assertEquals("预约的节目已经开始了!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertTrue(a.isFinishing());
	}

	@Test
	public void theScheduleFragmentPagesTheSameThreeDays() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The schedule fragment is hosted directly, with only the channel's mediaId as argument.
		MenuFragment f = new MenuFragment();
		Bundle args = new Bundle();
		args.putString("mediaId", channel().getString("RowKey"));
		f.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// Runs the commit at once so the fragment's view exists before it is searched.
		host.getSupportFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper();
		ViewPager pager = (ViewPager) f.getView().findViewById(R.id.pager);
		// Paging starts on today, the middle of the three days.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(host.getString(R.string.today), pager.getAdapter().getPageTitle(1));
		// One child fragment per day, each of which must load its one programme.
		assertEquals(3, f.getChildFragmentManager().getFragments().size());
		for (Fragment day : f.getChildFragmentManager().getFragments()) {
			ListView list = ((MenuListFragment) day).getListView();
			await(() -> list.getAdapter().getCount() == 1);
		}
	}
}
