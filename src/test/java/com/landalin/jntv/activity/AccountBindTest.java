/*
 * Drives the account-binding screens against the stub server. Each test creates users through JNTV
 * calls and the AccountTestSupport helpers, opens a screen with Robolectric, clicks rows or
 * buttons, drains background work, and then checks both the shown text and the server's user row.
 * Grants on Tencent, SsoHandler and RennClient decide what each third-party sign-in answers. List
 * rows are addressed by position: 0 is the phone, 1 Weibo, 2 QQ, 3 Renren and 4 the shop.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.interfaces.JNTV;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** BindAccountsActivity (MeFragment's "bound accounts"), the two-step and the one-screen phone binding. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest extends AccountTestSupport {

	/**
	 * Running both before and after each test clears the grants even when an earlier test failed
	 * midway, so no grant carries over.
	 */
	@Before
	@After
	public void revokeGrants() {
		Tencent.grant(null, null, null, null);
		SsoHandler.grant(0, null, null, null);
		RennClient.grant(null, null, null);
	}

	private static BindAccountsActivity bindScreen(Intent intent) throws Exception {
		BindAccountsActivity screen = Robolectric.buildActivity(BindAccountsActivity.class, intent).setup().get();
		// Draining after setup lets the screen's first load of the user's bindings finish before
		// any row is read.
		drain();
		return screen;
	}

	/** The text of a row of the list. */
	private static String row(BindAccountsActivity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.lv_bind);
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so it
		// works without layout and always reflects the adapter's current data.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_info)).getText().toString();
	}

	private static void click(BindAccountsActivity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.lv_bind);
		// The click uses a freshly built row view and id 0; the activity's item listener tells
		// rows apart by position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	private static void confirmUnbind() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the positive button posted on the main thread. Server work started by
		// it still needs drain() in the caller.
		ShadowLooper.idleMainLooper();
	}

	/** A user made by a first QQ sign-in, signed in. */
	private static String qqUser(String openId) throws Exception {
		// A first thirdLogin with an unknown openId makes a new user. The empty password in signIn
		// matches a user who signed up only through QQ.
		String id = ok(JNTV.thirdLogin(openId, JNTV.ACCOUNT_TYPE_QQ, "Q" + openId)).getString("UserId");
		signIn(id, "");
		return id;
	}

	@Test
	public void thirdPartyAccountsAreBoundThenUnbound() throws Exception {
		String phone = newPhone();
		String id = registerByPhone(phone, "pw123");
		signIn(id, "pw123");
		BindAccountsActivity screen = bindScreen(new Intent());
		assertEquals("手机号（已绑定：" + phone + "）", row(screen, 0));
		// n is the fresh phone number minus its first four characters, so the tokens are as new as
		// the number. The "5" and "6" prefixes keep the Weibo and Renren ids numeric for
		// Long.parseLong.
		String n = phone.substring(4);
		Tencent.grant("qq" + n, "qq-token", "Q" + n, "");
		SsoHandler.grant(Long.parseLong("5" + n), "wb-token", "W" + n, "");
		RennClient.grant(Long.parseLong("6" + n), "R" + n, "");
		// Index 0 is left empty so that the arrays line up with list positions 1 to 3.
		String[] tokenColumns = { "", "WeiBoToken", "QQToken", "RenRenToken" };
		String[] tokens = { "", "5" + n, "qq" + n, "6" + n };
		for (int i = 1; i <= 3; i++) {
			click(screen, i);
			drain();
			// Weibo and Renren store the granted numeric id, while QQ stores the openId. For
			// example, for n = "1234567" QQToken becomes "qq1234567".
			assertEquals(tokens[i], userRow(id).getString(tokenColumns[i]));
			assertTrue(row(screen, i), row(screen, i).contains("已绑定"));
		}
		// Position 2 is QQ. After the user confirms, the server column is emptied and the row
		// shows the unbound label again.
		click(screen, 2);
		confirmUnbind();
		drain();
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", userRow(id).optString("QQToken"));
		assertEquals("QQ绑定", row(screen, 2));
	}

	@Test
	public void anAccountBoundToAnotherUserIsRefused() throws Exception {
		String openId = "qq" + newPhone();
		qqUser(openId);
		String phone = newPhone();
		signIn(registerByPhone(phone, "pw123"), "pw123");
		BindAccountsActivity screen = bindScreen(new Intent());
		// The grant reuses the openId that the first QQ user already owns. Binding it to this
		// phone user is therefore refused with info_unbind, and the row stays unbound.
		Tencent.grant(openId, "qq-token", "Q", "");
		click(screen, 2);
		drain();
		assertEquals(screen.getString(R.string.info_unbind), ShadowToast.getTextOfLatestToast());
		assertEquals("QQ绑定", row(screen, 2));
	}

	/** The last way to sign in stays; a phone goes through ModelUnbindPhoneTask while another account is left. */
	@Test
	public void theLastAccountIsKeptAndThePhoneIsUnbound() throws Exception {
		String openId = "qq" + newPhone();
		String id = qqUser(openId);
		BindAccountsActivity screen = bindScreen(new Intent());
		assertTrue(row(screen, 2).contains("已绑定"));
		click(screen, 2);
		confirmUnbind();
		// No drain is needed, because the refusal shows right after the confirm click.
		assertEquals("这是您登录app的唯一账号了,请不要再解绑了~", ShadowToast.getTextOfLatestToast());

		String phone = newPhone();
		ok(JNTV.sendPhoneCode(phone));
		// Binds a phone with password pw123 directly through the server, giving the user two ways
		// to sign in. Signing in again with pw123 gives the app the updated user before the screen
		// reopens.
		ok(JNTV.phoneBind(id, phone, StubServer.smsCode(phone), "pw123"));
		signIn(id, "pw123");
		screen = bindScreen(new Intent());
		click(screen, 0);
		confirmUnbind();
		drain();
		// Unbinding the phone empties the Phone column but leaves QQToken, which is now the only
		// login left.
		assertEquals("", userRow(id).optString("Phone"));
		assertEquals("手机号绑定", row(screen, 0));
		assertEquals(openId, userRow(id).getString("QQToken"));
	}

	/** The shop account is no way to sign in: a QQ user with a shop account keeps the QQ login. */
	@Test
	public void theShopAccountDoesNotCountAsALogin() throws Exception {
		String openId = "qq" + newPhone();
		String id = qqUser(openId);
		// Writes MallAccount straight into the user row by RowKey. The signIn that follows loads
		// the user with it, and QQ is still refused as the last login.
		ok(JNTV.insertOrUpdate(new JSONObject().put("UserTable", new JSONObject().put("RowKey", id).put("MallAccount", "shop" + openId))));
		signIn(id, "");
		BindAccountsActivity screen = bindScreen(new Intent());
		click(screen, 2);
		confirmUnbind();
		drain();
		assertEquals("这是您登录app的唯一账号了,请不要再解绑了~", ShadowToast.getTextOfLatestToast());
		assertEquals(openId, userRow(id).getString("QQToken"));
	}

	@Test
	public void signUpAsksNoMoreOnceAPhoneIsBound() throws Exception {
		signIn(registerByPhone(newPhone(), "pw123"), "pw123");
		// TAG_BIND_4_ACTIVITY marks the sign-up flow. With a phone already bound, the screen
		// finishes at once.
		BindAccountsActivity screen = bindScreen(new Intent().putExtra(BindAccountsActivity.TAG_BIND_4_ACTIVITY, true));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void shopRowOpensThePointsShop() throws Exception {
		signIn(registerByPhone(newPhone(), "pw123"), "pw123");
		BindAccountsActivity screen = bindScreen(new Intent());
		click(screen, 4);
		Intent shop = shadowOf(screen).getNextStartedActivity();
		assertEquals(PanShopActivity.class.getName(), shop.getComponent().getClassName());
		// The shop row opens PanShopActivity with the path_market string as its "path" extra.
		assertEquals(screen.getString(R.string.path_market), shop.getStringExtra("path"));
	}

	/** Phone row, InputPhoneActivity, InputAuthActivity (SMS code with TimeCount, and a password for a QQ-only user). */
	@Test
	public void phoneIsBoundInTwoSteps() throws Exception {
		String id = qqUser("qq" + newPhone());
		BindAccountsActivity screen = bindScreen(new Intent());
		click(screen, 0);
		Intent toInput = shadowOf(screen).getNextStartedActivity();
		// only_third_login is true for a QQ-only user. This is what makes InputAuthActivity show
		// the password rows checked below.
		assertTrue(toInput.getBooleanExtra("only_third_login", false));

		InputPhoneActivity input = Robolectric.buildActivity(InputPhoneActivity.class, toInput).setup().get();
		String phone = newPhone();
		type(input.getWindow().getDecorView(), R.id.et_phone, phone);
		input.findViewById(R.id.btn_next).performClick();
		// The auth screen is started for a result, which is fed back into InputPhoneActivity at
		// the end through receiveResult.
		Intent toAuth = shadowOf(input).getNextStartedActivityForResult().intent;
		assertEquals(phone, toAuth.getStringExtra("phone_number"));

		InputAuthActivity auth = Robolectric.buildActivity(InputAuthActivity.class, toAuth).setup().get();
		assertEquals(View.VISIBLE, auth.findViewById(R.id.ll_set_password).getVisibility());
		auth.findViewById(R.id.PhoneCode).performClick();
		drain();
		assertEquals(View.VISIBLE, auth.findViewById(R.id.tv_sent_info).getVisibility());
		Button code = (Button) auth.findViewById(R.id.PhoneCode);
		assertFalse(code.isEnabled());
		assertTrue(code.getText().toString(), code.getText().toString().startsWith("重新发送("));
		// Advancing the main looper by 90 seconds runs the TimeCount countdown to its end, so the
		// button is enabled again with its resend label.
		ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
		assertTrue(code.isEnabled());
		assertEquals("再次获取验证码", code.getText().toString());
		View form = auth.getWindow().getDecorView();
		type(form, R.id.et_auth, StubServer.smsCode(phone));
		type(form, R.id.et_password, "pw123");
		type(form, R.id.et_confirm_password, "pw123");
		auth.findViewById(R.id.btn_next).performClick();
		drain();
		assertTrue(dialogText().contains("手机绑定成功"));
		clickDialogButton("确定");
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		// Robolectric builds the two activities separately, so the auth result is handed to the
		// phone screen here by hand. The phone screen then finishes.
		shadowOf(input).receiveResult(toAuth, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
		assertTrue(input.isFinishing());
		assertEquals(phone, userRow(id).getString("Phone"));
	}

	/** An e-mail user keeps the password: the rows are hidden and none is asked; a wrong code is refused. */
	@Test
	public void anEmailUserBindsAPhoneWithoutANewPassword() throws Exception {
		String email = "u" + newPhone() + "@mail.test";
		String id = registerByEmail(email, "pw123");
		signIn(id, "pw123");
		String phone = newPhone();
		// The auth screen is built directly with its intent, skipping the phone screen.
		// only_third_login false hides the password rows as INVISIBLE rather than GONE.
		Intent toAuth = new Intent().putExtra("phone_number", phone).putExtra("only_third_login", false);
		InputAuthActivity auth = Robolectric.buildActivity(InputAuthActivity.class, toAuth).setup().get();
		assertEquals(View.INVISIBLE, auth.findViewById(R.id.ll_set_password).getVisibility());
		auth.findViewById(R.id.PhoneCode).performClick();
		drain();
		// Chooses a code that always differs from the stub's real one: "000000", or "111111" when
		// the real code is "000000".
		type(auth.getWindow().getDecorView(), R.id.et_auth, "000000".equals(StubServer.smsCode(phone)) ? "111111" : "000000");
		auth.findViewById(R.id.btn_next).performClick();
		drain();
		assertTrue(dialogText().contains("验证码错误"));
		type(auth.getWindow().getDecorView(), R.id.et_auth, StubServer.smsCode(phone));
		auth.findViewById(R.id.btn_next).performClick();
		drain();
		assertTrue(dialogText().contains("手机绑定成功"));
		assertEquals(phone, userRow(id).getString("Phone"));
	}

	@Test
	public void phoneIsBoundOnOneScreen() throws Exception {
		String id = qqUser("qq" + newPhone());
		PhoneBindActivity screen = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
		View form = screen.getWindow().getDecorView();
		String taken = newPhone();
		// The taken number already belongs to another user, so submitting it is refused with
		// "手机已绑定" and the screen stays open.
		registerByPhone(taken, "pw123");
		type(form, R.id.et_phone, taken);
		screen.findViewById(R.id.PhoneCode).performClick();
		drain();
		type(form, R.id.et_auth_code, StubServer.smsCode(taken));
		screen.findViewById(R.id.btn_submit).performClick();
		drain();
		assertEquals("手机已绑定", ShadowToast.getTextOfLatestToast());

		String phone = newPhone();
		type(form, R.id.et_phone, phone);
		screen.findViewById(R.id.PhoneCode).performClick();
		drain();
		// After a code request succeeds, the countdown keeps the code button disabled.
		assertFalse(screen.findViewById(R.id.PhoneCode).isEnabled());
		type(form, R.id.et_auth_code, StubServer.smsCode(phone));
		screen.findViewById(R.id.btn_submit).performClick();
		drain();
		assertEquals("手机号绑定成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertEquals(phone, userRow(id).getString("Phone"));
	}
}
