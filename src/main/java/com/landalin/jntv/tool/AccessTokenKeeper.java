/*
 * Writes a Weibo token's uid, token string and expiry time into private preferences, replacing
 * earlier values.
 */
package com.landalin.jntv.tool;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Sina Weibo sign-in token in the "weibo_token" preferences.
 */
public class AccessTokenKeeper {

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		// commit() writes synchronously, so the values are stored when this returns.
		context.getSharedPreferences("weibo_token", Context.MODE_PRIVATE).edit()
				.putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putLong("expires_time", token.getExpiresTime())
				.commit();
	}
}
