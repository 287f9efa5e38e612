/*
 * Binds the login user's account to a phone number passed in by the previous screen, using two
 * network steps that run off the UI thread. Clicking PhoneCode runs SendPhoneCodeT, which asks the
 * server to send a code and then starts a TimeCount on the code button for the validity period the
 * server returns. Clicking next checks the fields and runs PhoneBindTask with user id, phone, code
 * and password; on ErrorCode "0" the success dialog's listener sets RESULT_OK and finishes. Each
 * task's isTaskOver flag turns away a second request of the same kind while one is running, and
 * both tasks show and dismiss the same ProgressDialog.
 */
package com.landalin.jntv.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.TimeCount;

import droid.juning.li.tools.activity.NoTitleActivity;

import org.json.JSONObject;

public class InputAuthActivity extends NoTitleActivity implements
		OnClickListener {
	
	private String mPhoneNumber;
	
	private EditText mAuthCode;
	
	private EditText mPasswordView; // 密码
	private EditText mConfirmPasswordView; // 确认密码
	/**
	 * True when the caller passed only_third_login; it shows the two password rows and makes an
	 * empty password block the next step.
	 */
	private boolean showSetPasswordLayout = false;

	private Button mButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_input_auth);
		mUserId = ((JNTVApplication) getApplication()).getLoginUser()
				.getUserId();
		
		mPhoneNumber = getIntent().getStringExtra("phone_number");
		showSetPasswordLayout = getIntent().getBooleanExtra("only_third_login", false);
		
		mSetpasswordLayout = (LinearLayout) findViewById(R.id.ll_set_password);
		mConfirmpasswordLayout = (LinearLayout) findViewById(R.id.ll_confirm_password);
		if (showSetPasswordLayout) {
			mSetpasswordLayout.setVisibility(View.VISIBLE);
			mConfirmpasswordLayout.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE hides the rows but keeps their space in the layout.
			mSetpasswordLayout.setVisibility(View.INVISIBLE);
			mConfirmpasswordLayout.setVisibility(View.INVISIBLE);
		}
		
		mPasswordView = (EditText) findViewById(R.id.et_password);
		mConfirmPasswordView = (EditText) findViewById(R.id.et_confirm_password);
		
		mBtnCode = (Button) findViewById(R.id.PhoneCode);
		findViewById(R.id.PhoneCode).setOnClickListener(this);
		
		mSentSuccessInfo = (TextView) findViewById(R.id.tv_sent_info);
		mSentSuccessInfo.setText(String.format(
				"验证码短信已发送到%s上，请输入短信中的验证码数字!", 
				mPhoneNumber));
		// Stays hidden until parseResultJSON runs after a code request.
		mSentSuccessInfo.setVisibility(View.INVISIBLE);
		
		mAuthCode = (EditText) findViewById(R.id.et_auth);

		mButton = (Button) findViewById(R.id.btn_next);
		mButton.setOnClickListener(this);
		this.findViewById(R.id.iv_back).setOnClickListener(this);
		
		String title = "绑定手机号";
		TextView titleTextView = (TextView) findViewById(R.id.tv_num1_title);
		titleTextView.setText(title);
		
		// A single cancelable progress dialog shared by both tasks.
		mProgress = new ProgressDialog(this);
		mProgress.setCancelable(true);
	}

	@Override
	protected void onDestroy() {
		if (mTimeCount != null) {
			// Cancels the countdown started in parseResultJSON; it is null if no code was ever
			// requested.
			mTimeCount.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.onBackPressed();
			break;
		case R.id.PhoneCode: {
			// A null task means none has been started; a task whose afterAll has not yet run still
			// counts as running.
			if (mSendPhoneCodeTask != null
					&& !mSendPhoneCodeTask.isTaskOver()) {
				Toast.makeText(this, "请等待当前任务完成~", Toast.LENGTH_LONG)
						.show();
				break;
			}

			mSendPhoneCodeTask = new SendPhoneCodeT(this);
			mSendPhoneCodeTask.execute(mPhoneNumber);
			break;
		}
		case R.id.btn_next:
			// Checks run in order: empty password (when the password rows show), mismatched confirmation, empty code, then a
			// bind already running; the first failure stops the click.
			if (showSetPasswordLayout && TextUtils.isEmpty(mPasswordView.getText().toString().trim())) {
				Toast.makeText(this, "密码不能为空，请输入密码~", Toast.LENGTH_LONG)
						.show();
				break;
			}
			// Also runs when the password rows are hidden; the user cannot type into them then, so
			// both fields stay empty and compare equal.
			if (!mPasswordView.getText().toString().trim()
					.equals(mConfirmPasswordView.getText().toString().trim())) {
				Toast.makeText(this, "两次密码输入不一致，请重新输入~", Toast.LENGTH_LONG)
						.show();
				break;
			}
			if (TextUtils.isEmpty(mAuthCode.getText().toString()
					.trim())) {
				Toast.makeText(this, "请输入手机验证码~", Toast.LENGTH_LONG)
						.show();
				break;
			}
			if (mBindTask != null && !mBindTask.isTaskOver()) {
				Toast.makeText(this, "任务执行中，请耐性等待一下~", Toast.LENGTH_LONG)
						.show();
				break;
			}
			mBindTask = new PhoneBindTask();
			mBindTask.execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Attached to the success dialog. RESULT_OK is what InputPhoneActivity waits for under request
	 * code 100 so that it closes as well.
	 */
	OnClickListener mFinishListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {

			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	private LinearLayout mSetpasswordLayout;
	private LinearLayout mConfirmpasswordLayout;
	private Button mBtnCode;
	private SendPhoneCodeT mSendPhoneCodeTask;
	private TextView mSentSuccessInfo;
	private String mUserId;
	private ProgressDialog mProgress;
	private PhoneBindTask mBindTask;
	private TimeCount mTimeCount;

	private class SendPhoneCodeT extends AsyncT {

		/**
		 * Set true only in afterAll, and reset in the constructor, so a new task counts as running
		 * until it ends.
		 */
		boolean isTaskOver = false;
		
		public SendPhoneCodeT(Context context) {
			super(context);
			isTaskOver = false;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.show();
		}
		
		@Override
		public JSONObject doRequest(Object... params) {
			// params[0] is the phone number passed to execute in onClick.
			return JNTV.sendPhoneCode((String)params[0]);
		}

		@Override
		public void handleParsedResult(Object r) {

		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			Toast.makeText(InputAuthActivity.this, "验证码已发送至您的手机，请注意查收",
					Toast.LENGTH_SHORT).show();

			mSentSuccessInfo.setVisibility(View.VISIBLE);
			String validTime = r.optJSONObject("ResponseObject").optString(
					"TimeOut");
			
			// 默认有效期 90 秒
			if (android.text.TextUtils.isEmpty(validTime)) {
				validTime = "90";
			}
			int validateInSecond =  Integer.parseInt(validTime);
			// Example: TimeOut "60" gives 60000 ms with a 1000 ms step; a missing TimeOut falls
			// back to 90 and gives 90000 ms. The two strings are passed along for the button's
			// texts.
			mTimeCount = new TimeCount(validateInSecond*1000, 1000, mBtnCode, "重新发送",
					"再次获取验证码");
			mTimeCount.start();
			return null;
		}

		@Override
		public String getErrorMessage() {
			return "发送手机验证码失败";
		}
		
		@Override
		public void afterAll() {
			mProgress.dismiss();
			isTaskOver = true;
		}
		
		public boolean isTaskOver() {
			return isTaskOver;
		}
	};

	private class PhoneBindTask extends AsyncTask<Object, Void, Object> {

		/**
		 * Reset in onPreExecute and set at the end of onPostExecute after the result is handled,
		 * so a null result also ends the task.
		 */
		private boolean isTaskOver = false;
		
		public boolean isTaskOver() {
			return isTaskOver;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			mProgress.show();
			isTaskOver = false;
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			return JNTV.phoneBind(mUserId, mPhoneNumber, mAuthCode
					.getText().toString().trim(), mPasswordView.getText()
					.toString().trim());
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result means the bind call returned nothing. Only a toast is shown, and the
			// activity stays open for another try.
			if (result == null) {
				mProgress.dismiss();
				Toast.makeText(InputAuthActivity.this, "服务器错误，请稍后再试~", Toast.LENGTH_LONG)
						.show();
			} else {
				Dialog dialog = null;

				mProgress.dismiss();

				JSONObject jsonObject = (JSONObject) result;
				
				String errorCode = jsonObject.optString("ErrorCode");
				
				// Only "0" and "-1" open a dialog; for any other code the progress dialog closes
				// and nothing else is shown.
				if (errorCode.equals("0")) {
					dialog = DialogUtil.infoAudioStatusDialog(
							InputAuthActivity.this, "注意", "手机绑定成功！",
							mFinishListener);
					dialog.show();
				} else if (errorCode.equals("-1")) {
					// On "-1" the server's ErrorString appears in a dialog with no finish
					// listener, so the user stays on this screen to retry.
					String errorMessageString = jsonObject.optString("ErrorString");
					dialog = DialogUtil.infoAudioStatusDialog(
							InputAuthActivity.this, "注意", errorMessageString);
					dialog.show();
				}
			}
			
			isTaskOver = true;
		}
	}
}
