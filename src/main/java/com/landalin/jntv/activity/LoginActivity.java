/*
 * Signs a user in either with account and password or through a Sina Weibo, QQ or Renren
 * authorisation, and sends every successful server reply to onLoggedIn. The password path runs
 * IsPhoneRegister with a LoginCallback that keeps the typed password. Each third-party path
 * authorises with its SDK, fetches the user's display name and then calls thirdLogin, which starts
 * ThirdLoginT on the UI thread. onLoggedIn stores the user in the application and in preferences,
 * broadcasts the login, and then either opens MainActivity or returns a result before finishing.
 * The SDK clients are built in onCreate, so the click handlers and onActivityResult depend on
 * onCreate having run.
 */
package com.landalin.jntv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.IsPhoneRegister;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.AccessTokenKeeper;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.GetUserParam;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with account and password (PhoneLoginService, posted by model/IsPhoneRegister) or with a
 * Sina Weibo, QQ or Renren account (JNTV.thirdLogin). The user row the server answers with becomes
 * the application's LoginUser and is saved to the "login" preferences. Started with "gomain" it
 * then opens MainActivity; otherwise it returns RESULT_OK with the caller's "index" extra.
 */
public class LoginActivity extends NoTitleActivity implements View.OnClickListener {

	/**
	 * Lets onActivityResult tell the register screen's result apart from the Weibo SSO callback;
	 * every other request code goes to the SSO handler.
	 */
	private static final int REQUEST_REGISTER = 1;
	/**
	 * Used both to build the SSO AuthInfo and again by UsersAPI when the Weibo profile is read, so
	 * the two uses must agree.
	 */
	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

