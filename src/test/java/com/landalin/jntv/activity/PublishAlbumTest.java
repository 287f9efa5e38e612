/*
 * Tests album and voice editing screens against StubServer, which is started once for the class,
 * after a login before each test. galleryCover and labels act out the activity-result round trips
 * these screens depend on: a gallery pick feeding the crop screen, whose file is left in the
 * external cache, and the label picker returning an id-to-name map. After each save the test reads
 * the stored row back from the server and downloads the uploaded cover to prove it was sent. Other
 * tests cover the crop screen's square output, its failure on an unreadable picture, and the label
 * grids' preset and result.
 */
package com.landalin.jntv.activity;

import static com.landalin.jntv.PublishHelp.insert;
import static com.landalin.jntv.PublishHelp.login;
import static com.landalin.jntv.PublishHelp.png;
import static com.landalin.jntv.PublishHelp.rows;
import static com.landalin.jntv.PublishHelp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.PublishHelp;
import com.landalin.jntv.bean.AlbumBean;
import com.landalin.jntv.bean.AudioBean;
import com.landalin.jntv.interfaces.JNTV;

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
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** Albums created and edited, voices edited, covers cropped, labels picked. */
@RunWith(RobolectricTestRunner.class)
public class PublishAlbumTest {

	@BeforeClass
	public static void server() {
		// The server is started once per class; ensureStarted lets several test classes ask for
		// it.
		StubServer.ensureStarted();
	}

	@Before
	public void signIn() throws Exception {
		// Each test signs in again; the created rows are later expected to belong to user u1001.
		login();
	}

