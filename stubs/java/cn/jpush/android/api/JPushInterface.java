// Plain stand-in for the push service SDK (not served): no push connection; it keeps the alias and
// tags the app sets, which getAlias()/getTags() report.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
	private static String sAlias;
	private static Set<String> sTags = Collections.emptySet();

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** A null alias or tags leaves that value as it was; "" or an empty set clears it. */
	public static synchronized void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		if (alias != null) {
			sAlias = alias;
		}
		if (tags != null) {
			sTags = Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
		}
		if (callback != null) {
			callback.gotResult(0, sAlias, sTags);
		}
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		setAliasAndTags(context, alias, null, callback);
	}

	public static synchronized String getAlias() {
		return sAlias;
	}

	public static synchronized Set<String> getTags() {
		return sTags;
	}
}
