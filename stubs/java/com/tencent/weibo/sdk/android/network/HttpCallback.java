// Plain stand-in for the Tencent Weibo SDK (not served): receives a call's result (a ModelResult).
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	void onResult(Object result);
}
