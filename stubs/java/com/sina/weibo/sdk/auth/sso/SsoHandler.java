// Plain stand-in for the Sina Weibo SDK (not served). No Weibo is reached: authorize() answers
// onCancel(), unless a test has called grant(...), the only way to set the account it then signs
// in with (and whose profile UsersAPI.show answers).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoHandler {
	private static long sUid;
	private static String sToken, sName, sProfileImageUrl;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/** Test hook: the Weibo account that the next sign-ins grant. */
	public static synchronized void grant(long uid, String accessToken, String name, String profileImageUrl) {
		sUid = uid;
		sToken = accessToken;
		sName = name;
		sProfileImageUrl = profileImageUrl;
	}

	/** The granted account's profile (JSON) when the token is its token, else null. */
	public static synchronized String profile(long uid, String accessToken) {
		if (sToken == null || !sToken.equals(accessToken) || uid != sUid) {
			return null;
		}
		try {
			return new JSONObject().put("id", sUid).put("name", sName).put("profile_image_url", sProfileImageUrl).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = null;
		synchronized (SsoHandler.class) {
			if (sToken != null) {
				values = new Bundle();
				values.putString("uid", String.valueOf(sUid));
				values.putString("access_token", sToken);
				values.putString("expires_in", "7776000");
			}
		}
		if (values == null) {
			listener.onCancel();
		} else {
			listener.onComplete(values);
		}
	}

	/** The stand-in answers at once, so there is no result to take back. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
