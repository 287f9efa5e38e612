/*
 * Tests PlayProgramActivity, the live-channel player, opened the way the radio list opens it,
 * against the programmes and advert that PlayKit seeds for mPlay5. The PlayKit instance is kept
 * because the advert and programme-switch tests deliver queued service starts through started.
 * They also set SwitchProgramTimeService's due time directly instead of waiting for a real end
 * time. Programme and advert rows changed by a test are put back in finally blocks. After each
 * test, all Volley requests are cancelled and awaited, and a last test checks
 * PlayUtil.validateProgramRealTime on its own.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.tool.PlayUtil;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import libcore.io.VolleySingleton;

/** The live-channel player as the radio list opens it: programme, anchors, buttons, advert, switching programme. */
@RunWith(RobolectricTestRunner.class)
public class PlayProgramTest {

	/**
	 * Kept so tests can hand queued start intents to the services it created and reach the service
	 * instances.
	 */
	private PlayKit kit;
	private final AudioServiceController player = AudioServiceController.getInstance();

	@Before
	public void fresh() throws Exception {
		PlayKit.seed();
		kit = new PlayKit();
	}

	/**
	 * Volley holds a second request for the same icon until the first one finishes, and a reply left on the main
	 * looper when a test ends is never delivered: each test lets its requests finish.
	 */
	@After
	public void settle() throws Exception {
		RequestQueue queue = VolleySingleton.getInstance(PlayKit.app()).getRequestQueue();
		// A filter that accepts every request cancels them all. The queue's set of current
		// requests is then read reflectively and polled until empty, locking on the set because
		// Volley's threads remove from it.
		queue.cancelAll((RequestQueue.RequestFilter) r -> true);
		Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
		current.setAccessible(true);
		Set<?> inFlight = (Set<?>) current.get(queue);
		PlayKit.waitFor(() -> {
			synchronized (inFlight) {
				return inFlight.isEmpty();
			}
		});
	}

