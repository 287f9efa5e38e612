// Plain stand-in for the Tencent Weibo SDK (not served): the result of a post.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
	private final boolean mSuccess;
	private final String mErrorMessage;

	public ModelResult(boolean success, String errorMessage) {
		mSuccess = success;
		mErrorMessage = errorMessage;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	/** The stand-in's tokens never expire. */
	public boolean isExpires() {
		return false;
	}

	public String getError_message() {
		return mErrorMessage;
	}
}
