package com.landalin.jntv.activity;

import static org.junit.Assert.fail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.videolan.vlc.AudioServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import libcore.io.VolleySingleton;
import stubserver.StubServer;

/** What the Main* and Discover* tests share: the stub server, signing in, waiting, rows made for a test. */
public abstract class MainTestSupport {

	private static final AtomicLong NEXT = new AtomicLong(System.nanoTime() % 1000000L);

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void stopPlayer() {
		AudioServiceController.getInstance().stop();
	}

	/** Discover's lists are static: a reply to an earlier test's screen must not land in the next test. */
	@After
	public void cancelRequests() {
		VolleySingleton.getInstance(app()).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}

	public static JNTVApplication app() {
		return (JNTVApplication) RuntimeEnvironment.getApplication();
	}

	/** A key no other row has. */
	public static String newKey(String prefix) {
		return prefix + "-main-" + NEXT.incrementAndGet();
	}

	/** Registers a new user (password "secret1") through the register service; answers its id. */
	public static String newUser(String name) throws Exception {
		String phone = String.format("135%08d", NEXT.incrementAndGet() % 100000000L);
		JNTV.sendPhoneCode(phone);
		JSONObject reg = new JSONObject().put("Phone", phone).put("UserPwd", "secret1").put("UserName", name)
				.put("Code", StubServer.smsCode(phone));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("json", reg.toString()));
		return JNTV.sdoPost("https://www.fm-service.example/api/servlet/PhoneRegisterService", params)
				.getJSONObject("ResponseObject").getString("UserId");
	}

	/** Signs the user in as the login screen leaves it: in memory and in the "login" preferences. */
	public static LoginUser login(String userId, String password) throws Exception {
		LoginUser user = new LoginUser(row("UserTable", userId), password);
		app().setLoginUser(user);
		LoginUser.saveToLocal(app().getSharedPreferences("login", 0), user);
		return user;
	}

	public static JSONObject row(String table, String key) throws Exception {
		return JNTV.queryByPrimarykey(table, key).getJSONObject("ResponseObject").getJSONObject(table);
	}

	/** Inserts a row through the app's own JNTV and answers it as the server stored it. */
	public static JSONObject insert(String table, JSONObject row) throws Exception {
		return JNTV.insertOrUpdate(new JSONObject().put(table, row)).getJSONObject("ResponseObject").getJSONObject(table);
	}

	/** Runs the main looper until the condition holds (background work posts its results there). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}

	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The texts the user sees under v. */
	public static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				l.add(((TextView) v).getText().toString());
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					l.addAll(texts(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		return l;
	}
}
