// Plain stand-in for the VLC player library's IAudioService binder interface (not served): only
// refreshNotification, which the screen-on receiver calls.
package org.videolan.vlc.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAudioService extends IInterface {

	void refreshNotification() throws RemoteException;

	abstract class Stub extends Binder implements IAudioService {
		private static final String DESCRIPTOR = "org.videolan.vlc.interfaces.IAudioService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service's own binder when it is in this process; otherwise (no binder, or one from
		 * elsewhere) a proxy that has nothing to refresh.
		 */
		public static IAudioService asInterface(IBinder binder) {
			IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IAudioService) {
				return (IAudioService) local;
			}
			return new IAudioService() {
				public void refreshNotification() {
				}

				public IBinder asBinder() {
					return null;
				}
			};
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
