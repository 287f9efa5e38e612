package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/** What the browsing tests share: waiting for the app's background work, and making their own rows on the stub server. */
public class BrowseSupport {

	/** Runs the main looper until done holds (background requests finish in their own threads). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Inserts a row through the app's JNTV and answers it as stored (with its RowKey). */
	public static JSONObject insert(String table, JSONObject row) throws Exception {
		JSONObject reply = JNTV.insertOrUpdate(new JSONObject().put(table, row));
		assertEquals(reply.toString(), "0", reply.getString("ErrorCode"));
		return reply.getJSONObject("ResponseObject").getJSONObject(table);
	}

	public static String unique(String word) {
		return word + UUID.randomUUID().toString().substring(0, 8);
	}

	/** A new anchor on the server, with a unique name. */
	public static JSONObject newUser(String categories) throws Exception {
		String id = unique("bu");
		return insert("UserTable", new JSONObject().put("RowKey", id).put("UserName", unique("浏览者"))
				.put("CategoryList", categories).put("Profile", "f-cover1").put("UserLabel", unique("标签")));
	}

	/** An album of the user, with released audios and one awaiting review. */
	public static JSONObject newAlbum(JSONObject user, String category, int released) throws Exception {
		JSONObject album = insert("D_Album", new JSONObject().put("Name", unique("专辑")).put("Brief", "专辑简介")
				.put("Icon", "f-cover1").put("CategoryList", category).put("Label", "睡前")
				.put("F_CRUser", user.getString("RowKey")).put("F_CRUserName", user.getString("UserName")));
		for (int i = 0; i <= released; i++) {
			insert("D_Audio", new JSONObject().put("Name", (i < released ? "声音" : "待审") + i)
					.put("AlbumID", album.getString("RowKey")).put("AlbumName", album.getString("Name"))
					.put("FileGuid", "f-audio1").put("Icon", "f-cover1").put("CategoryList", category)
					.put("F_SYZT", i < released ? "2" : "1").put("Length", "3").put("PlayTimes", "" + i)
					.put("F_CRUser", user.getString("RowKey")).put("F_CRUserName", user.getString("UserName")));
		}
		return album;
	}

	public static void login(JSONObject user) {
		JNTVApplication app = (JNTVApplication) RuntimeEnvironment.getApplication();
		app.setLoginUser(new LoginUser(user, "123456"));
	}

	public static void logout() {
		((JNTVApplication) RuntimeEnvironment.getApplication()).setLoginUser(null);
	}

	/** Rows of table whose column equals value, as the server holds them now. */
	public static JSONArray rows(String table, String column, String value) throws Exception {
		return JNTV.queryCommon(table, column, value, "", "0", 0, Integer.MAX_VALUE).getJSONObject("ResponseObject")
				.getJSONArray(table);
	}

	/** The album extras every caller of AlbumActivity sends. */
	public static Intent albumIntent(JSONObject album) throws Exception {
		return new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
				.putExtra("rowkey", album.getString("RowKey")).putExtra("title", album.getString("Name"))
				.putExtra("creator", album.getString("F_CRUserName"));
	}
}
