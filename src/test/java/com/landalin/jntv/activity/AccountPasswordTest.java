/*
 * Tests password recovery and password change against the stub server. The recovery screen holds a
 * phone fragment and an e-mail fragment in a ViewPager. tab() switches the page and finds that
 * fragment's view by class, so fields are looked up inside the right form. Each case types into
 * fields, clicks, and waits for a toast, a dialog or the screen finishing. It then checks the
 * server by signing in, where ErrorCode "0" means accepted and "-1" means refused.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jialan.guangdian.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Forgotten password (GetBackPasswordActivity by phone or e-mail) and the change of password (ResetPasswordActivity). */
@RunWith(RobolectricTestRunner.class)
public class AccountPasswordTest extends AccountTestSupport {

	private static View tab(GetBackPasswordActivity screen, int position) {
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(position);
		// Position 0 is the phone form; any other position is the e-mail form.
		Class<?> type = position == 0 ? GetPasswordByPhoneFragment.class : GetPasswordByEmailFragment.class;
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		// Fails the test, naming the class, when that fragment is not attached.
		throw new AssertionError(type + " not shown");
	}

	private static GetBackPasswordActivity recovery() {
		return Robolectric.buildActivity(GetBackPasswordActivity.class, new Intent(app(), GetBackPasswordActivity.class))
				.setup().get();
	}

	@Test
	public void phoneTabSetsANewPasswordWithTheSmsCode() throws Exception {
		String phone = newPhone();
		registerByPhone(phone, "old123");
		GetBackPasswordActivity screen = recovery();
		View form = tab(screen, 0);
		type(form, R.id.et_phone, phone);
		form.findViewById(R.id.btn_phone_code).performClick();
		// The code counts as sent once a showing dialog says "请查收短信". The countdown then keeps the
		// code button disabled.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& dialogText().contains("请查收短信"));
		assertFalse(form.findViewById(R.id.btn_phone_code).isEnabled());
		type(form, R.id.et_phone_code, StubServer.smsCode(phone));
		type(form, R.id.et_new_password, "new_456");
		type(form, R.id.et_new_password2, "new_456");
		form.findViewById(R.id.btn_finish).performClick();
		waitUntil(screen::isFinishing);
		assertEquals("重置密码成功！！", ShadowToast.getTextOfLatestToast());
		// The new password now signs in and the old one is refused.
		assertEquals("0", login(phone, "new_456").getString("ErrorCode"));
		assertEquals("-1", login(phone, "old123").getString("ErrorCode"));
	}

