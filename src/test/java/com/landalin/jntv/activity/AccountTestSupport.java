package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import stubserver.StubServer;

/** What the account tests share: the stub server, waiting for background work, and users made for a test. */
abstract class AccountTestSupport {

	private static final AtomicLong NEXT = new AtomicLong(System.nanoTime() % 100000000L);

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	static JNTVApplication app() {
		return (JNTVApplication) RuntimeEnvironment.getApplication();
	}

	/** A phone number no other test uses. */
	static String newPhone() {
		return String.format("137%08d", NEXT.incrementAndGet() % 100000000L);
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Lets the AsyncTasks queued so far, and those their results start, finish and post their results. */
	static void drain() throws Exception {
		for (int round = 0; round < 4; round++) {
			CountDownLatch reached = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(reached::countDown);
			assertTrue(reached.await(10, TimeUnit.SECONDS));
			ShadowLooper.idleMainLooper();
		}
	}

	static JSONObject ok(JSONObject reply) throws Exception {
		assertEquals(reply.toString(), "0", reply.getString("ErrorCode"));
		return reply.optJSONObject("ResponseObject");
	}

	/** Posts one "json" form field, as the account screens do. */
	static JSONObject post(String url, JSONObject json) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("json", json.toString()));
		return JNTV.sdoPost(url, params);
	}

	/** Registers a phone user on the server (SMS code, then PhoneRegisterService) and returns its id. */
	static String registerByPhone(String phone, String password) throws Exception {
		ok(JNTV.sendPhoneCode(phone));
		return ok(post("https://www.fm-service.example/api/servlet/PhoneRegisterService", new JSONObject().put("Phone", phone)
				.put("UserPwd", password).put("UserName", "用户" + phone).put("Code", StubServer.smsCode(phone))))
				.getString("UserId");
	}

	static String registerByEmail(String email, String password) throws Exception {
		return ok(post("https://www.register.example/app/servlet/EmailRegisterService",
				new JSONObject().put("Email", email).put("UserPwd", password).put("UserName", email))).getString("UserId");
	}

	/** The server's answer to a login with this account (phone, e-mail or name) and password. */
	static JSONObject login(String account, String password) throws Exception {
		return post("https://www.service.example/app/servlet/PhoneLoginService",
				new JSONObject().put("Phone", account).put("UserPwd", password));
	}

	static JSONObject userRow(String userId) throws Exception {
		return ok(JNTV.queryByPrimarykey("UserTable", userId)).getJSONObject("UserTable");
	}

	/** Signs the user in as LoginActivity leaves it: the application's LoginUser. */
	static void signIn(String userId, String password) throws Exception {
		app().setLoginUser(new LoginUser(userRow(userId), password));
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** The texts the latest dialog shows, joined. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? "" : texts(d.getWindow().getDecorView());
	}

	/** Clicks the latest dialog's button that shows this text. */
	static void clickDialogButton(String text) {
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
