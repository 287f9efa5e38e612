// Plain stand-in for the QQ sign-in SDK (not served): the token and open id of a session.
package com.tencent.connect.auth;

public class QQToken {
	private String mAccessToken, mOpenId;

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}
}
