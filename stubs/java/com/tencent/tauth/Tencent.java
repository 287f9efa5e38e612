// Plain stand-in for the QQ sign-in and share SDK (not served). No QQ is reached: login() and the
// shares answer onCancel(), unless a test has called grant(...), the only way to set the account
// it then signs in and shares with.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static String sOpenId, sToken, sNickname, sFigureUrl;
	private final QQToken mToken;

	private Tencent(String appId) {
		mToken = new QQToken();
	}

	/** Test hook: the QQ account that the next sign-ins grant. */
	public static synchronized void grant(String openId, String accessToken, String nickname, String figureUrl) {
		sOpenId = openId;
		sToken = accessToken;
		sNickname = nickname;
		sFigureUrl = figureUrl;
	}

	/** The granted account's profile when the token is its token, else null. */
	public static synchronized JSONObject profile(QQToken token) {
		if (sToken == null || !sToken.equals(token.getAccessToken())) {
			return null;
		}
		try {
			return new JSONObject().put("nickname", sNickname).put("figureurl_qq_2", sFigureUrl);
		} catch (JSONException e) {
			return null;
		}
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		JSONObject answer = null;
		synchronized (Tencent.class) {
			if (sToken != null) {
				try {
					answer = new JSONObject().put("openid", sOpenId).put("access_token", sToken)
							.put("expires_in", "7776000");
				} catch (JSONException e) {
					answer = null;
				}
			}
		}
		if (answer == null) {
			listener.onCancel();
		} else {
			listener.onComplete(answer);
		}
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(listener);
	}

	private static void share(IUiListener listener) {
		boolean granted;
		synchronized (Tencent.class) {
			granted = sToken != null;
		}
		if (granted) {
			listener.onComplete(new JSONObject());
		} else {
			listener.onCancel();
		}
	}

	public void setAccessToken(String token, String expiresIn) {
		mToken.setAccessToken(token);
	}

	public void setOpenId(String openId) {
		mToken.setOpenId(openId);
	}

	public boolean isSessionValid() {
		return mToken.getAccessToken() != null && mToken.getOpenId() != null;
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
