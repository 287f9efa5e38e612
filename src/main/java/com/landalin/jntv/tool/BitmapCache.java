/*
 * Backs Volley's image cache with an LruCache keyed by URL, which evicts the least recently used
 * bitmaps once the limit is passed.
 */
package com.landalin.jntv.tool;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * In-memory picture cache for a Volley ImageLoader, kept to 8 MB.
 */
public class BitmapCache implements ImageCache {

	private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Sizing by byte count makes the 8 MB limit measure memory rather than the number of
			// entries.
			return bitmap.getByteCount();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
