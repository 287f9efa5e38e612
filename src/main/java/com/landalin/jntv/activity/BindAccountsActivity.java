/*
 * Shows the current user's bindings to a phone number, three social accounts and a mall account,
 * and lets the user bind or unbind each one. Each time the screen resumes, QueryMeBindInfoT loads
 * the user's UserTable row into mUserInfoObj, and parseThirdBindMsg copies it into the parallel
 * mBindIDs/mBindNames arrays that BindAdapter draws. Binding a social account goes SDK login, then
 * a profile fetch that fills the shared m3* fields, then mHandler, then Query3BindCondition, then
 * SaveBindInfoT. Unbinding goes through ModelUnbindPhoneTask for the phone or SaveBindInfoT with
 * empty values for the others. After either, the local mirror is updated and the list is redrawn.
 */
package com.landalin.jntv.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.IsPhoneRegister;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.model.ModelUnbindPhoneTask;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountsActivity extends NoTitleActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Both arrays are indexed by list row: 0 phone, 1 Weibo, 2 QQ, 3 Renren, 4 mall. TAG_BIND_IDS
	 * holds the id/token column and TAG_BIND_NAMES holds the display-name column; rows 0 and 4 use
	 * the same column in both.
	 */
	public static final String[] TAG_BIND_IDS = { "Phone", "WeiBoToken", "QQToken", "RenRenToken", "MallAccount" };
	public static final String[] TAG_BIND_NAMES = { "Phone", "WeiBoID", "QQID", "RenRenID", "MallAccount" };
	public static final String TAG_BIND_4_ACTIVITY = "bind_for_activity";

	private String mUserId;
	private ListView mAllBindListView;
	private BindAdapter mBindAdapter;
	/**
	 * Row labels in the same index order as TAG_BIND_IDS and the adapter icons.
	 */
	private String[] mBindInfo = { "手机号", "新浪微博", "QQ", "人人网", "普联爱购商城" };
	private JSONObject mUserInfoObj;
	/**
	 * Set from the launching intent; when true, the screen closes itself as soon as a bound phone
	 * is found.
	 */
	public boolean mIsBind4Activity = false;

	/*
	 * 绑定的各种信息
	 */
	private boolean mIsPhoneRegister = false;
	/**
	 * Only ever set to true, in parseThirdBindMsg, when the user row carries a non-empty Email; it
	 * decides whether the phone-input screen is opened in third-party-only mode.
	 */
	private boolean mIsEmailRegister = false;
	/**
	 * Filled from mUserInfoObj by parseThirdBindMsg at indexes 0 to 4; an empty string means that
	 * row is unbound.
	 */
	private String[] mBindNames = { "", "", "", "", "", "" };
	private String[] mBindIDs = { "", "", "", "", "", "" };

	// 第三方账号登陆:QQ
	private static Tencent mTencent;
	private RennClient mRennClient;
	private UserInfo mQQUserInfo;
	// 新浪微博登陆配置
	private SsoHandler mSsoHandler;

	/**
	 * Result of the IsPhoneRegister check, which parseThirdBindMsg starts; the unbind dialog
	 * counts the phone as a login account only when this left mIsPhoneRegister true.
	 */
	ModelCallback phoneRegisterCallback = new ModelCallback() {

		@Override
		public void onGetCorrectResult(Object result) {
			mIsPhoneRegister = true;
		}

		@Override
		public void onFail(String msg) {
			mIsPhoneRegister = false;
		}
	};

	/**
	 * On a successful phone unbind, this clears slot 0 in the local arrays and the JSON mirror and
	 * redraws, without asking the server again; the next onResume reloads the real row.
	 */
	ModelCallback unBindPhoneCallback = new ModelCallback() {

		@Override
		public void onGetCorrectResult(Object result) {
			mBindIDs[0] = "";
			mBindNames[0] = "";

			mUserInfoObj.remove(TAG_BIND_IDS[0]);
			mBindAdapter.notifyDataSetChanged();

		}

		@Override
		public void onFail(String msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mUserId is the RowKey for every UserTable query and save on this screen.
		mUserId = ((JNTVApplication) getApplication()).getLoginUser().getUserId();
		setContentView(R.layout.activity_bind_accounts);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.bind_third);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
		mIsBind4Activity = getIntent().getBooleanExtra(TAG_BIND_4_ACTIVITY, false);

		// 加载所有可绑定的程序选项
		mAllBindListView = (ListView) findViewById(R.id.lv_bind);
		mBindAdapter = new BindAdapter();
		mAllBindListView.setAdapter(mBindAdapter);
		mAllBindListView.setOnItemClickListener(this);

		// 这里传递appId, 申请OAuth权限
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

		mRennClient = RennClient.getInstance(this);
		// The Renren client is configured once here; onRenrenLogin only attaches a listener and
		// calls login.
		mRennClient.init("YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY");
		mRennClient.setScope(
				"read_user_blog read_user_photo read_user_status read_user_album read_user_comment read_user_share publish_blog publish_share send_notification photo_upload status_update create_album publish_comment publish_feed");
		mRennClient.setTokenType("bearer");

		// 新浪微博登陆
		AuthInfo mWeiboAuthInfo;
		mWeiboAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// mSsoHandler also receives activity results in onActivityResult, so it must exist before
		// any Weibo login is started.
		mSsoHandler = new SsoHandler(this, mWeiboAuthInfo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * 验证第三方账号登陆, 条目只有 微博, QQ, 人人, 和普联爱购商城
	 * 
	 * @param postion
	 *            点击条目
	 */
	private void thirdAuthReq(int postion) {
		// Starts the SDK login for rows 1 to 3 and records the account type ("0" Weibo, "1" QQ,
		// "2" Renren) that Query3BindCondition later maps back to a column. Row 4 instead opens
		// the mall page, whose binding is not done here.
		switch (postion) {
		case 1:// 新浪
			onSinaLogin();
			m3LoginType = "0";
			break;

		case 2:// QQ
			onQQLogin();
			m3LoginType = "1";
			break;

		case 3:// 人人网
			onRenrenLogin();
			m3LoginType = "2";
			break;

		case 4://普联爱购商城
			Intent intent1 = new Intent(BindAccountsActivity.this, PanShopActivity.class);
			intent1.putExtra("path", getResources().getString(R.string.path_market));
			intent1.putExtra("title", getResources().getString(R.string.grade_market));
			startActivity(intent1);
			break;

		default:
			break;
		}
	}

	/**
	 * 解析绑定信息
	 */
	public void parseThirdBindMsg(JSONObject bindJsonObj) {

		// Reads from mUserInfoObj rather than the argument; both callers pass that same object.
		// Missing keys come back from optString as "", which marks the row unbound.
		for (int i = 0; i < TAG_BIND_IDS.length; i++) {
			mBindIDs[i] = mUserInfoObj.optString(TAG_BIND_IDS[i]);
			mBindNames[i] = mUserInfoObj.optString(TAG_BIND_NAMES[i]);
		}
		// 查询是否有注册邮箱
		String emailAccount = mUserInfoObj.optString("Email");
		// An empty or missing Email leaves the flag as it was.
		if (!TextUtils.isEmpty(emailAccount)) {
			mIsEmailRegister = true;
		}

		// 查询绑定的手机号是否已注册
		String pswd = ((JNTVApplication) getApplication()).getLoginUser().getPassword();
		// A bound phone either ends the screen, when it was opened just to bind a phone, or starts
		// an async check of whether that phone and the login password form a registered account.
		if (!TextUtils.isEmpty(mBindNames[0])) {// 手机绑定了
			if (mIsBind4Activity) {// 不需要操作
				finish();
			} else {
				phoneLoginTask = new IsPhoneRegister(phoneRegisterCallback, mBindNames[0], pswd);
				phoneLoginTask.execute();
			}
		}

		// Redraws after every parse so the rows match the arrays just refreshed.
		mBindAdapter.notifyDataSetChanged();
	}

	/**
	 * Kept so the unbind dialog can wait until the phone-registration check has finished before
	 * counting accounts.
	 */
	private IsPhoneRegister phoneLoginTask;

	@Override
	protected void onResume() {
		// Reloads bindings on every resume, so changes made in InputPhoneActivity or the mall page
		// appear on return.
		super.onResume();
		// 查询当前用户的绑定信息
		new QueryMeBindInfoT(this).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored until the first QueryMeBindInfoT result has arrived.
		if (mUserInfoObj != null) {
			String bindInfo = mUserInfoObj.optString(TAG_BIND_IDS[position]);
			// A non-empty id/token column means the row is bound, so a tap offers to unbind it;
			// otherwise the tap starts binding.
			if (!TextUtils.isEmpty(bindInfo)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确认要解绑" + mBindInfo[position] + "吗？");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Unbinding proceeds only when no phone check was started or the started
						// one reports isTaskOver, so mIsPhoneRegister is final.
						if (phoneLoginTask == null || phoneLoginTask.isTaskOver()) {
							// Counts accounts that can log in: a registered phone plus bound rows
							// 1 to 3; the mall row is not counted. For example, a registered phone
							// plus QQ gives 2 and unbinding is allowed, while QQ alone with no
							// registered phone gives 1 and is refused.
							int bindAccount = 0;
							if (mIsPhoneRegister) {
								bindAccount++;
							}
							for (int i = 1; i < TAG_BIND_IDS.length - 1; i++) {
								if (!TextUtils.isEmpty(mBindIDs[i])) {
									bindAccount++;
								}
							}
							if (bindAccount == 1) {
								Toast.makeText(BindAccountsActivity.this, "这是您登录app的唯一账号了,请不要再解绑了~", Toast.LENGTH_LONG).show();
								return;
							}
							// The phone has its own unbind task. The mall row clears only its
							// single column (3 arguments to SaveBindInfoT), and social rows clear
							// both name and id columns (5 arguments).
							if (position == 0) {// 手机号解绑
								ModelUnbindPhoneTask modelUnbindPhoneTask = new ModelUnbindPhoneTask(unBindPhoneCallback,
										mUserId);
								modelUnbindPhoneTask.execute();
							} else if (position == 4) {
								new SaveBindInfoT(BindAccountsActivity.this).execute(mUserId,
										TAG_BIND_IDS[position], "");
							} else {
								new SaveBindInfoT(BindAccountsActivity.this).execute(mUserId,
										TAG_BIND_NAMES[position], "", TAG_BIND_IDS[position], "");
							}
						}
					}

				});
				builder.setNegativeButton("否", null);
				builder.setCancelable(true);
				builder.show();
			} else {
				// Unbound social and mall rows go to thirdAuthReq. The phone row opens phone
				// input, in third-party-only mode when the user has no registered email.
				if (position > 0) {// 第三方绑定条目
					thirdAuthReq(position);
				} else { // 手机号码绑定
					Intent intent = new Intent(this, InputPhoneActivity.class);
					intent.putExtra("only_third_login", mIsEmailRegister ? false : true);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 绑定第三方的条目Adapter
	 */
	private class BindAdapter extends BaseAdapter {

		/**
		 * Its length of 5 sets the row count, so it must stay in step with the TAG arrays and
		 * mBindInfo.
		 */
		private int mBindIcon[] = { R.drawable.bind_shouji, R.drawable.bind_weibo, R.drawable.bind_qq,
				R.drawable.bind_renren, R.drawable.bind_shop };

		@Override
		public int getCount() {
			return mBindIcon.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(BindAccountsActivity.this).inflate(R.layout.listitem_bind, parent,
						false);
				viewHolder.icon = ((ImageView) convertView.findViewById(R.id.iv_icon));
				viewHolder.info = ((TextView) convertView.findViewById(R.id.tv_info));
				viewHolder.goBind = ((TextView) convertView.findViewById(R.id.tv_go_bind));
				viewHolder.divide = (convertView.findViewById(R.id.view_divide));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.icon.setImageResource(mBindIcon[position]);
			// A non-empty name shows the bind_format text with label and name and hides the call
			// to action. Otherwise it shows label plus the bind string and the go_bind prompt.
			if (!"".equals(mBindNames[position]) && !mBindNames[position].equals("")) {

				viewHolder.info.setText(String.format(getString(R.string.bind_format), mBindInfo[position],
						mBindNames[position]));
				viewHolder.goBind.setText("");
			} else {
				viewHolder.info.setText(mBindInfo[position] + getString(R.string.bind));
				viewHolder.goBind.setText(R.string.go_bind);
			}
			// Only the last row hides its divider; recycled views need the explicit VISIBLE in the
			// other branch.
			if (position == mBindIcon.length - 1) {
				viewHolder.divide.setVisibility(View.GONE);
			} else {
				viewHolder.divide.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView info;
			TextView goBind;
			View divide;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// sso 授权回调
		if (mSsoHandler != null) {
			// Forwards the Weibo SSO result so that mWeiboAuthListener receives onComplete,
			// onCancel or onWeiboException.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	/**
	 * 新浪微博登录回调
	 */
	WeiboAuthListener mWeiboAuthListener = new WeiboAuthListener() {

		@Override
		public void onWeiboException(WeiboException e) {
			e.printStackTrace();
		}

		@Override
		public void onComplete(Bundle values) {
			Toast.makeText(BindAccountsActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
			// 从 Bundle 中解析 Token
			Oauth2AccessToken mAccessToken;
			// Only a parsed token with a valid session goes on to the profile fetch; otherwise
			// nothing is bound after the success toast.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken != null && mAccessToken.isSessionValid()) {

				// 1. 获取微博用户的头像路径,用户名,Token,并提交到服务器
				UsersAPI mUsersAPI = new UsersAPI(BindAccountsActivity.this.getApplicationContext(), "YOUR_WEIBO_APP_KEY",
						mAccessToken);

				// For Weibo the numeric uid, written as decimal text, is what gets stored as the
				// WeiBoToken value and used in the duplicate check.
				long uid = Long.parseLong(mAccessToken.getUid());
				m3LoginTokenString = uid + "";
				mUsersAPI.show(uid, mSinaUserMsgListener);
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(getApplicationContext(), mAccessToken);
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(BindAccountsActivity.this, R.string.login_cancel, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 获取微博用户信息的回调
	 */
	private RequestListener mSinaUserMsgListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// An empty response ends the flow with no message sent, so no bind is attempted.
			if (!TextUtils.isEmpty(response)) {
				User user = User.parse(response);
				m3ProfilePath = user.profile_image_url;
				m3LoginUserName = user.name;
				mHandler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			e.printStackTrace();
		}
	};

	private String m3LoginTokenString, m3ProfilePath, m3LoginUserName, m3LoginType = "";

	/**
	 * Each social login posts message 0 here once the m3* fields are filled; handleMessage ignores
	 * msg.what and starts the duplicate check with the current token, type and name.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			new Query3BindCondition().execute(m3LoginTokenString, m3LoginType, m3LoginUserName);
		}
	};

	/**
	 * 点击新浪微博登录调起
	 */
	private void onSinaLogin() {
		// The result comes back through onActivityResult into mWeiboAuthListener.
		mSsoHandler.authorize(mWeiboAuthListener);
	}

	/**
	 * 点击人人网登录调起
	 */
	private void onRenrenLogin() {
		// The listener is replaced on every tap, and a successful login goes straight on to
		// fetching the Renren profile.
		mRennClient.setLoginListener(new RennClient.LoginListener() {
			public void onLoginSuccess() {
				Toast.makeText(BindAccountsActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
				getRenRenUserInfo();
			}

			public void onLoginCanceled() {
			}
		});
		mRennClient.login(BindAccountsActivity.this);
	}

	/**
	 * 获取人人网用户信息
	 */
	public void getRenRenUserInfo() {
		GetUserParam param = new GetUserParam();
		// The uid of the logged-in Renren user is both the profile query key and, below, the
		// stored RenRenToken value.
		param.setUserId(mRennClient.getUid());
		try {
			mRennClient.getRennService().sendAsynRequest(param, new RennExecutor.CallBack() {
				@Override
				public void onSuccess(RennResponse response) {
					JSONObject jsonObject1;
					try {
						jsonObject1 = response.getResponseObject();

						m3LoginTokenString = mRennClient.getUid() + "";
						System.out.println("------------------------" + m3LoginTokenString);
						m3LoginUserName = jsonObject1.getString("name");
						System.out.println("------------------------" + m3LoginUserName);
						JSONArray jsonObject = jsonObject1.getJSONArray("avatar");
						// Takes the url of the last avatar entry. With an empty array the index is
						// -1, so the profile path stays null.
						int index = jsonObject.length() - 1;
						String imageUrl = null;
						if (index >= 0) {
							imageUrl = ((JSONObject) jsonObject.get(index)).get("url").toString();
						}
						m3ProfilePath = imageUrl;
						System.out.println("------------------------" + m3ProfilePath);
						// Sent only after name and avatar parsed; a JSONException skips it and no
						// bind follows.
						mHandler.sendEmptyMessage(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(String errorCode, String errorMessage) {
					System.err.println("-------------------------" + errorMessage.toString());
				}
			});
		} catch (RennException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击QQ登陆调起
	 */
	private void onQQLogin() {
		// The QQ openid becomes the stored QQToken value. The token and openid are set on mTencent
		// before getQQUserInfo, because that call requires a valid session.
		IUiListener qqBaseUiListener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				// 1. 获取QQ用户的头像路径,用户名,openid,并提交到服务器
				m3LoginTokenString = values.optString("openid");
				initOpenidAndToken(values);
				getQQUserInfo();
			}
		};
		mTencent.login(this, "all", qqBaseUiListener);
	}

	/**
	 * 获取QQ用户资料
	 */
	private void getQQUserInfo() {
		// Without a valid session no profile is fetched and the bind flow stops here.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
					System.err.println("---------------" + e.errorDetail);
				}

				@Override
				public void onComplete(final Object response) {
					JSONObject jsonObject = (JSONObject) response;
					try {
						m3LoginUserName = jsonObject.getString("nickname");
						System.out.println("------------------------" + m3LoginUserName);
						m3ProfilePath = jsonObject.getString("figureurl_qq_2");
						System.out.println("------------------------" + m3ProfilePath);
						mHandler.sendEmptyMessage(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel() {
				}
			};
			// The profile request uses the token that initOpenidAndToken put on mTencent.
			mQQUserInfo = new UserInfo(this, mTencent.getQQToken());
			mQQUserInfo.getUserInfo(listener);
		}
	}

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// A null or empty JSON login result shows the failure toast, and doComplete is not
			// called.
			if (null == response) {
				Toast.makeText(BindAccountsActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Toast.makeText(BindAccountsActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			doComplete((JSONObject) response);
		}

		/**
		 * Hook for subclasses; onQQLogin overrides it to continue the bind flow.
		 */
		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			System.err.println("-----------------------e.error" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			Toast.makeText(BindAccountsActivity.this, R.string.login_cancel, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Static because it works on the static mTencent. The token and openid are applied only when
	 * access_token, expires_in and openid are all non-empty, and any exception leaves mTencent
	 * unchanged.
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	private class QueryMeBindInfoT extends AsyncT {

		public QueryMeBindInfoT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// Loads the whole UserTable row for the current user by primary key.
			return JNTV.queryByPrimarykey("UserTable", mUserId);
		}

		@Override
		public void handleParsedResult(Object parsedResult) {
			// A missing ResponseObject or UserTable gives null, and the arrays and list are then
			// left as they were.
			if (parsedResult != null && parsedResult instanceof JSONObject) {
				mUserInfoObj = (JSONObject) parsedResult;
				parseThirdBindMsg(mUserInfoObj);
			}
		}

		@Override
		public Object parseResultJSON(JSONObject response) {
			JSONObject responseObj = response.optJSONObject("ResponseObject");
			return responseObj != null ? responseObj.optJSONObject("UserTable") : null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {

		}

	}

	private class SaveBindInfoT extends AsyncT {

		private int paramsLength;
		private String firstKey;
		private String firstValue;
		private String secondKey;
		private String secondValue;

		public SaveBindInfoT(Context context) {
			super(context);
		}

		// firstKey为用户的昵称,号码等方便用户识别哪个账号被绑定的可视字段; secondKey为第三方绑定的id,token等
		@Override
		public JSONObject doRequest(Object... params) {
			// Parameters are rowKey then one key/value pair (3 items) or two pairs (5 items). The
			// first pair is the visible name and the second is the id/token. paramsLength is kept
			// so parseResultJSON can apply the same shape locally.
			String rowKey = (String) params[0];
			paramsLength = params.length;
			if (params.length == 3) {
				firstKey = (String) params[1];
				firstValue = (String) params[2];
			} else {
				firstKey = (String) params[1];
				firstValue = (String) params[2];
				secondKey = (String) params[3];
				secondValue = (String) params[4];
			}
			JSONObject json = null;
			try {
				JSONObject userJson = new JSONObject();
				JSONObject tableJson = new JSONObject();
				tableJson.put("RowKey", rowKey);
				// Only RowKey plus the given columns are sent, so insertOrUpdate touches just
				// those columns of the user's row.
				if (paramsLength == 3) {
					tableJson.put(firstKey, firstValue);
				} else {
					tableJson.put(firstKey, firstValue);
					tableJson.put(secondKey, secondValue);
				}
				userJson.put("UserTable", tableJson);
				json = JNTV.insertOrUpdate(userJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		public void handleParsedResult(Object parsedResult) {
		}

		@Override
		public Object parseResultJSON(JSONObject response) {
			// An empty first value means this was an unbind, which picks both the toast text and
			// the local update below.
			Toast.makeText(BindAccountsActivity.this,
					TextUtils.isEmpty(firstValue) ? "解绑成功" : "绑定成功 ", Toast.LENGTH_SHORT).show();
			if (mUserInfoObj == null) {
				mUserInfoObj = new JSONObject();
			}
			// Mirrors the server change in mUserInfoObj: unbinding removes the keys so optString
			// later yields "", and binding puts the new values.
			if (TextUtils.isEmpty(firstValue)) {
				if (paramsLength == 3) {
					mUserInfoObj.remove(firstKey);
				} else {
					mUserInfoObj.remove(firstKey);
					mUserInfoObj.remove(secondKey);
				}
			} else {
				try {
					if (paramsLength == 3) {
						mUserInfoObj.put(firstKey, firstValue);
					} else {
						mUserInfoObj.put(firstKey, firstValue);
						mUserInfoObj.put(secondKey, secondValue);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Re-parses the mirror so the list updates without a new query. This can also start
			// the phone check again or finish the screen.
			parseThirdBindMsg(mUserInfoObj);
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {
		}
	}

	// 在绑定之前先查询这个第三方账户是否已经被绑定过了
	class Query3BindCondition extends AsyncTask<Object, Void, Object> {
		/**
		 * Filled in doInBackground from the handler's arguments and read again in onPostExecute to
		 * choose the columns to save.
		 */
		String accountType = null;
		String tokenString = null;
		String userNameString = null;

		@Override
		protected Object doInBackground(Object... params) {
			tokenString = params[0].toString();
			accountType = params[1].toString();
			userNameString = params[2].toString();
			String type = null;
			// Maps the login type to the id/token column to search, for example "1" to QQToken.
			switch (accountType) {
			case "0":
				type = TAG_BIND_IDS[1];
				break;
			case "1":
				type = TAG_BIND_IDS[2];
				break;
			case "2":
				type = TAG_BIND_IDS[3];
				break;
			}
			// Searches UserTable for any row whose id/token column already equals this account's
			// token.
			return JNTV.queryCommon("UserTable", type, tokenString, "", "0", 0, 1);
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result != null) {
				JSONObject jo = (JSONObject) result;

				String errorcode = jo.optString("ErrorCode");

				// Only an ErrorCode of "0" continues; any other result or a null result ends
				// silently.
				if ("0".equals(errorcode)) {
					JSONObject responseObj = jo.optJSONObject("ResponseObject");
					JSONArray ja = null;

					try {
						ja = responseObj.getJSONArray("UserTable");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					boolean thisAccountIsBinded = false;
					// Any matching row, including the current user's own, counts as already bound.
					if (ja != null && ja.length() > 0) {
						thisAccountIsBinded = true;
					}
					if (!thisAccountIsBinded) {

						String saveType = "";
						String saveBindedName = "";
						// Picks the name and id columns for this type; SaveBindInfoT then stores
						// the SDK user name and the token as a 5-argument save.
						switch (accountType) {
						case "0":
							saveType = TAG_BIND_IDS[1];
							saveBindedName = TAG_BIND_NAMES[1];
							break;
						case "1":
							saveType = TAG_BIND_IDS[2];
							saveBindedName = TAG_BIND_NAMES[2];
							break;
						case "2":
							saveType = TAG_BIND_IDS[3];
							saveBindedName = TAG_BIND_NAMES[3];
							break;
						}
						// 找不到该服务器该第三方账号绑定的账号 准备绑定
						new SaveBindInfoT(BindAccountsActivity.this).execute(mUserId, saveBindedName, userNameString,
								saveType, tokenString);
					} else {// 该第三方账号已被绑定

						// The account is bound to a row already, so nothing is saved.
						Toast.makeText(BindAccountsActivity.this, R.string.info_unbind, Toast.LENGTH_SHORT).show();
					}
				}
			}

		}
	}

}
