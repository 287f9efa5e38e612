// Replacement for the emotions (emoji) library (not served): text keeps emotions as short codes
// such as "[微笑]"; convert() shows each known code as its Unicode emoji. No pictures are drawn.
package com.juning.li.emotions;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class EmojiUtils {
	/** The emotions IMEBar offers, code to emoji. */
	static final Map<String, String> EMOTIONS = new LinkedHashMap<String, String>();
	static {
		String[] pairs = { "[微笑]", "\uD83D\uDE42", "[大笑]", "\uD83D\uDE04", "[流泪]", "\uD83D\uDE22",
				"[生气]", "\uD83D\uDE20", "[惊讶]", "\uD83D\uDE2E", "[爱心]", "\u2764", "[赞]", "\uD83D\uDC4D",
				"[鲜花]", "\uD83C\uDF39" };
		for (int i = 0; i < pairs.length; i += 2) {
			EMOTIONS.put(pairs[i], pairs[i + 1]);
		}
	}
	private static EmojiUtils sInstance;

	public static synchronized EmojiUtils getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EmojiUtils();
		}
		return sInstance;
	}

	/** The text with every known emotion code replaced by its emoji; null gives "". */
	public CharSequence convert(Context context, String text) {
		if (text == null) {
			return "";
		}
		for (Map.Entry<String, String> e : EMOTIONS.entrySet()) {
			text = text.replace(e.getKey(), e.getValue());
		}
		return text;
	}
}
