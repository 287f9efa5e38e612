/*
 * Tests the on-demand player, opened through VLCTool.redirect2PlayingNoLive, against the stub
 * server's audio rows, with PlayKit reseeding and resetting the shared player before each test.
 * open starts the player from a throwaway activity and builds PlayingNoLiveActivity from the
 * intent it started. It then waits for playback, the anchor and the like count, and drains queued
 * AsyncTask work. The tests click controls and check the next started activity, the latest toast,
 * or server rows fetched through rows, which turns column and value pairs into an AND query.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.db.DBPlayRecord;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.tool.VLCTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

import java.util.ArrayList;

/** The on-demand player as an album opens it (VLCTool.redirect2PlayingNoLive), and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class PlayOnDemandTest {

	/**
	 * The controller is a process-wide singleton shared with the activities; the PlayKit
	 * constructor is what empties it between tests.
	 */
	private final AudioServiceController player = AudioServiceController.getInstance();

	@Before
	public void fresh() throws Exception {
		PlayKit.seed();
		new PlayKit();
	}

	private static Media audio(String key) {
		return Media.fromJSON(PlayKit.row("D_Audio", key));
	}

	/** Opens the player on these audios at index 0 and waits for it to play and to show the anchor. */
	private PlayingNoLiveActivity open(String... keys) throws Exception {
		ArrayList<Media> list = new ArrayList<Media>();
		for (String k : keys) {
			list.add(audio(k));
		}
		// The bare activity serves only as the context that starts the player. PlayKit.nextStarted
		// then picks up the intent it started, so the real activity is built from exactly what the
		// app sends.
		VLCTool.redirect2PlayingNoLive(Robolectric.buildActivity(android.app.Activity.class).setup().get(), list, 0);
		final PlayingNoLiveActivity a = Robolectric.buildActivity(PlayingNoLiveActivity.class, PlayKit.nextStarted())
				.setup().get();
		// Playback, the anchor name and the like count are filled by separate asynchronous steps,
		// so all three are awaited. The settle call that follows lets tasks already on the serial
		// executor finish before any test clicks.
		PlayKit.waitFor(() -> player.isPlaying() && text(a, R.id.tv_anchor_name).length() > 0
				&& text(a, R.id.tv_num_love).length() > 0);
		PlayKit.settle();
		return a;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Rows of a table whose columns equal the values. */
	static JSONArray rows(String table, String... cv) throws Exception {
		// Arguments are taken in pairs, so ("SubjectID", "au1001", "CommentType", "1") yields two
		// conditions, each with operation "1". An odd count throws at cv[i + 1].
		JSONArray and = new JSONArray();
		for (int i = 0; i < cv.length; i += 2) {
			and.put(new JSONObject().put("column", cv[i]).put("value", cv[i + 1]).put("operation", "1"));
		}
		return JNTV.queryCommonComplex(table, new JSONObject().put("and", and).toString(), "", "", 0, 1000)
				.getJSONObject("ResponseObject").getJSONArray(table);
	}

	@Test
	public void playsTheAudioCountsThePlayAndWritesTheHistory() throws Exception {
		PlayKit.login();
		// The count is read before opening because the server updates it asynchronously. The wait
		// below needs the count to rise by exactly one.
		int before = PlayKit.row("D_Audio", "au1001").getInt("PlayTimes");
		PlayingNoLiveActivity a = open("au1001", "au1002");
		assertEquals(audio("au1001").getLocation(), player.getCurrentMediaLocation());
		assertEquals("小兔子的梦", text(a, R.id.tv_title));
		PlayKit.waitFor(() -> PlayKit.row("D_Audio", "au1001").optInt("PlayTimes") == before + 1);
		// The local history is per user; with u1001 signed in above, the audio just played is
		// expected as the first record.
		assertEquals("au1001", new DBPlayRecord(a, "u1001").query().get(0).getId());
	}

	@Test
	public void nextAndPreviousMoveThroughTheList() throws Exception {
		PlayingNoLiveActivity a = open("au1001", "au1002");
		// Next on a two-item list moves to the second audio. A second Next at the end only toasts,
		// Previous returns to the first, and the last click pauses.
		a.findViewById(R.id.btn_next).performClick();
		PlayKit.waitFor(() -> "笑话一则".equals(text(a, R.id.tv_title)));
		assertEquals("au1002", player.getCurrentMedia().getAudioId());
		a.findViewById(R.id.btn_next).performClick();
		assertEquals("已是最后一首", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_previous).performClick();
		PlayKit.waitFor(() -> "小兔子的梦".equals(text(a, R.id.tv_title)));
		a.findViewById(R.id.btn_play_pause).performClick();
		assertFalse(player.isPlaying());
	}

	@Test
	public void likeAndFavouriteAreStoredAndTakenBack() throws Exception {
		PlayKit.login();
		PlayingNoLiveActivity a = open("au1001");
		// The label is incremented at once. It then stays unclickable until the server call
		// returns, so waiting for it to become clickable means the like row (CommentType 1)
		// exists. The second click removes that row again.
		int likes = Integer.parseInt(text(a, R.id.tv_num_love));
		a.findViewById(R.id.tv_num_love).performClick();
		assertEquals(String.valueOf(likes + 1), text(a, R.id.tv_num_love));
		PlayKit.waitFor(() -> a.findViewById(R.id.tv_num_love).isClickable());
		assertEquals(1, rows("D_Comment", "SubjectID", "au1001", "CommentType", "1", "F_CRUser", "u1001").length());
		a.findViewById(R.id.tv_num_love).performClick();
		PlayKit.waitFor(() -> a.findViewById(R.id.tv_num_love).isClickable());
		assertEquals(0, rows("D_Comment", "SubjectID", "au1001", "CommentType", "1", "F_CRUser", "u1001").length());

		// The favourite uses the same pattern with the icon disabled during the request. The
		// stored row carries the audio creator's name and the signed-in user's name.
		a.findViewById(R.id.iv_love).performClick();
		PlayKit.waitFor(() -> a.findViewById(R.id.iv_love).isEnabled());
		JSONObject favour = rows("D_AudioFavor", "AudioID", "au1001", "F_CRUser", "u1001").getJSONObject(0);
		assertEquals("主播小红", favour.getString("AudioCRUserName"));
		assertEquals("听友小明", favour.getString("F_CRUserName"));
		a.findViewById(R.id.iv_love).performClick();
		PlayKit.waitFor(() -> a.findViewById(R.id.iv_love).isEnabled());
		assertEquals(0, rows("D_AudioFavor", "AudioID", "au1001", "F_CRUser", "u1001").length());
	}

	@Test
	public void theNextAudioHasItsOwnFavouriteAndLike() throws Exception {
		// The key returned by LibraryHelp.login is the user under test. The favourite and like
		// stored for the first audio make both controls start active there. After moving on, the
		// clicks must add rows for the second audio and leave the first audio's rows in place, so
		// each audio ends with exactly one of each.
		String me = LibraryHelp.login("", 0).getString("RowKey");
		PlayKit.put("D_AudioFavor", "{AudioID:'au1001',F_CRUser:'" + me + "'}");
		PlayKit.put("D_Comment", "{SubjectID:'au1001',CommentType:'1',F_CRUser:'" + me + "'}");
		PlayingNoLiveActivity a = open("au1001", "au1002");
		a.findViewById(R.id.btn_next).performClick();
		PlayKit.waitFor(() -> "笑话一则".equals(text(a, R.id.tv_title)));
		// This lets the second audio's own favourite and like lookups finish first, so the clicks
		// act on its state and not on the first audio's.
		PlayKit.settle();
		a.findViewById(R.id.iv_love).performClick();
		PlayKit.waitFor(() -> a.findViewById(R.id.iv_love).isEnabled());
		a.findViewById(R.id.tv_num_love).performClick();
		PlayKit.waitFor(() -> a.findViewById(R.id.tv_num_love).isClickable());
		for (String au : new String[] { "au1001", "au1002" }) {
			assertEquals(1, rows("D_AudioFavor", "AudioID", au, "F_CRUser", me).length());
			assertEquals(1, rows("D_Comment", "SubjectID", au, "CommentType", "1", "F_CRUser", me).length());
		}
	}

	@Test
	public void forwardPostsTheAudioToMyFeed() throws Exception {
		PlayKit.login();
		PlayingNoLiveActivity a = open("au1001");
		a.findViewById(R.id.tv_tran).performClick();
		// The forward is posted in the background, so the success toast is polled. Of the matching
		// feed rows, the last one returned is checked.
		PlayKit.waitFor(() -> "转采声音成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray posts = rows("D_Dynamics", "F_CRUser", "u1001", "HandleType", "1");
		JSONObject post = posts.getJSONObject(posts.length() - 1);
		assertEquals("au1001", post.getString("ForwardAudioID"));
		assertEquals("f-audio1", post.getString("ForwardAudioGUID"));
	}

	@Test
	public void commentIsPostedToTheAudioAndListed() throws Exception {
		PlayKit.login();
		PlayingNoLiveActivity a = open("au1001");
		a.findViewById(R.id.tv_comment).performClick();
		Intent intent = PlayKit.nextStarted();
		// Audio comments carry type 2, while the live player's comment button sends 3.
		assertEquals(2, intent.getIntExtra("comment_type", 0));
		final CommentActivity c = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		((EditText) c.findViewById(R.id.et_comment)).setText("五号的评论");
		c.findViewById(R.id.btn_comment_send).performClick();
		// Sending is complete once the list shows an entry and the edit box has been cleared. Only
		// then is the stored row looked up and its object type and addressee checked.
		PlayKit.waitFor(() -> ((ListView) c.findViewById(R.id.lv_comment)).getAdapter().getCount() > 0
				&& ((EditText) c.findViewById(R.id.et_comment)).getText().length() == 0);
		JSONObject row = rows("D_Comment", "SubjectID", "au1001", "Content", "五号的评论").getJSONObject(0);
		assertEquals("2", row.getString("ObjectType"));
		assertEquals("u1002", row.getString("ToUserID"));
	}

	@Test
	public void shareDownloadAnchorAndTimerButtons() throws Exception {
		PlayingNoLiveActivity a = open("au1001");
		a.findViewById(R.id.tv_share).performClick();
		Intent share = PlayKit.nextStarted();
		assertEquals(ShareListActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("au1001", share.getStringExtra("mediaId"));
		assertEquals(audio("au1001").getLocation(), share.getStringExtra("musicUrl"));

		a.findViewById(R.id.iv_download).performClick();
		// Idling runs the queued main-looper work before the latest toast is read.
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.add2_download_queue_info), ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.tv_anchor_name).performClick();
		assertEquals("u1002", PlayKit.nextStarted().getStringExtra("userId"));
		a.findViewById(R.id.btn_set_alarm).performClick();
		assertEquals(ClockStopActivity.class.getName(), PlayKit.nextStarted().getComponent().getClassName());
	}

	@Test
	public void moreMenuOpensAlbumDetailsAndReport() throws Exception {
		PlayKit.login();
		PlayingNoLiveActivity a = open("au1001");
		String[] screens = { AlbumActivity.class.getName(), AudioDetailActivity.class.getName(), ReportActivity.class.getName() };
		for (int i = 0; i < screens.length; i++) {
			// The menu is reopened each round, and item i must open screens[i], so the order of
			// the menu items is what this checks.
			a.findViewById(R.id.tv_more).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
			ShadowLooper.idleMainLooper();
			Intent opened = PlayKit.nextStarted();
			assertEquals(screens[i], opened.getComponent().getClassName());
		}
	}

	@Test
	public void anUnreviewedAudioIsNeitherSharedNorFavouritedNorCommented() throws Exception {
		PlayKit.login();
		// au1003 is the unreviewed audio. Each blocked action only toasts, and the single
		// nextStarted check at the end confirms none of the three started a screen.
		PlayingNoLiveActivity a = open("au1003");
		a.findViewById(R.id.tv_share).performClick();
		assertEquals("未审核的声音不能分享哦！", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.iv_love).performClick();
		assertEquals("未审核的声音不能收藏哦！", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.tv_comment).performClick();
		assertEquals("未审核的声音不能评论哦！", ShadowToast.getTextOfLatestToast());
		assertTrue(PlayKit.nextStarted() == null);
	}

	@Test
	public void detailsShowTheAudio() throws Exception {
		// The details screen is built directly from an "audio_id" extra, without going through the
		// player.
		final AudioDetailActivity a = Robolectric.buildActivity(AudioDetailActivity.class,
				new Intent(PlayKit.app(), AudioDetailActivity.class).putExtra("audio_id", "au1001")).setup().get();
		PlayKit.waitFor(() -> "小兔子的梦".equals(text(a, R.id.tv_audio_name)));
		assertEquals("一个温柔的故事", text(a, R.id.tv_audio_brief));
		assertTrue(text(a, R.id.tv_audio_info).contains("晚安故事"));
	}
}
