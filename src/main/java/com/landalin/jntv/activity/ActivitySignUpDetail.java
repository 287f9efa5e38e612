/*
 * Shows one activity, passed as JSON in the intent extra "jsonObject", and lets the logged-in user
 * sign up for it, cancel the sign-up, or follow it. onResume starts three lookups: the follow
 * record, an existing D_ActivityUser row for this user and activity, and the user's phone number
 * from UserTable. Their callbacks fill mFocusObject, mActivityUserObject and mUserPhoneNum. A
 * click on the sign-up image waits until both model lookups have finished, then picks one of three
 * confirm dialogs from those fields. The follow checkbox is sent to the server only in onDestroy,
 * by comparing its final state with the state found on load.
 */
package com.landalin.jntv.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.Model11;
import com.landalin.jntv.model.Model12;
import com.landalin.jntv.model.Model18AndQuery;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.task.ActivityFavorDeleteTask;
import com.landalin.jntv.task.CommonCallBack;
import com.landalin.jntv.task.FocusT;
import com.landalin.jntv.task.QueryActivityFavor;
import com.landalin.jntv.tool.ActivityTool;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.LoginUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySignUpDetail extends PlayStatusSuperActivity implements
		View.OnClickListener {
	/**
	 * Set to true once the follow query returns a record. onDestroy uses it to choose between
	 * adding and deleting a follow.
	 */
	private boolean INIT_FOCUS_STSTUS = false;

	private JSONObject mActivityObject;
	private ImageView mCoverView;
	private ImageView mSignupStatusView;
	private CheckBox mFocusCheckBox;
	private JSONObject mFocusObject;

	private LoginUser mLoginUser;
	/**
	 * A non-null value means the user is signed up. It is set by userSignedCallback or by the
	 * upload task, and cleared by deleteActivityUserCallback.
	 */
	private JSONObject mActivityUserObject;
	private String mUserPhoneNum;
	/**
	 * Kept as a field so that a second confirm while an upload is still running does not start
	 * another one.
	 */
	UploadActivitySignUpDetailMsgTask mSignUpActivityTask;
	Model18AndQuery queryActivityUserTask;
	Model12 queryUserMsgTask;

	Dialog deleteSignUpMsgDialog;
	Dialog signUpMsgDialog;
	Dialog bindPhoneMsgDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_sign_up_detail);

		findViewById(R.id.iv_back).setOnClickListener(this);
		ImageView playStatusView = (ImageView) findViewById(R.id.tv_broadcast);
		setPlayStatusView(playStatusView);
		((TextView) findViewById(R.id.tv_num1_title)).setText("活动详情页面");
		// The rest of onCreate and every callback read their activity fields from this parsed
		// object.
		String dataSource = getIntent().getStringExtra("jsonObject");
		try {
			mActivityObject = new JSONObject(dataSource);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		ImageView newView = (ImageView) findViewById(R.id.iv_new);
		mCoverView = (ImageView) findViewById(R.id.iv_cover);
		ImageView channelIcon = (ImageView) findViewById(R.id.civ_user_icon);
		TextView nameView = (TextView) findViewById(R.id.tv_name);
		ImageView hotView = (ImageView) findViewById(R.id.iv_hot);
		ImageView statusView = (ImageView) findViewById(R.id.iv_status);
		TextView dateView = (TextView) findViewById(R.id.tv_time);
		ActivityTool.setActivityOtherMsg(mActivityObject, mCoverView,
				channelIcon, nameView, dateView);

		// The Status value picks which small status, hot and new icons are shown.
		String flag = mActivityObject.optString("Status");
		ActivityTool.setActivitySmallIcon(flag, statusView, hotView, newView);

		TextView signUpTime = (TextView) findViewById(R.id.tv_signup_date);
		TextView matchTime = (TextView) findViewById(R.id.tv_match_date);
		// Each date range is shown as start, then the separator 至, then end, using the raw strings
		// from the JSON.
		signUpTime.setText(mActivityObject.optString("SignUpStartTime")
				+ " 至   " + mActivityObject.optString("SignUpEndTime"));
		matchTime.setText(mActivityObject.optString("StartTime") + " 至   "
				+ mActivityObject.optString("EndTime"));

		TextView activityDesc = (TextView) findViewById(R.id.tv_activity_description);
		activityDesc.setText(mActivityObject.optString("Brief"));

		mSignupStatusView = (ImageView) findViewById(R.id.iv_sign_up);
		findViewById(R.id.iv_sign_up).setOnClickListener(this);
		mFocusCheckBox = (CheckBox) findViewById(R.id.ckbx_focus);
		mFocusCheckBox.setOnClickListener(this);
		findViewById(R.id.tv_phone).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		findViewById(R.id.tv_comment).setOnClickListener(this);
		// Runs after setContentView because it changes the layout params of views that already
		// exist.
		initLayoutParams();
	}

	/**
	 * 按屏幕宽度计算并设置海报及信息区域的边距和高度
	 */
	public void initLayoutParams() {
		// Scales a 20-unit margin from a 640-unit design width, computed in float and then
		// truncated. For example, a 1080 px screen gives 1080*20/640 = 33.75, so 33.
		int mMarginWidth = (int) ((float) FileUtil.getScreenWidth(this) * (float) 20 / (float) 640);

		// Integer division truncates here as well. For example, 1080*280/640 = 472.5, so the
		// poster is 472 px tall.
		int mActivityHeight = FileUtil.getScreenWidth(this) * 280 / 640;

		// 活动海报
		ImageView posterView = (ImageView) findViewById(R.id.iv_cover);
		RelativeLayout.LayoutParams postParams = (RelativeLayout.LayoutParams) posterView.getLayoutParams();
		// Margins are set on the top and sides only, with no bottom margin.
		postParams.setMargins(mMarginWidth, mMarginWidth, mMarginWidth, 0);
		postParams.height = mActivityHeight;

		ImageView isNewView = (ImageView) findViewById(R.id.iv_new);
		RelativeLayout.LayoutParams newParams = (RelativeLayout.LayoutParams) isNewView.getLayoutParams();
		// Top margin is twice the side margin, and there are no right or bottom margins.
		newParams.setMargins(mMarginWidth, mMarginWidth * 2, 0, 0);

		LinearLayout msgLayout = (LinearLayout) findViewById(R.id.ll_msg_campaign);
		LinearLayout.LayoutParams msgParams = (android.widget.LinearLayout.LayoutParams) msgLayout.getLayoutParams();
		msgParams.setMargins(mMarginWidth, 0, mMarginWidth, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The user is re-read on every resume, so returning from the login or bind screens reruns
		// the lookups with the current account.
		mLoginUser = ((JNTVApplication) getApplication()).getLoginUser();
		// With no user id, nothing runs and both model task fields stay null, so a click on the
		// sign-up image does nothing.
		if (!TextUtils.isEmpty(mLoginUser.getUserId())) {
			QueryActivityFavor focus = new QueryActivityFavor(
					getApplicationContext());
			focus.setCallBack(new CommonCallBack() {
				@Override
				public void onGetCorrectResult(JSONObject focusObject) {
					// The box is ticked only on the first report, so a later resume does not
					// re-tick a box the user has since cleared.
					if (!INIT_FOCUS_STSTUS) {
						mFocusCheckBox.setChecked(true);
					}
					INIT_FOCUS_STSTUS = true;
					mFocusObject = focusObject;
				}
			});
			// Arguments are the user id and the activity's RowKey.
			focus.execute(mLoginUser.getUserId(), mActivityObject.optString("RowKey"));

			queryActivityUserTask = new Model18AndQuery(userSignedCallback);
			HashMap<String, String> conditionMap = new HashMap<String, String>();
			conditionMap.put("ActivityUserID", mLoginUser.getUserId());
			conditionMap.put("ActivityID", mActivityObject.optString("RowKey"));
			// The conditions match this user and this activity, so any returned row means the user
			// is already signed up.
			queryActivityUserTask.setData(conditionMap, "D_ActivityUser",
					"F_CRDATE", "1", 0, 1);
			queryActivityUserTask.execute();

			// Fetches the user's record by id; only its Phone field is kept, and it becomes the
			// contact info in the sign-up upload.
			queryUserMsgTask = new Model12(userMsgTask, "UserTable",
					mLoginUser.getUserId());
			queryUserMsgTask.execute();
		}
	}

	ModelCallback userMsgTask = new ModelCallback() {
		@Override
		public void onGetCorrectResult(Object object) {
			try {
				// The result is turned into a string before parsing, whatever type the model
				// returns.
				JSONObject userObject = new JSONObject("" + object);
				mUserPhoneNum = userObject.optString("Phone");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String failMsg) {

		}
	};

	ModelCallback userSignedCallback = new ModelCallback() {
		@Override
		public void onGetCorrectResult(Object object) {
			JSONArray userSignedArray = null;
			try {
				userSignedArray = new JSONObject("" + object)
						.optJSONArray("D_ActivityUser");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An empty or unparseable result leaves mActivityUserObject and the image unchanged.
			if (userSignedArray != null && userSignedArray.length() > 0) {
				mActivityUserObject = userSignedArray.optJSONObject(0);
				mSignupStatusView.setImageResource(R.drawable.selector_signed_up);
			}
		}

		@Override
		public void onFail(String failMsg) {
			mSignupStatusView.setImageResource(R.drawable.selector_sign_up);
		}
	};

	DialogInterface.OnClickListener userSureDeleteListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Deletes the sign-up row by its RowKey. This dialog is only offered while
			// mActivityUserObject is non-null.
			Model11 deleteActivityUserTask = new Model11(
					deleteActivityUserCallback, "D_ActivityUser",
					mActivityUserObject.optString("RowKey"));
			deleteActivityUserTask.execute();
		}
	};

	DialogInterface.OnClickListener userSureSignUpListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A new upload starts only when none exists or the previous one has reached
			// onPostExecute.
			if (mSignUpActivityTask == null
					|| mSignUpActivityTask.isTaskOver()) {
				mSignUpActivityTask = new UploadActivitySignUpDetailMsgTask();
				mSignUpActivityTask.execute();
			}
			dialog.dismiss();
		}
	};

	DialogInterface.OnClickListener userSureBindListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(ActivitySignUpDetail.this,BindAccountsActivity.class);
			// Passes a flag to the bind screen. The bind happens there, and onResume then reloads
			// the phone number.
			intent.putExtra("bind_for_activity", true);
			startActivity(intent);
		}
	};

	ModelCallback deleteActivityUserCallback = new ModelCallback() {
		@Override
		public void onGetCorrectResult(Object object) {
			// Clearing the row makes the next click offer sign-up again instead of cancel.
			mSignupStatusView.setImageResource(R.drawable.selector_sign_up);
			Toast.makeText(ActivitySignUpDetail.this, "取消报名成功~",
					Toast.LENGTH_LONG).show();
			mActivityUserObject = null;
		}

		@Override
		public void onFail(String failMsg) {
			// On failure, the image returns to the signed-up state.
			mSignupStatusView.setImageResource(R.drawable.selector_signed_up);
		}
	};

	@Override
	protected void onDestroy() {
		// The follow change is sent only if someone is logged in when the screen closes.
		if (LoginUtils.isSomeoneLogin(this)) {
			// Unfollowed on load but now checked adds a follow. Followed on load but now unchecked
			// deletes it by the record's RowKey. An unchanged state sends nothing.
			if (!INIT_FOCUS_STSTUS && mFocusCheckBox.isChecked()) {
				new FocusT(getApplicationContext()).execute(
						mLoginUser.getUserId(), mLoginUser.getUserName(),
						mActivityObject);
			} else if (INIT_FOCUS_STSTUS && !mFocusCheckBox.isChecked()
					&& mFocusObject != null) {
				new ActivityFavorDeleteTask().execute(mFocusObject
						.optString("RowKey"));
			}
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.onBackPressed();
			break;
		case R.id.iv_sign_up:
			// loginToDo runs first. The remaining checks require both lookups to be finished, so
			// the dialog choice uses loaded state rather than defaults.
			if (LoginUtils.loginToDo(this) && queryActivityUserTask != null
					&& queryActivityUserTask.isTaskOver()
					&& queryUserMsgTask != null && queryUserMsgTask.isTaskOver()) {
				// Not signed up: with a phone number, confirm the sign-up; without one, ask the
				// user to bind a phone first.
				if (mActivityUserObject == null) {
					if (!TextUtils.isEmpty(mUserPhoneNum)) {
						// Each dialog check returns early while the same dialog is showing, so
						// repeated taps do not stack dialogs.
						if (signUpMsgDialog != null
								&& signUpMsgDialog.isShowing())
							return;
						signUpMsgDialog = DialogUtil.oneDialog(this,
								userSureSignUpListener, "您确认报名参加本活动吗？",
								"确定");
						signUpMsgDialog.show();
					} else {
						if (bindPhoneMsgDialog != null
								&& bindPhoneMsgDialog.isShowing())
							return;
						bindPhoneMsgDialog = DialogUtil.oneDialog(this,
								userSureBindListener, "您的帐号还未绑定手机号，请先绑定手机号！", "确定");
						bindPhoneMsgDialog.show();
					}
				} else {
					if (deleteSignUpMsgDialog != null
							&& deleteSignUpMsgDialog.isShowing())
						return;
					deleteSignUpMsgDialog = DialogUtil.oneDialog(this,
							userSureDeleteListener, "您已报名，是否要取消报名本活动？", "确定");
					deleteSignUpMsgDialog.show();
				}
			}
			break;
		case R.id.tv_share:
			ActivityTool.share(this,
					FileUtil.drawableToBitmap(mCoverView.getDrawable()),
					mActivityObject);
			break;
		case R.id.tv_comment:
			ActivityTool.comment(this, mActivityObject);
			break;
		case R.id.tv_phone:
			ActivityTool.callPhone(this, mActivityObject);
			break;
		case R.id.ckbx_focus:
			// The click only calls loginToDo. The CheckBox toggles its own state, which onDestroy
			// then sends to the server.
			LoginUtils.loginToDo(getApplicationContext());
			break;
		default:
			break;
		}
	}

	/**
	 * Uploads a new D_ActivityUser row for the current user off the main thread, then updates the
	 * screen on the main thread.
	 */
	private class UploadActivitySignUpDetailMsgTask extends
			AsyncTask<Object, Object, JSONObject> {
		private boolean isTaskOver = false;

		@Override
		protected void onPreExecute() {
			isTaskOver = false;
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Object... params) {
			JSONObject object = null;
			try {
				JSONObject userJsonObject = new JSONObject();
				JSONObject iconJsonObject = new JSONObject();
				// The record combines user fields, the phone number and copies of activity fields,
				// wrapped under the table name as key.
				iconJsonObject.put("ActivityUserName", mLoginUser.getUserName()
						.toString().trim());
				iconJsonObject.put("ActivityUserContactInfo", mUserPhoneNum);
				iconJsonObject.put("ActivityUserID", mLoginUser.getUserId());
				iconJsonObject.put("ActivityUserIcon",
						mLoginUser.getUserPhoto());
				iconJsonObject.put("ActivityID",
						mActivityObject.optString("RowKey"));
				iconJsonObject.put("ActivityName",
						mActivityObject.optString("Name"));
				iconJsonObject.put("ActivityIcon",
						mActivityObject.optString("Icon"));
				iconJsonObject.put("ActivityCRUserName",
						mActivityObject.optString("F_CRUserName"));
				iconJsonObject.put("F_CRUserIcon",
						mActivityObject.optString("F_CRUserIcon"));
				iconJsonObject.put("Status",
						mActivityObject.optString("Status"));
				iconJsonObject.put("F_CRDATE",
						mActivityObject.optString("F_CRDATE"));
				userJsonObject.put("D_ActivityUser", iconJsonObject);
				// Any exception while building or sending leaves object null, which onPostExecute
				// reports as a failed sign-up.
				object = JNTV.insertOrUpdate(userJsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Marked finished before parsing, so a parse error still allows a later retry.
			isTaskOver = true;
			try {
				if (result == null) {
					Toast.makeText(ActivitySignUpDetail.this, "报名失败，请稍后重试~",
							Toast.LENGTH_SHORT).show();
				} else {
					// Expects ResponseObject.D_ActivityUser. If either key is missing,
					// getJSONObject throws and the catch below skips both toasts.
					JSONObject jsonObject = result.getJSONObject(
							"ResponseObject").getJSONObject("D_ActivityUser");
					if (jsonObject != null) {
						Toast.makeText(ActivitySignUpDetail.this, "报名成功！",
								Toast.LENGTH_SHORT).show();
						mActivityUserObject = jsonObject;
						mSignupStatusView
								.setImageResource(R.drawable.selector_signed_up);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Read by userSureSignUpListener to decide whether a new upload may start.
		 */
		public boolean isTaskOver() {
			return isTaskOver;
		}
	}

}
