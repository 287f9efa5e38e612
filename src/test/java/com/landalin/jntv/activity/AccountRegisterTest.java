/*
 * Exercises RegisterActivity's phone and e-mail tabs against the stub server. tab() builds the
 * activity on first use, keeps it in `screen`, and returns the root view of the attached fragment
 * of the asked type. Each test therefore works on one activity. fill() types name, account and
 * both passwords and ticks the agreement box. Tests then click register and use waitUntil to pump
 * the main looper until the background reply lands. They check the result intent, a direct server
 * login, or the dialog text the screen shows.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.fragment.EmailRegisterFragment;
import com.landalin.jntv.fragment.PhoneRegisterFragment;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import stubserver.StubServer;

/** RegisterActivity, opened by LoginActivity's register link, with its phone (default) and e-mail tabs. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest extends AccountTestSupport {

	/**
	 * Null until tab() first runs; JUnit makes a new test instance per test, so each test gets its
	 * own activity.
	 */
	private RegisterActivity screen;

	/**
	 * Throws AssertionError when no attached fragment has that type, for instance a pager page not
	 * yet created.
	 */
	private View tab(Class<? extends Fragment> type) {
		screen = screen != null ? screen
				: Robolectric.buildActivity(RegisterActivity.class, new Intent(app(), RegisterActivity.class)).setup().get();
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(type + " not shown");
	}

	/**
	 * The SMS code field is left alone; ticking the box lets the agreement check pass.
	 */
	private static void fill(View form, String name, String account, String password, String repeat) {
		type(form, R.id.et_register_username, name);
		type(form, R.id.et_email_phone, account);
		type(form, R.id.et_password, password);
		type(form, R.id.et_repassword, repeat);
		((CheckBox) form.findViewById(R.id.check)).setChecked(true);
	}

	@Test
	public void phoneTabRegistersWithTheSmsCodeAndReturnsThePhone() throws Exception {
		String phone = newPhone();
		View form = tab(PhoneRegisterFragment.class);
		// The phone tab is the pager's page 1, so it is the default page; the e-mail tab is page
		// 0.
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
		fill(form, "新人" + phone.substring(7), phone, "pw123", "pw123");
		form.findViewById(R.id.PhoneCode).performClick();
		waitUntil(() -> dialogText().contains("验证码已发送"));
		// The code button stays disabled after a send, so it cannot be pressed twice right away.
		assertFalse(form.findViewById(R.id.PhoneCode).isEnabled());
		// The stub server hands out the code it issued for this phone, so the form can be
		// completed without an SMS.
		type(form, R.id.et_identif_code, StubServer.smsCode(phone));
		form.findViewById(R.id.btn_register_phone).performClick();
		waitUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The caller gets back the account just registered under the "username" extra.
		assertEquals(phone, shadowOf(screen).getResultIntent().getStringExtra("username"));
		JSONObject user = ok(login(phone, "pw123"));
		assertEquals("新人" + phone.substring(7), user.getString("UserName"));
		// Polled instead of read once because this field shows up after registration has already
		// finished.
		waitUntil(() -> userRow(user.getString("UserId")).has("FansCount")); // InitialUserT's first record
	}

	@Test
	public void emailTabRegistersAndReturnsTheAddress() throws Exception {
		String email = "u" + newPhone() + "@mail.example";
		// The first call only creates the activity so its pager can be reached; the call after
		// switching to page 0 returns the e-mail form.
		tab(EmailRegisterFragment.class);
		((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(0);
		View form = tab(EmailRegisterFragment.class);
		// substring(8, 12) of "u13700001234@..." is "1234", the phone's last four digits.
		fill(form, "邮箱" + email.substring(8, 12), email, "pw123", "pw123");
		form.findViewById(R.id.btn_register_phone).performClick();
		waitUntil(screen::isFinishing);
		assertEquals(email, shadowOf(screen).getResultIntent().getStringExtra("username"));
		ok(login(email, "pw123"));
	}

	@Test
	public void agreementLinkOpensAbout() throws Exception {
		tab(EmailRegisterFragment.class).findViewById(R.id.check_content).performClick();
		// getNextStartedActivity takes the intent off the queue, so the next assertion sees only
		// the second tab's click.
		assertEquals(AboutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		tab(PhoneRegisterFragment.class).findViewById(R.id.check_content).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** The form's own checks, then what the server refuses: the screen stays, and the button can be used again. */
	@Test
	public void refusedFormsKeepTheScreen() throws Exception {
		String phone = newPhone();
		View form = tab(PhoneRegisterFragment.class);
		// The repeat field differs ("pw124"), which the form itself rejects without any request,
		// so the dialog is checked at once.
		fill(form, "拒绝" + phone.substring(7), phone, "pw123", "pw124");
		form.findViewById(R.id.btn_register_phone).performClick();
		assertTrue(dialogText().contains("两次输入的密码不一致"));
		type(form, R.id.et_repassword, "pw123");
		((CheckBox) form.findViewById(R.id.check)).setChecked(false);
		form.findViewById(R.id.btn_register_phone).performClick();
		assertTrue(dialogText().contains("请先同意注册协议"));
		// Five digits fail the phone format check before any code is sent.
		type(form, R.id.et_email_phone, "12345");
		form.findViewById(R.id.PhoneCode).performClick();
		assertTrue(dialogText().contains("请输入正确的手机号"));

		fill(form, "拒绝" + phone.substring(7), phone, "pw123", "pw123");
		// The code is requested straight from the server so one exists for this phone while the
		// tab's code button stays untouched.
		ok(JNTV.sendPhoneCode(phone));
		type(form, R.id.et_identif_code, "wrong");
		form.findViewById(R.id.btn_register_phone).performClick();
		waitUntil(() -> dialogText().contains("验证码错误"));
		// After a refusal the register button must become usable again.
		waitUntil(form.findViewById(R.id.btn_register_phone)::isEnabled);
		assertFalse(screen.isFinishing());

		View email = tab(EmailRegisterFragment.class);
		// This address is expected to be registered already in the stub server's data.
		fill(email, "重复邮箱", "listener@mail.example", "pw123", "pw123");
		email.findViewById(R.id.btn_register_phone).performClick();
		waitUntil(() -> dialogText().contains("该邮箱已注册"));
		assertFalse(screen.isFinishing());
	}
}