	@Test
	public void phoneTabRefusesUnknownPhonesAndBadPasswords() throws Exception {
		View form = tab(recovery(), 0);
		type(form, R.id.et_phone, newPhone());
		form.findViewById(R.id.btn_phone_code).performClick();
		// An unregistered phone is refused once the server lookup answers.
		waitUntil(() -> "不存在该手机号注册的用户".equals(ShadowToast.getTextOfLatestToast()));
		type(form, R.id.et_phone_code, "123456");
		type(form, R.id.et_new_password, "a-b");
		type(form, R.id.et_new_password2, "a-b");
		form.findViewById(R.id.btn_finish).performClick();
		// The special-character check is local and synchronous, and it also clears the
		// new-password field.
		assertEquals("密码不能包含特殊字符", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) form.findViewById(R.id.et_new_password)).getText().toString());
	}

	/** A second code request for another phone looks that phone's user up afresh. */
	@Test
	public void phoneTabForgetsTheUserOfAnEarlierPhone() throws Exception {
		String phone = newPhone();
		registerByPhone(phone, "old123");
		View form = tab(recovery(), 0);
		type(form, R.id.et_phone, phone);
		form.findViewById(R.id.btn_phone_code).performClick();
		drain();
		// Runs out the 90-second countdown, so the code button can be used again for the second
		// number.
		ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
		type(form, R.id.et_phone, newPhone());
		form.findViewById(R.id.btn_phone_code).performClick();
		drain();
		// The unregistered second number is refused, which shows that the first phone's user was
		// not reused.
		assertEquals("不存在该手机号注册的用户", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emailTabMailsALinkOnlyToARegisteredAddress() throws Exception {
		GetBackPasswordActivity screen = recovery();
		View form = tab(screen, 1);
		type(form, R.id.et_email, "nobody@mail");
		form.findViewById(R.id.btn_finish).performClick();
		// "nobody@mail" fails the local format check, so no waiting is needed.
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		String email = "u" + newPhone() + "@mail.test";
		type(form, R.id.et_email, email);
		form.findViewById(R.id.btn_finish).performClick();
		// A well-formed but unregistered address passes the format check and is then refused by
		// the server.
		waitUntil(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()));
		registerByEmail(email, "pw123");
		form.findViewById(R.id.btn_finish).performClick();
		form.findViewById(R.id.btn_finish).performClick();
		// Once the address is registered, the mail-sent dialog appears, and its OK button closes
		// the recovery screen.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog sent = ShadowDialog.getLatestDialog();
		sent.findViewById(R.id.btn_ok).performClick();
		assertTrue(screen.isFinishing());
	}

	/** Signs in a new user of the given phone with password old123 and opens the password change screen. */
	private static ResetPasswordActivity passwordScreen(String phone) throws Exception {
		signIn(registerByPhone(phone, "old123"), "old123");
		return Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
	}

	@Test
	public void settingsChangesThePasswordOfTheSignedInUser() throws Exception {
		String phone = newPhone();
		ResetPasswordActivity screen = passwordScreen(phone);
		View root = screen.getWindow().getDecorView();
		type(root, R.id.et_old_password, "old123");
		type(root, R.id.et_new_password, "new_456");
		type(root, R.id.et_new_password2, "new_456");
		screen.findViewById(R.id.btn_reset_password).performClick();
		waitUntil(screen::isFinishing);
		assertEquals("0", login(phone, "new_456").getString("ErrorCode"));
		// A successful change also updates the application's login user and the "UserPwd" stored
		// in the "login" preferences, not just the server.
		assertEquals("new_456", app().getLoginUser().getPassword());
		assertEquals("new_456", screen.getSharedPreferences("login", 0).getString("UserPwd", ""));
	}

	/** The local checks show their warning and send nothing; a wrong old password is refused by the server. */
	@Test
	public void passwordChangeRefusals() throws Exception {
		String phone = newPhone();
		ResetPasswordActivity screen = passwordScreen(phone);
		View root = screen.getWindow().getDecorView();
		TextView warn = (TextView) screen.findViewById(R.id.tv_warn);
		// Each row holds the old password, the new one, its repeat and the expected warning. Every
		// row breaks exactly one rule: an empty old password, an empty new one, a mismatch, a new
		// password equal to the old, or a special character.
		String[][] cases = { { "", "a1", "a1", "*密码不能为空" }, { "old123", "", "", "*密码不能为空" },
				{ "old123", "a1", "a2", "*两次输入的新密码不同，请重新输入" },
				{ "old123", "old123", "old123", "*新密码和旧密码相同，请重新输入" },
				{ "old123", "a-1", "a-1", "*密码不能包含特殊字符，必须是数字、字母、下划线的组合" } };
		for (String[] c : cases) {
			type(root, R.id.et_old_password, c[0]);
			type(root, R.id.et_new_password, c[1]);
			type(root, R.id.et_new_password2, c[2]);
			screen.findViewById(R.id.btn_reset_password).performClick();
			// These warnings appear in tv_warn straight after the click, so no waiting is needed.
			assertEquals(c[3], warn.getText().toString());
			assertEquals(View.VISIBLE, warn.getVisibility());
		}
		type(root, R.id.et_old_password, "wrong1");
		type(root, R.id.et_new_password, "new_456");
		type(root, R.id.et_new_password2, "new_456");
		screen.findViewById(R.id.btn_reset_password).performClick();
		// A wrong old password reaches the server and is refused with "原密码错误". The old password
		// still signs in afterwards.
		waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertEquals("0", login(phone, "old123").getString("ErrorCode"));
	}

}
