/*
 * Asks the audio playback service to refresh its notification on every broadcast this receiver
 * gets: onReceive binds to AudioService, creating it if needed. The nested connection calls
 * refreshNotification once connected and then unbinds, so each broadcast makes one short-lived
 * binding.
 */
package com.landalin.jntv.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import org.videolan.vlc.AudioService;
import org.videolan.vlc.interfaces.IAudioService;

public class ScreenOnReceiver extends BroadcastReceiver {
	Context context;

	public ScreenOnReceiver(Context context) {
		this.context = context;
	}

	private PlayServiceConnection mConn;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, AudioService.class);
		mConn = new PlayServiceConnection();
		// The connection keeps the receiving context so it can unbind through the same context the
		// bind was made on.
		mConn.mBoundContext = context;
		context.bindService(service, mConn, Context.BIND_AUTO_CREATE);
	}

	private IAudioService mBinder;

	class PlayServiceConnection implements ServiceConnection {
		Context mBoundContext;

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBinder = IAudioService.Stub.asInterface(service);
			try {
				mBinder.refreshNotification();
			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				// This runs in finally, so the binding is released even when the remote call
				// throws.
				mBoundContext.unbindService(this);
			}
		}
	}

}