	private EditText mAccount;
	private EditText mPassword;
	/**
	 * Login and the later UserInfo call both read the token and openid that mQQLoginListener sets
	 * on this client.
	 */
	private Tencent mTencent;
	private RennClient mRennClient;
	/**
	 * Its result comes back through onActivityResult, which forwards it with authorizeCallBack so
	 * that mWeiboAuthListener is called.
	 */
	private SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.login_title);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
		mAccount = (EditText) findViewById(R.id.et_account);
		mPassword = (EditText) findViewById(R.id.et_password);
		// Every clickable control goes to onClick, which switches on the view id.
		for (int id : new int[] { R.id.iv_back, R.id.btn_login, R.id.tv_register, R.id.tv_forget_password,
				R.id.btn_login_sina, R.id.btn_login_qq, R.id.btn_login_renren }) {
			findViewById(id).setOnClickListener(this);
		}

		// Same sign-in configuration as BindAccountsActivity.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mRennClient = RennClient.getInstance(this);
		mRennClient.init("YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY");
		mRennClient.setScope("read_user_blog read_user_photo read_user_status read_user_album");
		mRennClient.setTokenType("bearer");
		mSsoHandler = new SsoHandler(this, new AuthInfo(this, WEIBO_APP_KEY,
				"https://api.weibo.com/oauth2/default.html", "email"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_login:
			// The account is trimmed but the password is not, so spaces around a password are sent
			// as typed.
			String account = mAccount.getText().toString().trim();
			String password = mPassword.getText().toString();
			// If either field is empty, a toast is shown and nothing is sent.
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				Toast.makeText(this, R.string.login_input_empty, Toast.LENGTH_SHORT).show();
			} else {
				// The password is also handed to the callback, because the LoginUser is built from
				// the server's row plus that password.
				new IsPhoneRegister(new LoginCallback(password), account, password).execute();
			}
			break;
		case R.id.tv_register:
			// Waits for a result so that a newly registered name can be filled into the account
			// field.
			startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
			break;
		case R.id.tv_forget_password:
			startActivity(new Intent(this, GetBackPasswordActivity.class));
			break;
		case R.id.btn_login_sina:
			// Weibo authorises first; mWeiboAuthListener then reads the profile for the nickname.
			mSsoHandler.authorize(mWeiboAuthListener);
			break;
		case R.id.btn_login_qq:
			mTencent.login(this, "all", mQQLoginListener);
			break;
		case R.id.btn_login_renren:
			// The listener is set right before each login so that the Renren client reports back
			// to this activity.
			mRennClient.setLoginListener(mRennLoginListener);
			mRennClient.login(this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_REGISTER) {
			// The register fragments return the new login name as "username".
			if (resultCode == RESULT_OK && data != null) {
				// The name is filled in and focus moves to the password, so only the password is
				// left to type.
				mAccount.setText(data.getStringExtra("username"));
				mPassword.requestFocus();
			}
		} else {
			// Any other request code is treated as the Weibo SSO result; QQ and Renren results are
			// not forwarded here.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * The user is set on the application and saved before the broadcast goes out and before the
	 * next screen starts, so both find it in place.
	 */
	private void onLoggedIn(LoginUser user) {
		((JNTVApplication) getApplication()).setLoginUser(user);
		LoginUser.saveToLocal(getSharedPreferences("login", 0), user);
		// Discover (fragment/FindFragment) reloads for the new user on this broadcast.
		sendBroadcast(new Intent("com.landalin.jntv.ACTION_LOGIN_SUCCESS"));
		Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
		// With gomain=true the next screen is MainActivity; otherwise the caller gets RESULT_OK
		// with its own index extra back, or -1 when none was given.
		if (getIntent().getBooleanExtra("gomain", false)) {
			startActivity(new Intent(this, MainActivity.class));
		} else {
			Intent data = new Intent();
			data.putExtra("index", getIntent().getIntExtra("index", -1));
			setResult(RESULT_OK, data);
		}
		// Runs on both branches, so the login screen is closed after every success.
		finish();
	}

	/**
	 * The login reply's ResponseObject is the user's UserTable row.
	 */
	private class LoginCallback implements ModelCallback {
		/**
		 * Kept because the server reply carries the user row, but the LoginUser also needs the
		 * password.
		 */
		private String mLoginPassword;

		LoginCallback(String password) {
			mLoginPassword = password;
		}

		@Override
		public void onGetCorrectResult(Object result) {
			// A result that is not a JSONObject is ignored, leaving the user on this screen.
			if (result instanceof JSONObject) {
				onLoggedIn(new LoginUser((JSONObject) result, mLoginPassword));
			}
		}

		@Override
		public void onFail(String msg) {
			// IsPhoneRegister has already shown the message.
		}
	}

	/**
	 * Signs in with a third-party account id (Sina uid, QQ openid or Renren uid) and its user name.
	 * SDK callbacks may come on other threads, so the task starts on the UI thread.
	 */
	private void thirdLogin(final String token, final String accountType, final String userName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new ThirdLoginT().execute(token, accountType, userName);
			}
		});
	}

	private class ThirdLoginT extends AsyncT {

		public ThirdLoginT() {
			super(LoginActivity.this);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// The params are the account id, the account type and the user name, in the order
			// thirdLogin passes them.
			return JNTV.thirdLogin((String) params[0], (String) params[1], (String) params[2]);
		}

		@Override
		public Object parseResultJSON(JSONObject resJson) {
			// A reply without ResponseObject yields null, which handleParsedResult ignores.
			return resJson.optJSONObject("ResponseObject");
		}

		@Override
		public void handleParsedResult(Object result) {
			if (result instanceof JSONObject) {
				// Third-party users have no typed password, so an empty one is stored with the
				// row.
				onLoggedIn(new LoginUser((JSONObject) result, ""));
			}
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
		}
	}

	/**
	 * Toast helper that can be called from any thread; the SDK listeners below rely on it.
	 */
	private void toast(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private WeiboAuthListener mWeiboAuthListener = new WeiboAuthListener() {
		@Override
		public void onComplete(Bundle values) {
			// A missing or invalid token counts as a failure before anything is stored.
			final Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			if (accessToken == null || !accessToken.isSessionValid()) {
				toast(R.string.login_fail);
				return;
			}
			// The token is written before the profile request, so it stays stored even if that
			// request fails.
			AccessTokenKeeper.writeAccessToken(getApplicationContext(), accessToken);
			new UsersAPI(getApplicationContext(), WEIBO_APP_KEY, accessToken).show(
					Long.parseLong(accessToken.getUid()), new RequestListener() {
						@Override
						public void onComplete(String response) {
							thirdLogin(accessToken.getUid(), JNTV.ACCOUNT_TYPE_SINA, User.parse(response).name);
						}

						@Override
						public void onWeiboException(WeiboException e) {
							toast(R.string.login_fail);
						}
					});
		}

		@Override
		public void onWeiboException(WeiboException e) {
			toast(R.string.login_fail);
		}

		@Override
		public void onCancel() {
			toast(R.string.login_cancel);
		}
	};

	private IUiListener mQQLoginListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			// The QQ login response holds access_token, expires_in and openid; they are set on
			// mTencent before UserInfo reads the QQToken from it.
			final JSONObject values = (JSONObject) response;
			mTencent.setAccessToken(values.optString("access_token"), values.optString("expires_in"));
			mTencent.setOpenId(values.optString("openid"));
			new UserInfo(LoginActivity.this, mTencent.getQQToken()).getUserInfo(new IUiListener() {
				@Override
				public void onComplete(Object info) {
					// The openid, not the access token, is sent to the server as the account id,
					// with the QQ nickname as the user name.
					thirdLogin(values.optString("openid"), JNTV.ACCOUNT_TYPE_QQ, ((JSONObject) info).optString("nickname"));
				}

				@Override
				public void onError(UiError e) {
					toast(R.string.login_fail);
				}

				@Override
				public void onCancel() {
					toast(R.string.login_cancel);
				}
			});
		}

		@Override
		public void onError(UiError e) {
			toast(R.string.login_fail);
		}

		@Override
		public void onCancel() {
			toast(R.string.login_cancel);
		}
	};

	private RennClient.LoginListener mRennLoginListener = new RennClient.LoginListener() {
		@Override
		public void onLoginSuccess() {
			GetUserParam param = new GetUserParam();
			// Asks for the profile of the uid that the login just produced.
			param.setUserId(mRennClient.getUid());
			try {
				mRennClient.getRennService().sendAsynRequest(param, new RennExecutor.CallBack() {
					@Override
					public void onSuccess(RennResponse response) {
						try {
							// The uid becomes a string by concatenation; a reply without a name
							// field lands in the JSONException branch and shows the failure toast.
							thirdLogin(mRennClient.getUid() + "", JNTV.ACCOUNT_TYPE_RENREN,
									response.getResponseObject().getString("name"));
						} catch (JSONException e) {
							toast(R.string.login_fail);
						}
					}

					@Override
					public void onFailed(String errorCode, String errorMessage) {
						toast(R.string.login_fail);
					}
				});
			} catch (RennException e) {
				toast(R.string.login_fail);
			}
		}

		@Override
		public void onLoginCanceled() {
			toast(R.string.login_cancel);
		}
	};
}
