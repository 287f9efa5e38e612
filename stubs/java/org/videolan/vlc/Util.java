// Plain stand-in for the VLC player library's Util (not served): the time formatting the app uses.
package org.videolan.vlc;

import java.util.Locale;

public class Util {

	/** Formats milliseconds as "mm:ss", or "h:mm:ss" from one hour on; negative values get a "-". */
	public static String millisToString(long millis) {
		String sign = millis < 0 ? "-" : "";
		long seconds = Math.abs(millis) / 1000;
		long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%s%d:%02d:%02d", sign, h, m, s)
				: String.format(Locale.US, "%s%02d:%02d", sign, m, s);
	}
}
