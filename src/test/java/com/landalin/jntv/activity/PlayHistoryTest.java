/*
 * Tests the screens around playback: the play-record list, the clock-stop timer, the report flow,
 * the PlayAudioMore sheet and PlayingLiveActivity. Each test starts from PlayKit's seed and login,
 * reads rows for user u1001 and audios au1001 and au1002, and drives the shared
 * AudioServiceController, so playback state carries between the steps of a test. Waits go through
 * PlayKit.waitFor, and server rows are checked with PlayOnDemandTest.rows once an activity has
 * finished.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.db.DBPlayRecord;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Play history, the sleep timer, reporting an audio, the audio action sheet and the older live player. */
@RunWith(RobolectricTestRunner.class)
public class PlayHistoryTest {

	/**
	 * The one player instance; tests read its playing state and location instead of views.
	 */
	private final AudioServiceController player = AudioServiceController.getInstance();

	@Before
	public void fresh() throws Exception {
		PlayKit.seed();
		new PlayKit();
		PlayKit.login();
	}

	private static Media audio(String key) {
		// Builds a Media from the D_Audio row with this key, read through PlayKit.
		return Media.fromJSON(PlayKit.row("D_Audio", key));
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains the looper so work the button queued has run before the next check.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void historyListsPlayedAudiosPlaysAndResumesOne() throws Exception {
		DBPlayRecord records = new DBPlayRecord(PlayKit.app(), "u1001");
		// Clears the user's records so only the rows inserted below exist.
		records.deleteAll();
		records.insert(audio("au1001"), "");
		records.insert(PlayKit.channel(), ""); // a live channel is left out of the history
		final PlayRecordActivity a = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listAllMusic);
		// Two records went in and one row shows, so the live channel is left out.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小兔子的梦", ((TextView) row.findViewById(R.id.tv_audio_name)).getText().toString());

		row.findViewById(R.id.btn_play_pause).performClick();
		// Playback starts in the background, so the test waits before checking the location.
		PlayKit.waitFor(() -> player.isPlaying());
		assertEquals(audio("au1001").getLocation(), player.getCurrentMediaLocation());
		// A row rebuilt by getView reflects the new state; its button must show the drawable made
		// from ic_suspend.
		ImageView play = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.btn_play_pause);
		assertEquals(R.drawable.ic_suspend, shadowOf(play.getDrawable()).getCreatedFromResId());

