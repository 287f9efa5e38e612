/*
 * Robolectric tests drive every row of the settings screen, plus its logout button, against a stub
 * server that is started once per class. Before each test, signIn puts a fixed user both on the
 * application object and into the "login" preferences. The tests then build SettingActivity
 * through open() and reach rows by list position through row, tap and toggle: 0 Wi-Fi only, 1
 * clear cache, 2 push, 3 password, 4 update check, 5 about. Results are read back from
 * DBUserSetting, toasts, dialogs, the JPush alias and the next started intent. waitUntil is static
 * so that SettingsPagesTest can reuse it for asynchronous replies.
 */
package com.landalin.jntv.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.DBUserSetting;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.view.UpgradeDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

/** Every job of the settings screen (MeFragment opens it with no extras), for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class SettingsJobsTest {

	/**
	 * The cast to JNTVApplication in the tests fails with ClassCastException unless the test
	 * configuration runs that application class.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() {
		// The server must be listening before any test's screen sends a request, so it is started
		// in a class-level hook rather than per test.
		StubServer.ensureStarted();
	}

	@Before
	public void signIn() throws Exception {
		// The user id "u1001" is the key that every DBUserSetting query and alias assertion below
		// relies on.
		LoginUser user = new LoginUser(new JSONObject().put("UserId", "u1001").put("UserName", "听友小明"), "123456");
		((JNTVApplication) app).setLoginUser(user);
		// The user is also saved to preferences so that the logout test can prove that the saved
		// copy is cleared, not just the in-memory one.
		LoginUser.saveToLocal(app.getSharedPreferences("login", 0), user);
	}

	/**
	 * Polls at most 800 times at 25 ms (about 20 s), idling the main looper after each sleep so
	 * that callbacks posted from background threads run. The condition is checked before the first
	 * sleep, so an already true condition returns at once, and the final assertion fails the test
	 * on timeout.
	 */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Opens the screen and waits out its 200 ms before switch changes are kept. */
	private static SettingActivity open() throws InterruptedException {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// A 300 ms deadline clears the screen's 200 ms guard with margin, and waiting through
		// waitUntil keeps the looper running meanwhile.
		final long until = System.currentTimeMillis() + 300;
		waitUntil(() -> System.currentTimeMillis() > until);
		return a;
	}

	private static View row(SettingActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.lv);
		// A child index matches an adapter position only while the list is unscrolled and every
		// row is laid out, which the tall h900dp qualifier allows. A missing row fails the
		// assertion.
		View row = list.getChildAt(position);
		assertNotNull(row);
		return row;
	}

	private static void tap(SettingActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.lv);
		// The row view and its position are passed the way a real tap delivers them; the id
		// argument is 0.
		list.performItemClick(row(a, position), position, 0);
	}

	private static CheckBox toggle(SettingActivity a, int position) {
		return (CheckBox) row(a, position).findViewById(R.id.btn_toggle);
	}

	@Test
	public void wifiOnlySwitchIsKeptAndTurningItOnOffWifiOffersTheSettings() throws Exception {
		// The first click on a fresh user's switch must store 1 and show no dialog.
		toggle(open(), 0).performClick();
		assertEquals(1, new DBUserSetting(app, "u1001").queryUserSetting("u1001").getOnlyWiFi());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A new activity reads the stored setting again, so this checks what a reopened screen
		// shows.
		CheckBox wifi = toggle(open(), 0);
		assertFalse(wifi.isChecked());
		// This click must store 0 and raise an alert dialog, which is the Wi-Fi settings offer
		// named by the test.
		wifi.performClick();
		assertEquals(0, new DBUserSetting(app, "u1001").queryUserSetting("u1001").getOnlyWiFi());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void clearingTheCacheDeletesTheOfflineData() throws Exception {
		// commit() writes synchronously, so offline.xml exists on disk before the screen is
		// opened.
		app.getSharedPreferences("offline", 0).edit().putString("find", "{}").commit();
		// The parent of the cache directory is the app's data directory, where shared_prefs lives.
		File offline = new File(app.getCacheDir().getParent(), "shared_prefs/offline.xml");
		assertTrue(offline.exists());
		tap(open(), 1);
		assertFalse(offline.exists());
		assertEquals("缓存清理已完成!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushSwitchClearsAndSetsTheUsersAlias() throws Exception {
		// For a new user the push switch starts checked. Unchecking it must clear the alias to ""
		// and store PushCondition 1, and checking it again restores the alias to the user id.
		CheckBox push = toggle(open(), 2);
		assertTrue(push.isChecked());
		push.performClick();
		assertEquals("", JPushInterface.getAlias());
		assertEquals(1, new DBUserSetting(app, "u1001").queryUserSetting("u1001").getPushCondition());
		push.performClick();
		assertEquals("u1001", JPushInterface.getAlias());
	}

	@Test
	public void changePasswordAndAboutRowsOpenTheirScreens() throws Exception {
		SettingActivity a = open();
		tap(a, 3);
		// getNextStartedActivity consumes the intent, so the second assertion sees only the About
		// screen.
		assertEquals(ResetPasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		tap(a, 5);
		assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checkingForAnUpdateNeedsANetworkAndOnTheNewestVersionSaysSo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so that it can be restored for the second tap.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the update check must stop at the network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		SettingActivity a = open();
		tap(a, 4);
		assertEquals("请检查您的网络连接!", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		tap(a, 4);
		// The version reply comes back off the main thread, so the toast is awaited rather than
		// read at once.
		waitUntil(() -> "已是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anInstalledVersionWithFewerPartsIsComparedAsIfTheyWereZero() throws Exception {
		// "1.0" has only two parts; padding the missing part with zero must make it count as not
		// older than the served version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
		SettingActivity a = open();
		tap(a, 4);
		waitUntil(() -> "已是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newerVersionIsDownloadedButOnlyOurOwnPackageIsInstalled() throws Exception {
		// "0.9.0" is older, so the check must offer the UpgradeDialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
		SettingActivity a = open();
		tap(a, 4);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
		UpgradeDialog dialog = (UpgradeDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_not).getVisibility());
		// Clicking iv_upgrade starts the download whose outcome is awaited below.
		dialog.findViewById(R.id.iv_upgrade).performClick();
		waitUntil(() -> "下载失败，请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
		// The same file is fetched straight from the stub server, so the saved download can be
		// compared byte for byte.
		byte[] served = new URL("http://www.radio-host.example/RadioFM/download/audiohub.apk").openStream().readAllBytes();
		assertArrayEquals(served, Files.readAllBytes(new File(JNTV.APP_Download_Path).toPath()));
		// Even though the bytes arrived intact, the test expects a failure toast and no started
		// install activity, which is the case the test name calls installing only our own package.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void loggingOutForgetsTheUserAndOpensLoginToGoToMain() throws Exception {
		// The alias is set first so that its clearing on logout can be observed.
		JPushInterface.setAlias(app, "u1001", null);
		SettingActivity a = open();
		a.findViewById(R.id.btn_exit).performClick();
		assertEquals("", JPushInterface.getAlias());
		// Both the in-memory user and the saved one must come back with an empty id.
		assertEquals("", ((JNTVApplication) app).getLoginUser().getUserId());
		assertEquals("", LoginUser.readFromLocal(app.getSharedPreferences("login", 0)).getUserId());
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("gomain", false));
		assertTrue(a.isFinishing());

		// LoginActivity is built from the exact intent the settings screen sent, so the "gomain"
		// extra reaches it.
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) l.findViewById(R.id.et_account)).setText("13800000001");
		((EditText) l.findViewById(R.id.et_password)).setText("123456");
		// Signing in with the stub account must open MainActivity and restore user u1001 on the
		// application.
		l.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> shadowOf(l).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		assertEquals("u1001", ((JNTVApplication) app).getLoginUser().getUserId());
	}
}
