/*
 * Tests the voice publishing path: the chooser between recording and picking, the recorder, the
 * track pickers and the final publish screen. Media store rows are supplied as a MatrixCursor
 * through mediaStore, and ShadowMediaPlayer is given a duration for each file that must play. The
 * publish test logs in, inserts an album on StubServer, goes through album, name, label and
 * camera-cover steps, and checks the stored D_Audio row, its downloads and the D_Dynamics post
 * that links to it. The shared player is stopped before each test.
 */
package com.landalin.jntv.activity;

import static com.landalin.jntv.PublishHelp.login;
import static com.landalin.jntv.PublishHelp.rows;
import static com.landalin.jntv.PublishHelp.waitFor;
import static com.landalin.jntv.PublishHelp.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.PublishHelp;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.bean.MusicBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.videolan.vlc.AudioServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import stubserver.StubServer;

/** Recording or picking a voice and publishing it. */
@RunWith(RobolectricTestRunner.class)
public class PublishVoiceTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void quietPlayer() {
		// The player is a shared singleton, so stopping it keeps playback from other test classes
		// out of these screens.
		AudioServiceController.getInstance().stop();
	}

	/**
	 * Takes name/path pairs and builds one row per pair with the id set to the pair's start index
	 * (0, 2, 4...), artist "me" and a 61000 ms duration; an odd count would fail when reading the
	 * missing path.
	 */
	private static void mediaStore(String... namesAndPaths) {
		MatrixCursor rows = new MatrixCursor(new String[] { "_id", "_display_name", "title", "artist", "duration", "_data" });
		for (int i = 0; i < namesAndPaths.length; i += 2) {
			rows.addRow(new Object[] { i, namesAndPaths[i], namesAndPaths[i], "me", 61000L, namesAndPaths[i + 1] });
		}
		PublishHelp.mediaStore(rows);
	}

	/**
	 * ShadowMediaPlayer can only prepare a source it has media info for, so this registers a
	 * duration in milliseconds for the path.
	 */
	private static void playable(String path, int ms) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	@Test
	public void newVoiceChoosesRecordingOrPicking() {
		Intent from = new Intent().putExtra(ReleaseActivity.FORWARD_PAGE, ReleaseActivity.FROM_NEW_VOICE);
		ReleaseActivity a = Robolectric.buildActivity(ReleaseActivity.class, from).setup().get();
		a.findViewById(R.id.btn_release_by_record).performClick();
		assertEquals(VoiceRecordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Choosing to record closes the chooser once the recorder is started.
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(ReleaseActivity.class, from).setup().get();
		a.findViewById(R.id.btn_release_by_select).performClick();
		assertEquals(VoicePickActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recordListenRecordAgainAndPublish() throws Exception {
		VoiceRecordActivity a = Robolectric.buildActivity(VoiceRecordActivity.class).setup().get();
		File take = new File(VoiceRecordActivity.RECORD_ABS_PATH);
		a.findViewById(R.id.btn_record).performClick();
		// The pause lets the recorder write some audio, so the take has bytes when it stops.
		Thread.sleep(300);
		a.findViewById(R.id.btn_record).performClick();
		assertTrue(take.length() > 0);
		// With a take already saved, pressing record again is refused until the take is discarded.
		a.findViewById(R.id.btn_record).performClick();
		assertEquals("请先点击重录按钮！", ShadowToast.getTextOfLatestToast());

		playable(take.getPath(), 300);
		ImageButton listen = (ImageButton) a.findViewById(R.id.btn_try_listen);
		listen.performClick();
		// The listen button swaps its drawable between the stop and try images on each press.
		assertEquals(R.drawable.btn_stop_listen, shadowOf(listen.getDrawable()).getCreatedFromResId());
		listen.performClick();
		assertEquals(R.drawable.btn_try_listen, shadowOf(listen.getDrawable()).getCreatedFromResId());

		a.findViewById(R.id.btn_abandon).performClick();
		yes();
		// Discarding and confirming deletes the take from disk.
		assertFalse(take.exists());

		// This press starts a fresh recording, and the publish press after it must stop it and
		// hand the same file on.
		a.findViewById(R.id.btn_record).performClick();
		a.findViewById(R.id.btn_button).performClick();
		yes();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ReleaseVoiceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(take.getPath(), next.getStringExtra("path"));
		assertTrue(take.length() > 0);
	}

	@Test
	public void pickedMp3GoesToPublishing() {
		mediaStore("b.mp3", "/sdcard/b.mp3", "c.wav", "/sdcard/c.wav", "a.mp3", "/sdcard/a.mp3");
		VoicePickActivity a = Robolectric.buildActivity(VoicePickActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_music);
		// Of three rows only the two mp3 files are listed, so the wav is filtered out.
		assertEquals(2, list.getAdapter().getCount());
		a.findViewById(R.id.btn_button).performClick();
		// Pressing publish with nothing checked starts no screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		list.performItemClick(null, 1, 0);
		a.findViewById(R.id.btn_button).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ReleaseVoiceActivity.class.getName(), next.getComponent().getClassName());
		// The rows were given as b then a, yet position 1 yields b.mp3, so the list is not kept in
		// cursor order.
		assertEquals("/sdcard/b.mp3", next.getStringExtra("path"));
		// The name passed on is the display name without its extension.
		assertEquals("b", next.getStringExtra("name"));
	}

	@Test
	public void aCheckedTrackFilteredAwayIsNotPicked() {
		mediaStore("a.mp3", "/sdcard/a.mp3", "b.mp3", "/sdcard/b.mp3");
		VoicePickActivity a = Robolectric.buildActivity(VoicePickActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_music);
		// b.mp3 at position 1 is checked, and the filter then hides it, leaving only a.mp3.
		list.performItemClick(null, 1, 0);
		((EditText) a.findViewById(R.id.et_search)).setText("a");
		assertEquals(1, list.getAdapter().getCount());
		a.findViewById(R.id.btn_button).performClick();
		// A checked track hidden by the filter does not count as picked, so publish still does
		// nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		list.performItemClick(null, 0, 0);
		a.findViewById(R.id.btn_button).performClick();
		assertEquals("/sdcard/a.mp3", shadowOf(a).getNextStartedActivity().getStringExtra("path"));
	}

	@Test
	public void musicPickReturnsTheTappedFilteredTrack() {
		mediaStore("song b.mp3", "/sdcard/b.mp3", "song a.ogg", "/sdcard/a.ogg");
		MusicPickActivity a = Robolectric.buildActivity(MusicPickActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_music);
		// This picker lists the ogg track too, unlike the voice picker, which shows only mp3
		// files.
		assertEquals(2, list.getAdapter().getCount());
		((EditText) a.findViewById(R.id.et_search)).setText("b");
		assertEquals(1, list.getAdapter().getCount());
		// Tapping a filtered row returns at once, and position 0 here means the first visible row,
		// which is b.
		list.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		MusicBean music = (MusicBean) shadowOf(a).getResultIntent().getSerializableExtra("music");
		assertEquals("/sdcard/b.mp3", music.getPath());
		assertTrue(a.isFinishing());
	}

	@Test
	public void voiceIsPublishedWithAlbumLabelsAndCover() throws Exception {
		login();
		String album = PublishHelp.insert("D_Album", new JSONObject().put("Name", "我的录音集").put("F_CRUser", "u1001")
				.put("Icon", "f-cover1")).getString("RowKey");
		File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.mp3");
		Files.write(voice.toPath(), "recorded voice bytes".getBytes("UTF-8"));
		// 125400 ms is what the stored Length becomes: 125400 / 1000 = 125.4, saved as "125".
		playable(voice.getPath(), 125400);
		ReleaseVoiceActivity a = Robolectric.buildActivity(ReleaseVoiceActivity.class,
				new Intent().putExtra("path", voice.getPath()).putExtra("name", "我的新声音")).setup().get();

		Button listen = (Button) a.findViewById(R.id.btn_try_listen);
		listen.performClick();
		// The listen button's text toggles between pause and try while the file plays and stops.
		assertEquals("暂停", listen.getText().toString());
		listen.performClick();
		assertEquals("试听", listen.getText().toString());
		a.findViewById(R.id.btn_button).performClick();
		// Publishing without an album is refused with a toast.
		assertEquals("请选择所属专辑", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_select_album).performClick();
		// The album list is fetched asynchronously, so the test waits until the dialog is showing
		// and contains its list.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_album) != null);
		ListView albums = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_album);
		int at = 0;
		// The user may own albums from other tests, so the dialog's list is scanned for the
		// inserted album's RowKey.
		while (!album.equals(((JSONObject) albums.getAdapter().getItem(at)).optString("RowKey"))) {
			at++;
		}
		albums.performItemClick(null, at, 0);
		assertEquals("我的录音集", ((Button) a.findViewById(R.id.btn_select_album)).getText().toString());
		EditText name = (EditText) a.findViewById(R.id.et_voice_name);
		// A name of only a space is rejected like an empty one.
		name.setText(" ");
		a.findViewById(R.id.btn_button).performClick();
		assertEquals("给声音取个名字吧", ShadowToast.getTextOfLatestToast());
		name.setText("我的新声音");

		a.findViewById(R.id.btn_set_labels).performClick();
		Intent labels = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LabelActivity.class.getName(), labels.getComponent().getClassName());
		HashMap<String, String> picked = new HashMap<String, String>();
		picked.put("1001", "相声");
		shadowOf(a).receiveResult(labels, Activity.RESULT_OK, new Intent().putExtra("label", picked));
		assertEquals("相声", ((TextView) a.findViewById(R.id.tv_labels)).getText().toString());
		a.findViewById(R.id.btn_set_labels).performClick(); // opened again, it ticks them by RowKey
		// Reopening the picker passes the picked ids as category_list so they show as checked.
		assertEquals("1001", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("category_list"));

		PublishHelp.mediaStore(null); // Android hands a camera's file target to the media store
		a.findViewById(R.id.rl_chose_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's output is written where the screen told the camera to save it, before the
		// capture result is delivered.
		PublishHelp.png(new File(a.mIconSDPath), 40);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		// The crop screen is given the camera file's path under ImgPath, the same form the crop
		// test uses.
		assertEquals(a.mIconSDPath, crop.getStringExtra("ImgPath"));
		// As with the gallery path, the crop result carries no data and the screen goes on from
		// the file.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);

		a.findViewById(R.id.btn_button).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result returns the uploaded file's guid, which is also the FileGuid of exactly one
		// new D_Audio row.
		String guid = shadowOf(a).getResultIntent().getStringExtra("guid");
		JSONArray mine = rows("D_Audio", "FileGuid", guid);
		assertEquals(1, mine.length());
		JSONObject audio = mine.getJSONObject(0);
		assertEquals("我的新声音", audio.getString("Name"));
		assertEquals(album, audio.getString("AlbumID"));
		assertEquals("1001", audio.getString("CategoryList"));
		assertEquals("125", audio.getString("Length"));
		assertTrue(PublishHelp.download(audio.getString("Icon")).length > 0);
		// Downloading the guid returns the bytes written to voice.mp3, proving the voice file
		// itself was uploaded.
		assertEquals("recorded voice bytes", new String(PublishHelp.download(guid), "UTF-8"));
		assertEquals("声音发布成功！", ShadowToast.getTextOfLatestToast());
		// Publishing also posts to the feed, and that post points at the new audio row and at its
		// cover.
		JSONObject post = rows("D_Dynamics", "ForwardAudioGUID", guid).getJSONObject(0);
		assertEquals(audio.getString("RowKey"), post.getString("ForwardAudioID"));
		assertEquals(audio.getString("Icon"), post.getString("ForwardAudioIcon")); // the chosen cover
	}

	@Test
	public void withoutAlbumsTheUserIsAskedToCreateOne() throws Exception {
		((JNTVApplication) RuntimeEnvironment.getApplication())
				.setLoginUser(new LoginUser(new JSONObject().put("RowKey", "u-no-albums"), "123456"));
		ReleaseVoiceActivity a = Robolectric.buildActivity(ReleaseVoiceActivity.class,
				new Intent().putExtra("path", "/sdcard/a.mp3")).setup().get();
		a.findViewById(R.id.btn_select_album).performClick();
		waitFor(() -> "赶快创建一个专辑吧!".equals(ShadowToast.getTextOfLatestToast()));
		// The new-album button opens CreateAlbumActivity so the user can make one.
		a.findViewById(R.id.btn_new_album).performClick();
		assertEquals(CreateAlbumActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
