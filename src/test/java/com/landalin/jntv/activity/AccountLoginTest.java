/*
 * Tests LoginActivity against the stub server with the AccountTestSupport helpers. Each test
 * registers users, types into the form and clicks. It then uses waitUntil to wait for the
 * asynchronous sign-in to show a toast or finish the screen. A success is checked three ways: the
 * activity result, the application's login user, and the "login" shared preferences. Grants on the
 * three third-party SDKs decide whether each sign-in button succeeds, and they are reset around
 * every test.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jialan.guangdian.view.R;
import com.renn.rennsdk.RennClient;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity: account and password, the sign-in stand-ins, the result its callers wait for, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends AccountTestSupport {

	@Before
	@After
	public void revokeGrants() {
		Tencent.grant(null, null, null, null);
		SsoHandler.grant(0, null, null, null);
		RennClient.grant(null, null, null);
	}

	private static LoginActivity open(Intent intent) {
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	@Test
	public void newsTabLoginReturnsTheIndexMainActivityShows() throws Exception {
		String phone = newPhone();
		String id = registerByPhone(phone, "pw123");
		// The controller is kept so the main screen can later be paused, stopped and restarted, as
		// it would be while the login screen covers it.
		ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainScreen.get();
		main.findViewById(R.id.btn_news).performClick();
		// While signed out, tapping the news tab asks for login with startActivityForResult
		// instead of switching tabs.
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());

		mainScreen.pause().stop();
		LoginActivity login = open(asked);
		type(login.getWindow().getDecorView(), R.id.et_account, phone);
		type(login.getWindow().getDecorView(), R.id.et_password, "pw123");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The "index" extra tells MainActivity which tab to open after login; here it is
		// FRAG_NEWS.
		assertEquals(MainActivity.FRAG_NEWS, shadowOf(login).getResultIntent().getIntExtra("index", -1));
		assertEquals(id, app().getLoginUser().getUserId());
		assertEquals(id, login.getSharedPreferences("login", 0).getString("UserId", ""));

		// The result is delivered by hand. Then restart, resume and an idle let MainActivity act
		// on it, so the news radio button ends up checked.
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		mainScreen.restart().resume();
		ShadowLooper.idleMainLooper();
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rb_news)).isChecked());
	}

	@Test
	public void emptyFieldsAndWrongPasswordKeepTheScreen() throws Exception {
		String phone = newPhone();
		registerByPhone(phone, "pw123");
		LoginActivity login = open(new Intent());
		login.findViewById(R.id.btn_login).performClick();
		// Empty fields are caught locally, so the toast is there without any waiting.
		assertEquals(login.getString(R.string.login_input_empty), ShadowToast.getTextOfLatestToast());
		type(login.getWindow().getDecorView(), R.id.et_account, phone);
		type(login.getWindow().getDecorView(), R.id.et_password, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		// A wrong password needs a server round trip, so the test polls for the toast. The app's
		// user id stays empty.
		waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", app().getLoginUser().getUserId());
	}

	/** Each sign-in stand-in answers "cancelled" until granted; a granted account signs in (the first time, registers). */
	@Test
	public void thirdPartySignInsNeedAGrant() throws Exception {
		int[] buttons = { R.id.btn_login_qq, R.id.btn_login_sina, R.id.btn_login_renren };
		String[] tokenColumns = { "QQToken", "WeiBoToken", "RenRenToken" };
		// Fresh tokens for each run. QQ takes an openId string, while Weibo and Renren take
		// numeric ids, because their grants take longs.
		String[] tokens = { "openid-" + newPhone(), "5" + newPhone().substring(4), "6" + newPhone().substring(4) };
		for (int i = 0; i < buttons.length; i++) {
			LoginActivity login = open(new Intent());
			login.findViewById(buttons[i]).performClick();
			// Without a grant each SDK answers cancelled, which shows login_cancel and keeps the
			// screen open.
			waitUntil(() -> login.getString(R.string.login_cancel).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(login.isFinishing());

			// All three grants are set at once. Only the clicked button's grant is used, and it is
			// checked against that service's token column.
			Tencent.grant(tokens[0], "qq-token", "QQ用户", "");
			SsoHandler.grant(Long.parseLong(tokens[1]), "wb-token", "微博用户" + tokens[1], "");
			RennClient.grant(Long.parseLong(tokens[2]), "人人用户" + tokens[2], "");
			login.findViewById(buttons[i]).performClick();
			waitUntil(login::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
			JSONObject row = userRow(app().getLoginUser().getUserId());
			assertEquals(tokens[i], row.getString(tokenColumns[i]));
			// Clearing the grants and the toasts means the next round's wait for login_cancel
			// cannot match this round's toast.
			revokeGrants();
			ShadowToast.reset();
		}
	}

	@Test
	public void logoutFromSettingsComesBackHereAndGoesToMain() throws Exception {
		String phone = newPhone();
		String id = registerByPhone(phone, "pw123");
		signIn(id, "pw123");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_exit).performClick();
		// Logging out clears the user at once and opens LoginActivity.
		assertEquals("", app().getLoginUser().getUserId());
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = open(next);
		type(login.getWindow().getDecorView(), R.id.et_account, phone);
		type(login.getWindow().getDecorView(), R.id.et_password, "pw123");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(login::isFinishing);
		// A login opened from settings is not waited on for a result, so after signing in it
		// starts MainActivity itself.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(id, app().getLoginUser().getUserId());
	}

	@Test
	public void registerLinkFillsTheAccountAndForgetLinkOpensRecovery() throws Exception {
		LoginActivity login = open(new Intent());
		login.findViewById(R.id.tv_register).performClick();
		Intent reg = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(RegisterActivity.class.getName(), reg.getComponent().getClassName());
		// Acts as RegisterActivity returning the new username; the login screen copies it into the
		// account field.
		shadowOf(login).receiveResult(reg, Activity.RESULT_OK, new Intent().putExtra("username", "13700000000"));
		assertEquals("13700000000", ((android.widget.EditText) login.findViewById(R.id.et_account)).getText().toString());
		login.findViewById(R.id.tv_forget_password).performClick();
		assertEquals(GetBackPasswordActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
