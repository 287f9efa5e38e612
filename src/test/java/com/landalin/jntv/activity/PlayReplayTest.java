/*
 * Drives the programme player through Robolectric screens and checks the shared
 * AudioServiceController singleton after each step. replayIntent asks MenuUtil for a past
 * programme's replay and captures the intent it starts. The first test opens PlayProgramActivity
 * on that intent, seeks, and then sends a live intent to the same instance. The second test loads
 * a live channel, a replay and an audio item in turn and checks that the now-playing icon animates
 * and opens the matching screen. The third test checks the intro screen. Every test shares one
 * player, so playback left over from one test is visible to the next.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.tool.MenuUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

import java.util.ArrayList;
import java.util.Arrays;

/** A programme replay from the schedule and back to live, the now-playing icon, and the programme intro. */
@RunWith(RobolectricTestRunner.class)
public class PlayReplayTest {

	/**
	 * getInstance hands every test the same controller, so its playing state and current media
	 * carry over between tests unless a test stops or pauses it.
	 */
	private final AudioServiceController player = AudioServiceController.getInstance();

	/**
	 * Runs before every test; PlayKit.seed is called before a new PlayKit is built, and that order
	 * is kept here.
	 */
	@Before
	public void fresh() throws Exception {
		PlayKit.seed();
		new PlayKit();
	}

	/** What MenuListFragment does for a past programme: asks for its replay and opens the player on it. */
	private Intent replayIntent() throws Exception {
		// A plain Activity supplies the Context that reviewListener needs to start the player
		// screen.
		Activity schedule = Robolectric.buildActivity(Activity.class).setup().get();
		MenuUtil.reviewListener(schedule, PlayKit.row("D_Program", "pPlay5a"), "2024-05-01", PlayKit.channel());
		// A one-element array lets the lambda store the intent it finds, because a lambda may only
		// capture effectively final locals.
		final Intent[] started = new Intent[1];
		// The start happens asynchronously, so nextStarted is polled until it returns a non-null
		// intent.
		PlayKit.waitFor(() -> (started[0] = PlayKit.nextStarted()) != null);
		return started[0];
	}

	@Test
	public void replayPlaysTheProgrammeAndSeeks() throws Exception {
		Intent intent = replayIntent();
		assertEquals(PlayProgramActivity.class.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume, and the player is told what
		// to play during those calls.
		ActivityController<PlayProgramActivity> c = Robolectric.buildActivity(PlayProgramActivity.class, intent).setup();
		final PlayProgramActivity a = c.get();
		// Playback and the title are both set asynchronously, so the test waits until both hold
		// before it asserts anything else.
		PlayKit.waitFor(() -> player.isPlaying()
				&& "五号早间".equals(((TextView) a.findViewById(R.id.tv_title)).getText().toString()));
		assertTrue(player.getCurrentMediaLocation().endsWith(".mp3"));
		assertEquals("pPlay5a", player.getCurrentMedia().getProgramId());
		assertTrue(((TextView) a.findViewById(R.id.tv_msg)).getText().toString().contains("回听中"));
		SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
		// The bar counts seconds up to 23:59, which is 23 * 3600 + 59 * 60 = 82800 + 3540 = 86340.
		assertEquals(23 * 3600 + 59 * 60, bar.getMax());
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 600, true); // the user drags to 10 minutes
		// Player time is in milliseconds, so a 600 s drag must land between 600000 and 609999 ms,
		// which allows a little playback after the seek.
		assertTrue(player.getTime() >= 600 * 1000 && player.getTime() < 610 * 1000);

		// newIntent delivers the live flag to the same activity instance rather than building a
		// new one, so the screen must switch its own media back to the channel's live stream.
		c.newIntent(new Intent(a, PlayProgramActivity.class).putExtra(PlayProgramActivity.TAG_TYPE_MENU_LIVE, true));
		PlayKit.waitFor(() -> player.getCurrentMediaLocation().endsWith("mPlay5.m3u8") && player.isPlaying()
				&& ((TextView) a.findViewById(R.id.tv_msg)).getText().toString().contains("直播中"));
	}

	@Test
	public void nowPlayingIconAnimatesAndOpensTheRightPlayer() throws Exception {
		Media live = PlayKit.channel();
		// The replay is the same channel given an mp3 location and the programme id, which is what
		// the icon click reads to pick the replay screen.
		Media replay = live.setLocationAndProgramId("http://www.radio-host.example/live/mPlay5/p.mp3", "pPlay5a");
		Media audio = Media.fromJSON(PlayKit.row("D_Audio", "au1001"));
		Intent page = new Intent(PlayKit.app(), MyActivityGradeActivity.class).putExtra("msg", "{}");
		MyActivityGradeActivity a = Robolectric.buildActivity(MyActivityGradeActivity.class, page).setup().get();
		ImageView icon = (ImageView) a.findViewById(R.id.tv_broadcast);
		// Pausing first lets the wait below confirm that the icon starts static, so the animation
		// seen later comes from the media loaded here.
		player.pause(); // nothing left playing by an earlier test's screens
		PlayKit.waitFor(() -> !(icon.getDrawable() instanceof AnimationDrawable));
		// One row per media in the order they are loaded: the screen class to open and its
		// program_type extra, which is null for plain audio.
		String[][] expected = { { PlayProgramActivity.class.getName(), "type_live" },
				{ PlayProgramActivity.class.getName(), "type_review" }, { PlayingNoLiveActivity.class.getName(), null } };
		Media[] medias = { live, replay, audio };
		for (int i = 0; i < medias.length; i++) {
			// Each pass replaces the queue with a single item and starts at index 0.
			player.loadMedia(new ArrayList<Media>(Arrays.asList(medias[i])), 0, false);
			PlayKit.waitFor(() -> icon.getDrawable() instanceof AnimationDrawable);
			icon.performClick();
			// nextStarted returns the intent fired by the click, so each pass checks only the
			// screen its own media opened.
			Intent opened = PlayKit.nextStarted();
			assertEquals(expected[i][0], opened.getComponent().getClassName());
			assertEquals(expected[i][1], opened.getStringExtra("program_type"));
		}
		// Pausing at the end brings the icon back to static and leaves the shared player idle for
		// the tests that follow.
		player.pause();
		PlayKit.waitFor(() -> !(icon.getDrawable() instanceof AnimationDrawable));
	}

	@Test
	public void programmeIntroShowsTheNotesAndBackReturnsToThePlayer() throws Exception {
		Intent intro = new Intent(PlayKit.app(), ChannelDetailActivity.class).putExtra("iconurl", "f-cover1")
				.putExtra("title", "1").putExtra("introMsg", "五号早间的简介");
		ChannelDetailActivity a = Robolectric.buildActivity(ChannelDetailActivity.class, intro).setup().get();
		assertEquals("节目详情", ((TextView) a.findViewById(R.id.tv_num1_title)).getText().toString());
		assertEquals("五号早间的简介", ((TextView) a.findViewById(R.id.tv_simple_intro)).getText().toString());
		// Back on the intro starts PlayProgramActivity instead of only finishing, which the next
		// assertion checks.
		a.findViewById(R.id.iv_back).performClick();
		assertEquals(PlayProgramActivity.class.getName(), PlayKit.nextStarted().getComponent().getClassName());
	}
}
