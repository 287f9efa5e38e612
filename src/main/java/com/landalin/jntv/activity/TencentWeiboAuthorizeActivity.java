/*
 * Starts Tencent Weibo authorisation as soon as it opens and reports the outcome as an activity
 * result. onCreate registers this activity as the auth listener before calling auth, and onDestroy
 * unregisters it; every callback ends the screen. onAuthPassed saves the token and nickname
 * through the SDK's persistent store and returns RESULT_OK. The failure, not-installed and
 * version-mismatch callbacks all go through cancel and return RESULT_CANCELED.
 */
package com.landalin.jntv.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

/**
 * Tencent Weibo authorisation for TencentWeiboShareActivity. On success it stores ACCESS_TOKEN
 * and NICK where the share screen reads them and returns RESULT_OK; otherwise RESULT_CANCELED.
 */
public class TencentWeiboAuthorizeActivity extends NoTitleActivity implements OnAuthListener, View.OnClickListener {

	private static final long TENCENT_WEIBO_APP_KEY = 0L; // YOUR_TENCENT_WEIBO_APP_KEY
	private static final String TENCENT_WEIBO_APP_SECRET = "YOUR_TENCENT_WEIBO_APP_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tencent_weibo_authorize);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.tencent_weibo_authorize_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
		// Registers before calling auth so that the callbacks below reach this activity.
		AuthHelper.register(this, TENCENT_WEIBO_APP_KEY, TENCENT_WEIBO_APP_SECRET, this);
		AuthHelper.auth(this, "");
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate.
		AuthHelper.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onAuthPassed(String name, WeiboToken token) {
		// Saved before setResult, so the caller finds both values when it handles RESULT_OK.
		Util.saveSharePersistent(getApplicationContext(), "ACCESS_TOKEN", token.accessToken);
		Util.saveSharePersistent(getApplicationContext(), "NICK", name);
		Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onAuthFail(int result, String error) {
		cancel();
	}

	@Override
	public void onWeiBoNotInstalled() {
		cancel();
	}

	@Override
	public void onWeiboVersionMisMatch() {
		cancel();
	}

	/**
	 * One exit shared by the three failure callbacks, so they all look the same to the caller.
	 */
	private void cancel() {
		Toast.makeText(this, R.string.login_cancel, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}
}
