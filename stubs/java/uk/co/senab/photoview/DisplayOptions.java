// Replacement for the image display options the app kept beside the photo-view library (not
// served): the universal-image-loader DisplayImageOptions its screens use.
package uk.co.senab.photoview;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class DisplayOptions {
	private static DisplayImageOptions sImage, sImageMask, sMusic, sPhoto;

	private static DisplayImageOptions.Builder cached() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
	}

	/** Covers and pictures in lists. */
	public static synchronized DisplayImageOptions imageOpts() {
		if (sImage == null) {
			sImage = cached().resetViewBeforeLoading(true).build();
		}
		return sImage;
	}

	/** Pictures shown with rounded corners. */
	public static synchronized DisplayImageOptions imageOptsMask() {
		if (sImageMask == null) {
			sImageMask = cached().displayer(new RoundedBitmapDisplayer(12)).build();
		}
		return sImageMask;
	}

	/** Cover art loaded for the player and channel screens, in full colour. */
	public static synchronized DisplayImageOptions musicOpts() {
		if (sMusic == null) {
			sMusic = cached().bitmapConfig(Bitmap.Config.ARGB_8888).build();
		}
		return sMusic;
	}

	/** User photos, faded in. */
	public static synchronized DisplayImageOptions photoOpts() {
		if (sPhoto == null) {
			sPhoto = cached().displayer(new FadeInBitmapDisplayer(200)).build();
		}
		return sPhoto;
	}
}
