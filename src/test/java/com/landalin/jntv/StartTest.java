/*
 * Two smoke checks run against the stub server, which is started once for the class. The first
 * confirms that the application starts with a login user object whose id is empty, meaning nobody
 * is signed in. The second confirms that MainActivity goes through create, start and resume
 * without throwing.
 */
package com.landalin.jntv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Test
	public void applicationStartsLoggedOut() {
		JNTVApplication app = (JNTVApplication) RuntimeEnvironment.getApplication();
		// The login user is present even when signed out; being signed out shows only as an empty
		// user id.
		assertNotNull(app.getLoginUser());
		assertTrue(TextUtils.isEmpty(app.getLoginUser().getUserId()));
	}

	@Test
	public void launcherStarts() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(a);
	}
}
