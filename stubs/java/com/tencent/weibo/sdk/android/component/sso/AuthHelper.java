// Plain stand-in for the Tencent Weibo SDK (not served). No Weibo is reached: auth() answers
// onAuthFail(-1, "cancelled"), unless a test has called grant(...), the only way to set the
// account it then authorises (and whose token WeiboAPI posts succeed with).
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {
	private static String sToken, sName;
	private static OnAuthListener sListener;

	/** Test hook: the account that the next authorisations grant. */
	public static synchronized void grant(String accessToken, String name) {
		sToken = accessToken;
		sName = name;
	}

	/** Whether the token is the granted account's token. */
	public static synchronized boolean isGranted(String accessToken) {
		return sToken != null && sToken.equals(accessToken);
	}

	public static synchronized void register(Context context, long appKey, String appSecret, OnAuthListener listener) {
		sListener = listener;
	}

	public static synchronized void unregister(Context context) {
		sListener = null;
	}

	public static void auth(Context context, String extra) {
		OnAuthListener listener;
		WeiboToken token = null;
		String name;
		synchronized (AuthHelper.class) {
			listener = sListener;
			name = sName;
			if (sToken != null) {
				token = new WeiboToken();
				token.accessToken = sToken;
			}
		}
		if (listener == null) {
			return;
		}
		if (token == null) {
			listener.onAuthFail(-1, "cancelled");
		} else {
			listener.onAuthPassed(name, token);
		}
	}
}
