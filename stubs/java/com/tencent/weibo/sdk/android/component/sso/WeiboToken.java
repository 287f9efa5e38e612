// Plain stand-in for the Tencent Weibo SDK (not served): a granted access token.
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
	public String accessToken;
}
