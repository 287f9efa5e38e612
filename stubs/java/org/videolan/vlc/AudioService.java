// Plain stand-in for the VLC player library's AudioService (not served): a bindable Service. The
// player state lives in AudioServiceController; this service shows no notification.
package org.videolan.vlc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.videolan.vlc.interfaces.IAudioService;

public class AudioService extends Service {

	private final IAudioService.Stub mBinder = new IAudioService.Stub() {
		@Override
		public void refreshNotification() {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
