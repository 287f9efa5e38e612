// Plain stand-in for the QQ sign-in SDK (not served): the signed-in user's profile. It answers the
// profile of the account a test granted (Tencent.grant) for that token, else onCancel().
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class UserInfo {
	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(IUiListener listener) {
		JSONObject profile = Tencent.profile(mToken);
		if (profile == null) {
			listener.onCancel();
		} else {
			listener.onComplete(profile);
		}
	}
}