	/** Opened as RadioFragment opens it (re2Playing: the channel list and the tapped index), its programme shown. */
	private PlayProgramActivity live() throws Exception {
		// A one-item list at index 0 is the smallest input with the shape RadioFragment sends.
		ArrayList<Media> list = new ArrayList<Media>();
		list.add(PlayKit.channel());
		Intent intent = new Intent(PlayKit.app(), PlayProgramActivity.class).putParcelableArrayListExtra("media", list)
				.putExtra("index", 0);
		final PlayProgramActivity a = Robolectric.buildActivity(PlayProgramActivity.class, intent).setup().get();
		// The first programme's title shows only after its programme query has returned, so the
		// tests start from a loaded page.
		PlayKit.waitFor(() -> "五号早间".equals(text(a, R.id.tv_title)));
		return a;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(PlayProgramActivity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void liveChannelPlaysAndShowsItsProgrammeAndAnchors() throws Exception {
		PlayProgramActivity a = live();
		// Playback starts asynchronously after the page loads, so it is polled before the stream
		// location is checked.
		PlayKit.waitFor(() -> player.isPlaying());
		assertEquals("http://www.radio-host.example/live/mPlay5.m3u8", player.getCurrentMediaLocation());
		assertTrue(text(a, R.id.tv_msg).contains("直播中"));
		View anchors = a.findViewById(R.id.anchorLayout);
		assertEquals(View.VISIBLE, anchors.getVisibility());
		assertEquals("主播小红", text(anchors.findViewById(R.id.include_anchor0), R.id.tv_name));
		assertEquals("听友小明", text(anchors.findViewById(R.id.include_anchor1), R.id.tv_name));
		// The second anchor slot holds the programme's Director2, so its click must open
		// AnchorActivity for that user.
		anchors.findViewById(R.id.include_anchor1).performClick();
		Intent anchor = PlayKit.nextStarted();
		assertEquals(AnchorActivity.class.getName(), anchor.getComponent().getClassName());
		assertEquals("u1001", anchor.getStringExtra("userId"));
	}

	@Test
	public void playPauseButtonPausesAndResumes() throws Exception {
		PlayProgramActivity a = live();
		PlayKit.waitFor(() -> player.isPlaying());
		a.findViewById(R.id.btn_play_pause).performClick();
		// Play and pause act on the controller synchronously, so each state is checked right after
		// its click.
		assertFalse(player.isPlaying());
		a.findViewById(R.id.btn_play_pause).performClick();
		assertTrue(player.isPlaying());
	}

	@Test
	public void playButtonPlaysTheChannelShownWhenItsIconFails() throws Exception {
		// The update touches only the Icon column of pPlay5a, and finally puts the seeded icon
		// back. With the icon unresolved, the button click is what must start the seeded channel.
		PlayKit.put("D_Program", "{RowKey:'pPlay5a',Icon:'f-none'}"); // no icon, no blur: nothing starts by itself
		try {
			PlayProgramActivity a = live();
			a.findViewById(R.id.btn_play_pause).performClick();
			PlayKit.waitFor(() -> player.isPlaying());
			assertEquals("http://www.radio-host.example/live/mPlay5.m3u8", player.getCurrentMediaLocation());
		} finally {
			PlayKit.put("D_Program", "{RowKey:'pPlay5a',Icon:'f-cover1'}");
		}
	}

	@Test
	public void advertCycleIsReplacedWhenThePageIsShownAgain() throws Exception {
		// This second advert for the same channel is switched off in finally by setting Use to
		// '1'.
		PlayKit.put("D_Advert", "{RowKey:'adPlay5b',Icon:'f-cover2',MediaId:'mPlay5',Use:'0',BeginTime:'2020-01-01 00:00:00',"
				+ "EndTime:'2099-12-31 23:59:59',Cycle:'10'}");
		try {
			PlayProgramActivity a = live();
			kit.started(AdvertismentOnTimeService.class); // the first advert
			a.onNewIntent(a.getIntent()); // the channel tapped again: the service restarts, the second advert shows
			// The restart queues a fresh start intent asynchronously, so the test waits for it
			// before delivering it to the service.
			PlayKit.waitFor(() -> shadowOf(PlayKit.app()).peekNextStartedService() != null);
			kit.started(AdvertismentOnTimeService.class);
			ShadowLooper.idleMainLooper();
			View banner = a.findViewById(R.id.iv_advertisment);
			// The tag marks which advert the banner holds after the restart. With Cycle '10', the
			// ten-second idle covers exactly one round, and the tag must not change.
			Object second = banner.getTag();
			ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // one tick: the round's end, the banner stays
			assertEquals(second, banner.getTag());
		} finally {
			PlayKit.put("D_Advert", "{RowKey:'adPlay5b',Use:'1'}");
		}
	}

	@Test
	public void advertShowsInTheLiveWindowAndOpensItsPage() throws Exception {
		PlayProgramActivity a = live();
		// The banner stays hidden until the advert service's start intent is delivered. Clicking
		// it opens the web page with the advert's Url as "path".
		assertEquals(View.GONE, a.findViewById(R.id.iv_advertisment).getVisibility());
		kit.started(AdvertismentOnTimeService.class);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_advertisment).getVisibility());
		a.findViewById(R.id.iv_advertisment).performClick();
		Intent page = PlayKit.nextStarted();
		assertEquals(TempleteWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.audiohub.example/ad/p5", page.getStringExtra("path"));
	}

	@Test
	public void programmeSwitchesWhenItsEndTimePasses() throws Exception {
		PlayProgramActivity a = live();
		// started delivers the queued starts and returns the service, so the test can move
		// mDueTime into the past instead of waiting for the real end time.
		SwitchProgramTimeService clock = kit.started(SwitchProgramTimeService.class);
		assertNotNull(clock.mDueTime);
		PlayKit.put("D_Program", "{RowKey:'pPlay5a',F_EndTime:'00:00'}"); // pPlay5a has ended, pPlay5b runs: the server tells
		try {
			clock.mDueTime = new Date(System.currentTimeMillis() - 1000); // the programme's end has passed
			// The time-tick broadcast triggers the check. Because the due time has passed and the
			// server now reports pPlay5b, the title must change to the second programme.
			PlayKit.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			PlayKit.waitFor(() -> "五号午间".equals(text(a, R.id.tv_title)));
		} finally {
			PlayKit.put("D_Program", "{RowKey:'pPlay5a',F_EndTime:'23:59'}");
		}
	}

	/** A tick that still finds the ended programme on the server is not the last: a later tick switches. */
	@Test
	public void programmeSwitchesOnALaterTickWhenTheServerWasLate() throws Exception {
		PlayProgramActivity a = live();
		SwitchProgramTimeService clock = kit.started(SwitchProgramTimeService.class);
		clock.mDueTime = new Date(System.currentTimeMillis() - 1000); // the programme's end has passed
		PlayKit.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK)); // the server still tells pPlay5a
		ShadowLooper.idleMainLooper(); // the tick's query is handed to the executor before settle's own task
		// The executor runs its tasks in order. Once settle's own task has finished, the tick's
		// query and its result have been handled, so the unchanged-title assertion is not
		// premature.
		PlayKit.settle();
		assertEquals("五号早间", text(a, R.id.tv_title));
		PlayKit.put("D_Program", "{RowKey:'pPlay5a',F_EndTime:'00:00'}"); // now pPlay5b runs
		try {
			// mDueTime is not reset, so it is still past and this tick queries again, now finding
			// pPlay5b.
			PlayKit.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK)); // a minute later
			PlayKit.waitFor(() -> "五号午间".equals(text(a, R.id.tv_title)));
		} finally {
			PlayKit.put("D_Program", "{RowKey:'pPlay5a',F_EndTime:'23:59'}");
		}
	}

	@Test
	public void hotlineOffersTheProgrammeNumberToDial() throws Exception {
		// Registering a ResolveInfo for the exact ACTION_DIAL intent with the seeded hotline
		// number makes the dial intent resolvable. The first dialog item is expected to dial that
		// number.
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new ActivityInfo();
		dialer.activityInfo.packageName = "dialer";
		dialer.activityInfo.name = "dialer.Dial";
		shadowOf(PlayKit.app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_DIAL, Uri.parse("tel:053155555555")), dialer);
		PlayProgramActivity a = live();
		a.findViewById(R.id.iv_phone).performClick();
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		Intent dial = PlayKit.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:053155555555", dial.getDataString());
	}

	@Test
	public void buttonsOpenCommentShareScheduleTimerAndHistory() throws Exception {
		PlayProgramActivity a = live();
		PlayKit.waitFor(() -> player.isPlaying());
		a.findViewById(R.id.iv_comment).performClick();
		Intent comment = PlayKit.nextStarted();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		// Live-channel comments use the channel key as subject and type 3, where on-demand audio
		// uses 2.
		assertEquals(PlayKit.CHANNEL, comment.getStringExtra("subject_id"));
		assertEquals(3, comment.getIntExtra("comment_type", 0));

		a.findViewById(R.id.iv_share).performClick();
		Intent share = PlayKit.nextStarted();
		assertEquals(ShareListActivity.class.getName(), share.getComponent().getClassName());
		// Sharing uses the current programme's name as title and a redirect URL ending in the
		// channel key.
		assertEquals("五号早间", share.getStringExtra("title"));
		assertTrue(share.getStringExtra("redirectUrl").endsWith("RowKey=" + PlayKit.CHANNEL));

		a.findViewById(R.id.btn_menu).performClick();
		Intent menu = PlayKit.nextStarted();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(PlayKit.CHANNEL, menu.getStringExtra("mediaId"));

		a.findViewById(R.id.btn_set_alarm).performClick();
		assertEquals(ClockStopActivity.class.getName(), PlayKit.nextStarted().getComponent().getClassName());

		a.findViewById(R.id.btn_record).performClick(); // play history needs a login
		assertEquals(LoginActivity.class.getName(), PlayKit.nextStarted().getComponent().getClassName());
		// The login check happens at click time, so after signing in the same button opens the
		// history instead.
		PlayKit.login();
		a.findViewById(R.id.btn_record).performClick();
		assertEquals(PlayRecordActivity.class.getName(), PlayKit.nextStarted().getComponent().getClassName());
	}

	@Test
	public void flingLeftOpensTheProgrammeIntro() throws Exception {
		PlayProgramActivity a = live();
		View head = a.findViewById(R.id.sv_head);
		long t = SystemClock.uptimeMillis();
		// A leftward swipe on the header: down at x=300, a move to 200 and up at 100 on the same
		// y, within 40 ms. It must open the intro screen with pPlay5a's Notes as INTRO_MSG.
		head.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		head.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
		head.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
		Intent intro = PlayKit.nextStarted();
		assertEquals(ChannelDetailActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals("五号早间的简介", intro.getStringExtra(ChannelDetailActivity.INTRO_MSG));
	}

	@Test
	public void channelRowIsTrustedOnlyWhileItsProgrammeRuns() throws Exception {
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.CHINA);
		long now = System.currentTimeMillis(), hour = 3600 * 1000;
		// The two windows are built around the current time; at 14:30, running is "13:30-15:30"
		// and ended is "12:30-13:30". The three assertions require a programme id and a running
		// window for a true result.
		String running = hm.format(new Date(now - hour)) + "-" + hm.format(new Date(now + hour));
		String ended = hm.format(new Date(now - 2 * hour)) + "-" + hm.format(new Date(now - hour));
		assertTrue(PlayUtil.validateProgramRealTime(Media.fromJSON(new JSONObject()
				.put("CurrentProgramId", "p").put("ProgramTimePeriod", running), true)));
		assertFalse(PlayUtil.validateProgramRealTime(Media.fromJSON(new JSONObject()
				.put("CurrentProgramId", "p").put("ProgramTimePeriod", ended), true)));
		assertFalse(PlayUtil.validateProgramRealTime(Media.fromJSON(new JSONObject()
				.put("ProgramTimePeriod", running), true)));
	}
}
