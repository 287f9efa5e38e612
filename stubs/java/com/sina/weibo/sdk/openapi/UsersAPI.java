// Plain stand-in for the Sina Weibo SDK (not served): a user's profile. It answers only the account
// a test granted (SsoHandler.grant) with its token; otherwise onWeiboException.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
	private final Oauth2AccessToken mToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
		mToken = token;
	}

	public void show(long uid, RequestListener listener) {
		String profile = SsoHandler.profile(uid, mToken.getToken());
		if (profile == null) {
			listener.onWeiboException(new WeiboException("cancelled"));
		} else {
			listener.onComplete(profile);
		}
	}
}
