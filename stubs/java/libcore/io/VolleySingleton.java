// Replacement for the app's former "libcore.io" Volley helper (not served): one RequestQueue and
// one Volley ImageLoader per process, on the served Volley library.
package libcore.io;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import org.videolan.vlc.BitmapCache;

public class VolleySingleton {
	private static VolleySingleton sInstance;
	private final RequestQueue mRequestQueue;
	private final ImageLoader mImageLoader;

	private VolleySingleton(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		// Images share the app-wide bitmap cache, which the settings screen clears.
		mImageLoader = new ImageLoader(mRequestQueue, BitmapCache.getInstance());
	}

	public static synchronized VolleySingleton getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new VolleySingleton(context);
		}
		return sInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		mRequestQueue.add(request);
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
