// Plain stand-in for the Tencent Weibo SDK (not served). Nothing is posted: every post answers a
// failed ModelResult "cancelled", unless the account carries the token a test granted
// (AuthHelper.grant); then the post answers success.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {
	private final AccountModel mAccount;

	public WeiboAPI(AccountModel account) {
		mAccount = account;
	}

	private void answer(HttpCallback callback) {
		boolean granted = AuthHelper.isGranted(mAccount.getAccessToken());
		callback.onResult(new ModelResult(granted, granted ? "" : "cancelled"));
	}

	/** Posts text with a picture and music by URL. */
	public void reAddWeibo(Context context, String content, String picUrl, String videoUrl, String musicUrl,
			String musicTitle, String musicAuthor, HttpCallback callback, Class<?> targetClass, int resultType) {
		answer(callback);
	}

	/** Posts text with a picture. */
	public void addPic(Context context, String content, String format, double longitude, double latitude,
			Bitmap pic, int syncFlag, int compatibleFlag, HttpCallback callback, Class<?> targetClass,
			int resultType) {
		answer(callback);
	}
}
