// Plain stand-in for the VLC player library's bitmap cache (not served): one in-memory LRU cache
// of bitmaps for the whole app, also usable as a Volley image cache.
package org.videolan.vlc;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {
	private static BitmapCache sInstance;
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static synchronized BitmapCache getInstance() {
		if (sInstance == null) {
			sInstance = new BitmapCache();
		}
		return sInstance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}

	public void clear() {
		mCache.evictAll();
	}
}
