// Plain stand-in for the VLC player library's VLCCallbackTask (not served): runs run() off the main
// thread; subclasses may override onPostExecute to act once it is done.
package org.videolan.vlc;

import android.content.Context;
import android.os.AsyncTask;

public abstract class VLCCallbackTask extends AsyncTask<Void, Void, Void> {

	public VLCCallbackTask(Context context) {
	}

	public abstract void run();

	@Override
	protected Void doInBackground(Void... params) {
		run();
		return null;
	}
}
