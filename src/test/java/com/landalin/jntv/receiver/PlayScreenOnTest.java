/*
 * Checks that a screen-on broadcast makes ScreenOnReceiver bind AudioService through a
 * PlayServiceConnection and release that binding again.
 */
package com.landalin.jntv.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.videolan.vlc.AudioService;

/** The application's screen-on receiver binds the player service to refresh its notification. */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenOnTest {

	@Test
	public void screenOnBindsThePlayerService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, AudioService.class);
		// The binder of a really created AudioService is registered for this intent, so the
		// receiver's connection gets a working service when it binds.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, AudioService.class),
				Robolectric.buildService(AudioService.class).create().get().onBind(bind));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// Runs the queued broadcast delivery and connection callbacks on the main looper before
		// the connection lists are read.
		ShadowLooper.idleMainLooper();
		boolean bound = false;
		for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
			bound |= c instanceof ScreenOnReceiver.PlayServiceConnection;
		}
		assertFalse(bound); // the binding is released once the notification is refreshed
		boolean unbound = false;
		for (ServiceConnection c : shadowOf(app).getUnboundServiceConnections()) {
			unbound |= c instanceof ScreenOnReceiver.PlayServiceConnection;
		}
		// Finding the PlayServiceConnection among the unbound ones shows that the receiver both
		// bound and released the service.
		assertTrue(unbound);
	}
}
