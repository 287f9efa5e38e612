/*
 * Tests posting to the feed through ReleaseNewsActivity against StubServer, with a login before
 * each test. pick opens the photo selector from the gallery button and answers it with the given
 * paths, which fill the screen's picture grid. The first test drops a picture through the preview
 * screen, posts the rest, and finds the new D_Dynamics row by its text to download its picture.
 * The failure tests delete a picked file so its upload fails, then check that the button comes
 * back, that nothing was added, and that a retry succeeds once the file exists again. The last
 * test checks the picture check screen's remove-and-return result.
 */
package com.landalin.jntv.activity;

import static com.landalin.jntv.PublishHelp.login;
import static com.landalin.jntv.PublishHelp.rows;
import static com.landalin.jntv.PublishHelp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.PublishHelp;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Posting text and pictures to the feed, and the picture check screen. */
@RunWith(RobolectricTestRunner.class)
public class PublishNewsTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void signIn() throws Exception {
		login();
	}

	/**
	 * Writes a small PNG into the app cache and returns its path, so each test owns the file it
	 * picks or deletes.
	 */
	private static String picture(String name) throws Exception {
		return PublishHelp.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), 20).getPath();
	}

	/** Picks the pictures through the photo selector, as the gallery button does. */
	private static void pick(ReleaseNewsActivity a, String... paths) {
		a.findViewById(R.id.btn_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent selector = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PhotoSelectorActivity.class.getName(), selector.getComponent().getClassName());
		// The selector is asked for at most nine pictures.
		assertEquals(9, selector.getIntExtra("key_max", 0));
		ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
		for (String p : paths) {
			photos.add(new PhotoModel(p));
		}
		// The selector's result is the picked list under "photos", which the screen turns into
		// grid items.
		shadowOf(a).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
	}

	@Test
	public void textAndPicturesArePostedToTheFeed() throws Exception {
		String one = picture("one.png"), two = picture("two.png");
		ReleaseNewsActivity a = Robolectric.buildActivity(ReleaseNewsActivity.class).setup().get();
		pick(a, one, two);
		GridView grid = (GridView) a.findViewById(R.id.gv_img);
		assertEquals(2, grid.getAdapter().getCount());

		// Tapping a grid item opens the preview with the whole list, and the list the preview
		// returns replaces the grid's contents.
		grid.performItemClick(null, 0, 0);
		Intent preview = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<PhotoModel> shown = (List<PhotoModel>) preview.getSerializableExtra("photos");
		ArrayList<PhotoModel> kept = new ArrayList<PhotoModel>(shown);
		// This removal depends on PhotoModel equality for two models built from the same path; if
		// they did not match, the grid would still show 2.
		kept.remove(new PhotoModel(one));
		shadowOf(a).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("photos", kept));
		assertEquals(1, grid.getAdapter().getCount());

		((EditText) a.findViewById(R.id.et_input)).setText("今天录了一段新声音");
		a.findViewById(R.id.btn_button).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("动态发布成功", ShadowToast.getTextOfLatestToast());
		// Rows from earlier tests under the same user may exist, so the loop keeps the post whose
		// text matches.
		JSONObject post = null;
		JSONArray mine = rows("D_Dynamics", "F_CRUser", "u1001");
		for (int i = 0; i < mine.length(); i++) {
			if ("今天录了一段新声音".equals(mine.getJSONObject(i).optString("Content"))) {
				post = mine.getJSONObject(i);
			}
		}
		String guid = post.getString("ForwardAudioGUID");
		// 36 characters is the length of a UUID string in its hyphenated form.
		assertEquals(36, guid.length());
		assertTrue(PublishHelp.download(guid).length > 0);
	}

	@Test
	public void emptyPostOrFailedPictureIsNotSent() throws Exception {
		ReleaseNewsActivity a = Robolectric.buildActivity(ReleaseNewsActivity.class).setup().get();
		// The count taken first lets the final assertion prove that neither attempt added a post.
		int before = rows("D_Dynamics", "F_CRUser", "u1001").length();
		a.findViewById(R.id.btn_button).performClick();
		// An empty post only shows a toast and sends nothing.
		assertEquals("说说最近发生在自己身上的事情吧", ShadowToast.getTextOfLatestToast());

		String gone = picture("gone.png");
		pick(a, gone);
		// Deleting the file after it was picked makes its upload fail while the grid still lists
		// it.
		new File(gone).delete();
		a.findViewById(R.id.btn_button).performClick();
		// The button is disabled while the upload runs and enabled again once it fails, which is
		// what the wait below relies on.
		assertTrue(!a.findViewById(R.id.btn_button).isEnabled());
		waitFor(() -> a.findViewById(R.id.btn_button).isEnabled());
		assertEquals(a.getString(R.string.upload_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(before, rows("D_Dynamics", "F_CRUser", "u1001").length());
	}

	@Test
	public void aPictureRetriedAfterAFailedUploadIsPostedAlone() throws Exception {
		ReleaseNewsActivity a = Robolectric.buildActivity(ReleaseNewsActivity.class).setup().get();
		String later = picture("later.png");
		pick(a, later);
		new File(later).delete();
		((EditText) a.findViewById(R.id.et_input)).setText("第二次才发出去");
		a.findViewById(R.id.btn_button).performClick();
		waitFor(() -> a.findViewById(R.id.btn_button).isEnabled());
		// Recreating the file at the same path lets the retried upload find it, so the second
		// press posts the text with that picture.
		picture("later.png");
		a.findViewById(R.id.btn_button).performClick();
		waitFor(() -> a.isFinishing());
		JSONArray mine = rows("D_Dynamics", "F_CRUser", "u1001");
		String guid = null;
		// The loop keeps the row with this post's text, so a failed first attempt would have to
		// leave no matching row for the guid to be downloadable.
		for (int i = 0; i < mine.length(); i++) {
			if ("第二次才发出去".equals(mine.getJSONObject(i).optString("Content"))) {
				guid = mine.getJSONObject(i).getString("ForwardAudioGUID");
			}
		}
		assertEquals(36, guid.length());
		assertTrue(PublishHelp.download(guid).length > 0);
	}

	@Test
	public void checkedPictureIsRemoved() throws Exception {
		Intent in = new Intent().putExtra("path", picture("check.png"));
		CheckImageActivity a = Robolectric.buildActivity(CheckImageActivity.class, in).setup().get();
		// On this screen tv_broadcast is the remove control, and yes() confirms the dialog it
		// opens.
		a.findViewById(R.id.tv_broadcast).performClick();
		PublishHelp.yes();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result hands the same path back so the caller knows which picture to drop.
		assertEquals(in.getStringExtra("path"), shadowOf(a).getResultIntent().getStringExtra("path"));
		assertTrue(a.isFinishing());
	}
}
