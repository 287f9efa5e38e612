package com.landalin.jntv;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/** What the Publish* tests share: the signed-in user, waiting for background work, reading the server. */
public class PublishHelp {

	/** Signs in u1001 (password 123456) as the login screen would leave it. */
	public static LoginUser login() throws Exception {
		JSONObject row = JNTV.queryByPrimarykey("UserTable", "u1001").getJSONObject("ResponseObject")
				.getJSONObject("UserTable");
		LoginUser user = new LoginUser(row, "123456");
		((JNTVApplication) RuntimeEnvironment.getApplication()).setLoginUser(user);
		return user;
	}

	/** Runs the main looper until the condition holds (background tasks and their callbacks finish). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out", done.call());
	}

	/** The server's rows of a table whose column has the value. */
	public static JSONArray rows(String table, String column, String value) throws Exception {
		return JNTV.queryCommon(table, column, value, "", "", 0, Integer.MAX_VALUE).getJSONObject("ResponseObject")
				.getJSONArray(table);
	}

	/** The device's media store: it answers every query with the rows given, and scans no file. */
	public static class Media extends ContentProvider {
		static Cursor rows;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return rows;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	public static void mediaStore(Cursor rows) {
		Media.rows = rows;
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
	}

	/** Answers the latest question dialog with its positive button. */
	public static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A small picture file. */
	public static File png(File f, int size) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** A file as the file server hands it out. */
	public static byte[] download(String guid) throws Exception {
		try (InputStream in = new URL("http://www.radio-host.example/RadioFM/servlet/FileDownLoadServlet?guid=" + guid)
				.openStream()) {
			return in.readAllBytes();
		}
	}

	/** Inserts a row as the app does and returns it as stored. */
	public static JSONObject insert(String table, JSONObject row) throws Exception {
		return JNTV.insertOrUpdate(new JSONObject().put(table, row)).getJSONObject("ResponseObject").getJSONObject(table);
	}
}
