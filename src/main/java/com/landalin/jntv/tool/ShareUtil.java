package com.landalin.jntv.tool;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Bitmaps for the share screens.
 */
public class ShareUtil {

	public static Bitmap drawableToBitmap(Drawable drawable) {
		return FileUtil.drawableToBitmap(drawable);
	}

	/**
	 * bmp as PNG bytes (null for no bitmap); recycles bmp afterwards when needRecycle.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
