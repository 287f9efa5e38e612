/*
 * Resolves the launcher activity by querying a MAIN/LAUNCHER intent limited to the app's own
 * package, then builds that activity through the full Robolectric lifecycle with the same intent.
 * The main looper then runs for about five seconds, so background work can post its results.
 * Finally the decor view tree is walked depth-first and each visible non-empty text is printed,
 * giving a plain view of the first screen.
 */
package com.landalin.jntv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The README's start command (mvn -Pstart test): starts the stub server, launches the manifest's launcher
 * activity as Android's launcher would, and prints the texts the first screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.ensureStarted();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first matching activity. If the manifest declares no launcher activity,
		// this throws and the run stops here.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		// Fifty rounds of a 100 ms sleep followed by an idle give real background threads time to
		// finish, then run the callbacks they posted to the main thread.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		System.out.println("== " + info.activityInfo.name + " shows:");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View v) {
		// isShown is false when this view or any ancestor is not visible, so returning here prunes
		// whole hidden subtrees.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
