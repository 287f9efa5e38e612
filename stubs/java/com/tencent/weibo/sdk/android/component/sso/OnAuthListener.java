// Plain stand-in for the Tencent Weibo SDK (not served): the answer to an authorisation.
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {
	void onAuthPassed(String name, WeiboToken token);

	void onAuthFail(int result, String error);

	void onWeiBoNotInstalled();

	void onWeiboVersionMisMatch();
}
