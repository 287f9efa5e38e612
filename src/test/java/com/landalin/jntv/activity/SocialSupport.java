package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Helpers of the Social* tests: accounts on the stub server, signing in, waiting for background work. */
final class SocialSupport {
	private static final AtomicLong SEQ = new AtomicLong(System.nanoTime() % 10000000L * 10);

	/** Registers an account (password "secret1", a unique name starting with name) and answers it signed out. */
	static LoginUser account(String name) throws Exception {
		String phone = String.format("137%08d", SEQ.incrementAndGet() % 100000000L);
		JNTV.sendPhoneCode(phone);
		JSONObject reg = new JSONObject().put("Phone", phone).put("UserPwd", "secret1")
				.put("UserName", name + phone.substring(5)).put("Code", StubServer.smsCode(phone));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("json", reg.toString()));
		String id = JNTV.sdoPost("https://www.fm-service.example/api/servlet/PhoneRegisterService", params)
				.getJSONObject("ResponseObject").getString("UserId");
		return new LoginUser(JNTV.queryByPrimarykey("UserTable", id).getJSONObject("ResponseObject")
				.getJSONObject("UserTable"), "secret1");
	}

	static LoginUser login(LoginUser user) {
		((JNTVApplication) RuntimeEnvironment.getApplication()).setLoginUser(user);
		return user;
	}

	/** Runs the main looper until done holds (background tasks post their answers there); fails after 10 s. */
	static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the main looper for a second, for background work whose end shows nowhere else. */
	static void settle() {
		long end = System.currentTimeMillis() + 1000;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	/** The next activity a started, waiting for it. */
	static Intent next(Activity a) {
		Intent[] i = new Intent[1];
		waitUntil(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	/** The next activity a started, which must be of the given class. */
	static Intent next(Activity a, Class<? extends Activity> expected) {
		Intent i = next(a);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The view of a list row (header rows included), as the list would show it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The rows of table whose column equals value, from the server. */
	static JSONArray rows(String table, String column, String value) throws Exception {
		return JNTV.queryCommon(table, column, value, "F_CRDATE", "1", 0, Integer.MAX_VALUE)
				.getJSONObject("ResponseObject").getJSONArray(table);
	}
}