	/** What the crop screen leaves behind: the cropped cover in the external cache. */
	private static void cropped() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Writes the file the screens read after a crop result arrives, under the same name the
		// crop test reads back from the external cache.
		png(new File(c.getExternalCacheDir(), "dingdongicon.png"), 30);
	}

	/** A cover picked from the gallery and cropped; the gallery returns a picture's URI. */
	private static void galleryCover(Activity a) throws Exception {
		// getNextStartedActivityForResult consumes the queued start, so each call sees the next
		// request the screen made.
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.fromFile(png(new File(a.getCacheDir(), "picked.png"), 50));
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CropImageViewActivity.class.getName(), crop.getComponent().getClassName());
		// The crop screen receives the picked URI as the bytes of its string, not as a Uri extra.
		assertEquals(picked.toString(), new String(crop.getByteArrayExtra("path_in_byte")));
		// The cropped file must exist before the crop result is delivered, because the screen
		// reads it when the result arrives.
		cropped();
		// The crop result carries no data; the file in the cache is the result.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
	}

	/**
	 * Opens the label picker and answers it with a one-entry id-to-name map under "label", the
	 * shape LabelActivity itself returns.
	 */
	private static void labels(Activity a, String id, String name) {
		a.findViewById(R.id.btn_set_labels).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LabelActivity.class.getName(), pick.getComponent().getClassName());
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(id, name);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("label", map));
	}

	@Test
	public void albumIsCreatedWithCoverAndLabels() throws Exception {
		CreateAlbumActivity a = Robolectric.buildActivity(CreateAlbumActivity.class).setup().get();
		a.findViewById(R.id.btn_sureDialog).performClick();
		// Saving with an empty name only shows a toast; the screen stays open, which lets the same
		// activity go on to a valid save.
		assertEquals("专辑名称不能为空!!", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.et_album)).setText("周末电台");
		((EditText) a.findViewById(R.id.et_describle)).setText("周末的节目");
		a.findViewById(R.id.iv_cover).performClick();
		// The cover tap opens a chooser dialog, and its photo item starts the gallery pick that
		// galleryCover then answers.
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
		galleryCover(a);
		labels(a, "1003", "轻松");
		// The screen shows the label's name, while the stored row gets its id in CategoryList.
		assertEquals("轻松", ((TextView) a.findViewById(R.id.tv_labels)).getText().toString());
		a.findViewById(R.id.btn_sureDialog).performClick();
		// Saving uploads and writes asynchronously, so the test waits until the screen finishes
		// before it reads the server.
		waitFor(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JSONObject album = rows("D_Album", "Name", "周末电台").getJSONObject(0);
		assertEquals("u1001", album.getString("F_CRUser"));
		assertEquals("周末的节目", album.getString("Brief"));
		assertEquals("1003", album.getString("CategoryList"));
		// Icon holds a file id on the server, and a non-empty download proves the cropped cover
		// was uploaded.
		assertTrue(PublishHelp.download(album.getString("Icon")).length > 0);
	}

	@Test
	public void albumIsEditedWithANewCover() throws Exception {
		JSONObject row = insert("D_Album", new JSONObject().put("Name", "旧专辑").put("F_CRUser", "u1001")
				.put("Icon", "f-cover1").put("CategoryList", "1004").put("Label", "睡前"));
		// as MyAlbumFragment hands its list item on
		String json = new Gson().fromJson(row.toString(), AlbumBean.class).toString();
		ModifyAlbumActivity a = Robolectric.buildActivity(ModifyAlbumActivity.class, new Intent().putExtra("json", json))
				.setup().get();
		assertEquals("旧专辑", ((EditText) a.findViewById(R.id.et_audio_name)).getText().toString());
		// The label field is filled from the Label column, while CategoryList is kept unchanged
		// when labels are left alone.
		assertEquals("睡前", ((TextView) a.findViewById(R.id.tv_labels)).getText().toString());
		((EditText) a.findViewById(R.id.et_audio_name)).setText("新专辑");
		a.findViewById(R.id.iv_cover).performClick();
		galleryCover(a);
		a.findViewById(R.id.btn_save).performClick();
		waitFor(() -> a.isFinishing());
		JSONObject saved = JNTV.queryByPrimarykey("D_Album", row.getString("RowKey")).getJSONObject("ResponseObject")
				.getJSONObject("D_Album");
		assertEquals("新专辑", saved.getString("Name"));
		assertEquals("1004", saved.getString("CategoryList"));
		// The cover id must change after the new upload, and the result intent must carry that
		// same id back to the caller.
		assertNotEquals("f-cover1", saved.getString("Icon"));
		assertEquals(saved.getString("Icon"),
				new JSONObject(shadowOf(a).getResultIntent().getStringExtra("json")).getString("Icon"));
	}

	@Test
	public void voiceIsEditedWithANewCover() throws Exception {
		JSONObject row = insert("D_Audio", new JSONObject().put("Name", "旧名字").put("F_CRUser", "u1001")
				.put("FileGuid", "f-audio1").put("F_SYZT", "1").put("Icon", "f-cover1").put("CategoryList", "1002")
				.put("Label", "音乐"));
		// as MyVoiceFragment hands its list item on
		String json = new Gson().toJson(new Gson().fromJson(row.toString(), AudioBean.class));
		ModifyVoiceActivity a = Robolectric.buildActivity(ModifyVoiceActivity.class, new Intent().putExtra("json", json))
				.setup().get();
		assertEquals("音乐", ((TextView) a.findViewById(R.id.tv_labels)).getText().toString());
		((EditText) a.findViewById(R.id.et_audio_name)).setText("新名字");
		a.findViewById(R.id.rl_chose_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
		galleryCover(a);
		// The voice screen uploads the cover as soon as the crop returns, before save, so the test
		// waits for the upload toast first.
		waitFor(() -> "上传声音封面成功!".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.btn_save).performClick();
		waitFor(() -> a.isFinishing());
		JSONObject saved = JNTV.queryByPrimarykey("D_Audio", row.getString("RowKey")).getJSONObject("ResponseObject")
				.getJSONObject("D_Audio");
		assertEquals("新名字", saved.getString("Name"));
		assertEquals("1002", saved.getString("CategoryList"));
		assertTrue(PublishHelp.download(saved.getString("Icon")).length > 0);
	}

	@Test
	public void editScreensWithoutAnItemClose() {
		// With no json extra there is nothing to edit, so both screens finish during setup.
		assertTrue(Robolectric.buildActivity(ModifyAlbumActivity.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(ModifyVoiceActivity.class).setup().get().isFinishing());
	}

	@Test
	public void shotOrPickedPictureIsCroppedToASquareInTheCache() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		File shot = new File(c.getCacheDir(), "shot.png");
		// A 160x120 picture has the 4:3 shape of a camera shot, so a square result proves the crop
		// changed the shape.
		try (FileOutputStream o = new FileOutputStream(shot)) { // 4:3, as a camera's
			Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		File out = new File(c.getExternalCacheDir(), "dingdongicon.png");
		// The two inputs the crop screen accepts, a file path under ImgPath and URI bytes under
		// path_in_byte, must both produce a square.
		for (Intent in : new Intent[] { new Intent().putExtra("ImgPath", shot.getPath()),
				new Intent().putExtra("path_in_byte", Uri.fromFile(shot).toString().getBytes()) }) {
			// Removing the old output means a file left by an earlier pass or by cropped() cannot
			// satisfy the check.
			out.delete();
			CropImageViewActivity a = Robolectric.buildActivity(CropImageViewActivity.class, in).setup().get();
			a.findViewById(R.id.btn_button).performClick();
			waitFor(() -> a.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			Bitmap square = BitmapFactory.decodeFile(out.getPath());
			assertEquals(square.getWidth(), square.getHeight());
		}
	}

	@Test
	public void aPictureThatCannotBeOpenedClosesTheCropScreen() {
		// This content URI cannot be resolved under Robolectric, so opening it fails and the
		// screen must toast and close during setup.
		Intent in = new Intent().putExtra("path_in_byte", "content://media/external/images/media/404".getBytes());
		CropImageViewActivity a = Robolectric.buildActivity(CropImageViewActivity.class, in).setup().get();
		assertTrue(a.isFinishing());
		assertEquals("图片读取失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void labelsArePickedFromTheGrids() throws Exception {
		LabelActivity a = Robolectric.buildActivity(LabelActivity.class,
				new Intent().putExtra("category_list", " 1001, ,1004 ")).setup().get();
		GridView type = (GridView) a.findViewById(R.id.gv_noscroll_category);
		GridView style = (GridView) a.findViewById(R.id.gv_noscroll_style);
		// The grids are filled asynchronously, so the checked state is only read once items exist.
		waitFor(() -> type.getAdapter().getCount() > 0);
		assertTrue(type.isItemChecked(0));
		type.performItemClick(null, 0, 0);
		style.performItemClick(null, 0, 0);
		a.findViewById(R.id.btn_button).performClick();
		@SuppressWarnings("unchecked")
		Map<String, String> picked = (Map<String, String>) shadowOf(a).getResultIntent().getSerializableExtra("label");
		HashMap<String, String> expected = new HashMap<String, String>();
		expected.put("1003", "轻松");
		expected.put("1004", "睡前");
		// The whole id-to-name map is compared, so any extra or missing label fails the test.
		assertEquals(expected, picked);
	}
}