		// A click on the row itself, not its button, opens the player screen.
		list.performItemClick(null, 0, 0);
		// A one-slot array lets the lambda hand out the intent it read.
		final Intent[] resume = new Intent[1];
		PlayKit.waitFor(() -> (resume[0] = PlayKit.nextStarted()) != null);
		assertEquals(PlayingNoLiveActivity.class.getName(), resume[0].getComponent().getClassName());
		ArrayList<Media> medias = resume[0].getParcelableArrayListExtra("media");
		// The index extra picks the entry the player resumes, which must be au1001.
		assertEquals("au1001", medias.get(resume[0].getIntExtra("index", -1)).getAudioId());
	}

	@Test
	public void historyDeletesOneThenAll() throws Exception {
		DBPlayRecord records = new DBPlayRecord(PlayKit.app(), "u1001");
		records.deleteAll();
		records.insert(audio("au1001"), "");
		records.insert(audio("au1002"), "");
		PlayRecordActivity a = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listAllMusic);
		// Calls the listener directly with a null view, so the handler must work from the position
		// alone.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0); // a long press on the first row
		confirm();
		// The database and the adapter both drop to one entry.
		assertEquals(1, records.query().size());
		assertEquals(1, list.getAdapter().getCount());
		// tv_broadcast clears the whole history after confirming.
		a.findViewById(R.id.tv_broadcast).performClick();
		confirm();
		assertEquals(0, records.query().size());
		// With no records left the list is hidden.
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void sleepTimerStopsPlaybackWhenItRunsOut() throws Exception {
		player.loadMedia(new ArrayList<Media>(Arrays.asList(PlayKit.channel())), 0, false); // a live stream never ends by itself
		ClockStopActivity a = Robolectric.buildActivity(ClockStopActivity.class).setup().get();
		ListView times = (ListView) a.findViewById(R.id.lv_time);
		assertEquals(View.INVISIBLE, times.getVisibility()); // no lengths while the switch is off
		((CheckBox) a.findViewById(R.id.tgbtn)).performClick();
		assertEquals(View.VISIBLE, times.getVisibility());
		times.performItemClick(null, 0, 0); // 10 minutes
		assertTrue(PlayKit.app().isClockRunning());
		// Nine minutes leave the 10-minute timer one short, so playback goes on; one more gives 9
		// + 1 = 10, and the timer must stop the player and clear its running flag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
		assertTrue(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertFalse(player.isPlaying());
		assertFalse(PlayKit.app().isClockRunning());
	}

	@Test
	public void reportSendsTheChosenOrWrittenReason() throws Exception {
		Intent intent = new Intent(PlayKit.app(), ReportActivity.class).putExtra("media", audio("au1002"));
		ActivityController<ReportActivity> c = Robolectric.buildActivity(ReportActivity.class, intent).setup();
		ListView reasons = (ListView) c.get().findViewById(R.id.lv_report_reasons);
		// Submitting with no reason chosen only shows a toast.
		c.get().findViewById(R.id.btn_button).performClick();
		assertEquals("请选择举报原因！！", ShadowToast.getTextOfLatestToast());
		// Item 4 starts the edit screen for a result; a real row view is passed with the click.
		reasons.performItemClick(reasons.getAdapter().getView(4, null, reasons), 4, 0);
		Intent edit = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		ReportEditActivity e = Robolectric.buildActivity(ReportEditActivity.class, edit).setup().get();
		((EditText) e.findViewById(R.id.et_report)).setText("内容不实");
		e.findViewById(R.id.btn_button).performClick();
		assertTrue(e.isFinishing());
		// The edit screen's result is handed back as the system would, so the next submit sends
		// the written reason.
		shadowOf(c.get()).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
		c.get().findViewById(R.id.btn_button).performClick();
		// The complaint is sent in the background; the activity finishing marks that it is done.
		PlayKit.waitFor(() -> c.get().isFinishing());
		JSONArray rows = PlayOnDemandTest.rows("D_Complaint", "AudioID", "au1002", "F_CRUser", "u1001");
		// The last matching row must carry the written note.
		assertEquals("内容不实", rows.getJSONObject(rows.length() - 1).getString("Note"));
	}

	@Test
	public void actionSheetFavouritesTheAudio() throws Exception {
		// A bare Activity hosts the sheet, so only PlayAudioMore acts on the favourite.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PlayAudioMore more = new PlayAudioMore(host);
		more.setData(audio("au1002"));
		more.show();
		// settle runs before each click so work the sheet started on creation has finished.
		PlayKit.settle();
		more.findViewById(R.id.ll_collect).performClick();
		PlayKit.waitFor(() -> "声音收藏成功~".equals(ShadowToast.getTextOfLatestToast()));
		// After the first click one favourite row exists for this audio and user.
		assertEquals(1, PlayOnDemandTest.rows("D_AudioFavor", "AudioID", "au1002", "F_CRUser", "u1001").length());
		// A second sheet for the same audio, built without show(), must turn the favourite off
		// with the same button.
		PlayAudioMore again = new PlayAudioMore(host);
		again.setData(audio("au1002"));
		PlayKit.settle();
		again.findViewById(R.id.ll_collect).performClick();
		PlayKit.waitFor(() -> "取消声音收藏成功~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, PlayOnDemandTest.rows("D_AudioFavor", "AudioID", "au1002", "F_CRUser", "u1001").length());
	}

	@Test
	public void olderLivePlayerPlaysTheChannelAndShowsTheAnchors() throws Exception {
		Intent intent = new Intent(PlayKit.app(), PlayingLiveActivity.class).putExtra("media", PlayKit.channel());
		final PlayingLiveActivity a = Robolectric.buildActivity(PlayingLiveActivity.class, intent).setup().get();
		// Both conditions are awaited together, so no check below runs before playback and the
		// anchor rows are ready.
		PlayKit.waitFor(() -> player.isPlaying() && a.findViewById(R.id.rl_anchor1).getVisibility() == View.VISIBLE);
		assertEquals("http://www.radio-host.example/live/mPlay5.m3u8", player.getCurrentMediaLocation());
		assertEquals("五号之声", ((TextView) a.findViewById(R.id.tv_num1_title)).getText().toString());
		assertEquals("听友小明", ((TextView) a.findViewById(R.id.tv_anchor1)).getText().toString());
		// Tapping an anchor opens that anchor's page with its user id as an extra.
		a.findViewById(R.id.rl_anchor0).performClick();
		assertEquals("u1002", PlayKit.nextStarted().getStringExtra("userId"));
	}
}
