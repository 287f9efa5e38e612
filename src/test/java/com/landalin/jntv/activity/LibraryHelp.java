package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/** What the Library and Campaign tests share: waiting for background work, own rows and users on the stub server, dialogs. */
public class LibraryHelp {

	/** Runs the main looper until done holds (requests and downloads finish in their own threads). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", done.getAsBoolean());
	}

	public static String unique(String word) {
		return word + UUID.randomUUID().toString().substring(0, 8);
	}

	/** Inserts a row through the app's JNTV and answers it as stored (with its RowKey). */
	public static JSONObject insert(String table, JSONObject row) throws Exception {
		JSONObject reply = JNTV.insertOrUpdate(new JSONObject().put(table, row));
		assertEquals(reply.toString(), "0", reply.getString("ErrorCode"));
		return reply.getJSONObject("ResponseObject").getJSONObject(table);
	}

	/** Rows of table whose column equals value, as the server holds them now. */
	public static JSONArray rows(String table, String column, String value) {
		try {
			return JNTV.queryCommon(table, column, value, "", "0", 0, Integer.MAX_VALUE).getJSONObject("ResponseObject")
					.getJSONArray(table);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	public static JSONObject row(String table, String key) {
		return JNTV.queryByPrimarykey(table, key).optJSONObject("ResponseObject").optJSONObject(table);
	}

	/** A new user on the server (phone may be ""), signed in as the login screen leaves it. */
	public static JSONObject login(String phone, int score) throws Exception {
		JSONObject user = insert("UserTable", new JSONObject().put("RowKey", unique("lu")).put("UserName", unique("听众"))
				.put("Phone", phone).put("Email", "").put("Score", "" + score).put("MallAccount", ""));
		((JNTVApplication) RuntimeEnvironment.getApplication()).setLoginUser(new LoginUser(user, "123456"));
		return user;
	}

	/** Presses a button (DialogInterface.BUTTON_POSITIVE ...) of the dialog shown last. */
	public static void press(int button) {
		Dialog d = ShadowDialog.getLatestDialog();
		((AlertDialog) d).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	public static void confirm() {
		press(DialogInterface.BUTTON_POSITIVE);
	}
}
