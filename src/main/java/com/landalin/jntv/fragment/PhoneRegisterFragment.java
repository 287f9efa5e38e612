/*
 * Registers a user by phone number inside RegisterActivity: it requests a verification code for
 * the entered number, validates the form, and posts the fields as one JSON parameter. getCode
 * starts SendPhoneCodeT, whose success handling starts a TimeCount on the code button. onClick
 * checks the form in a fixed order and calls phoneSignin, which starts RegisterT. Both tasks share
 * the single mRequestDialog field for their progress dialog, and the register button stays
 * disabled from the submit until RegisterT's afterAll. On success the phone number is handed back
 * to the calling activity as the login name.
 */
package com.landalin.jntv.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.activity.AboutActivity;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.RegisterActivity;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.TimeCount;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	手机号注册
 */
public class PhoneRegisterFragment extends Fragment implements View.OnClickListener{

	private EditText mUserName, mEmailOrPhone, mPassword, mRePassword;
	private Dialog mRequestDialog;
	private RegisterActivity mRegisterActivity;
	private CheckBox mCheck = null;
	private Button mRegister;
	private EditText mIdentifyCode;
	private Button mBtnCode;
	private TimeCount mTimeCount;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is any other activity; the reference is
		// needed later to start RegisterActivity's InitialUserT after a successful registration.
		mRegisterActivity = (RegisterActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_register_phone, null);
		mUserName = (EditText) view.findViewById(R.id.et_register_username);
		mEmailOrPhone = (EditText) view.findViewById(R.id.et_email_phone);
		mPassword = (EditText) view.findViewById(R.id.et_password);
		mRePassword = (EditText) view.findViewById(R.id.et_repassword);
		
		
		mRegister = (Button) view.findViewById(R.id.btn_register_phone);
		mRegister.setOnClickListener(this);
		mCheck = (CheckBox) view.findViewById(R.id.check);
		view.findViewById(R.id.check_content).setOnClickListener(this);
		
		// Built once here; onClick rebuilds it only when it is null, and each task's onPreExecute
		// replaces it with a new dialog.
		mRequestDialog = DialogUtil.createDialog(getActivity(), "正在提交注册信息，请稍后...");
		
		mBtnCode = (Button) view.findViewById(R.id.PhoneCode);
		mBtnCode.setOnClickListener(this);
		
		mIdentifyCode = (EditText) view.findViewById(R.id.et_identif_code);
		return view;
	}

	@Override
	public void onDestroy() {
		// mTimeCount exists only after a code was sent; cancelling it stops further updates to
		// mBtnCode once the fragment is destroyed.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		super.onDestroy();
	}

	/**
	 *	通过手机获取验证码
	 *
	 */
	public void getCode(String phone) {
		// There are three outcomes: empty text gets a warning, a number rejected by
		// FileUtil.isMobileNumber gets a different warning, and only a number that passes starts
		// SendPhoneCodeT with the application context.
		if (TextUtils.isEmpty(phone)) {
			String warnMsg = "请输入手机号";
			Dialog dialog = DialogUtil.infoAudioStatusDialog(getActivity(), "注意", warnMsg);
			dialog.show();	
		} else if (FileUtil.isMobileNumber(phone)) {
			new SendPhoneCodeT(JNTVApplication.getAppContext()).execute(phone);
		}else{
			String warnMsg = "请输入正确的手机号!";
			Dialog dialog = DialogUtil.infoAudioStatusDialog(getActivity(), "注意", warnMsg);
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//获取验证码
		case R.id.PhoneCode:
			// As on the register path, this text is trimmed before isMobileNumber sees it.
			String username = mEmailOrPhone.getText().toString().trim();
			getCode(username);
			break;

		case R.id.btn_register_phone:
			String email_phone = mEmailOrPhone.getText().toString().trim();
			String userName = mUserName.getText().toString().trim();
			try {
				// Length is counted in GBK bytes, where a Chinese character takes two bytes and an
				// ASCII one takes one: ten Chinese characters give 20 bytes and pass unchanged,
				// eleven give 22 and go through FileUtil.idgui with limit 20. If the GBK encoding
				// fails, the exception is printed and the name is kept as typed.
				if(userName.getBytes("gbk").length > 20){
					userName = FileUtil.idgui(userName, 20);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String password = mPassword.getText().toString().trim();
			String rePassword = mRePassword.getText().toString().trim();
			
			//如果没有勾选
			if(mCheck.isChecked() == false)	{
				String warnMsg = "请先同意注册协议";
				Dialog dialog = DialogUtil.infoAudioStatusDialog(getActivity(),"注意", warnMsg);
				dialog.show();
			}

			else if (TextUtils.isEmpty(userName))
			{
					String warnMsg = "用户名不能为空";
					Dialog dialog = DialogUtil.infoAudioStatusDialog(getActivity(),"注意", warnMsg);
					dialog.show();
					try {
						if(userName.getBytes("gbk").length > 20){
							userName = FileUtil.idgui(userName, 20);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
			}
			else if (TextUtils.isEmpty(email_phone))
			{
					String warnMsg = "手机号码不能为空";
					Dialog dialog = DialogUtil.infoAudioStatusDialog(getActivity(),"注意", warnMsg);
					dialog.show();
			}
										
			else if (!FileUtil.isMobileNumber(email_phone))
			{
				String warnMsg = "请输入正确的手机号码地址!";
				Dialog dialog = DialogUtil.infoAudioStatusDialog(getActivity(),"注意", warnMsg);
				dialog.show();
			}
				
			else if (TextUtils.isEmpty(password))
			{
				String warnMsg = "密码不能为空";
				Dialog dialog = DialogUtil.infoAudioStatusDialog(getActivity(),"注意", warnMsg);
				dialog.show();
			}

			else if (rePassword.isEmpty())
			{
				String warnMsg = "确认密码不能为空";
				Dialog dialog = DialogUtil.infoAudioStatusDialog(getActivity(),"注意", warnMsg);
				dialog.show();
			}
			
			else if (!password.equals(rePassword))
			{
				String warnMsg = "两次输入的密码不一致";
				Dialog dialog = DialogUtil.infoAudioStatusDialog(getActivity(),"注意", warnMsg);
				dialog.show();
			}
			else		
			{		
				//获得输入的验证码
				String identifyCode = mIdentifyCode.getText().toString().trim();
				//防止多次重复点击
				boolean buttonClick = mRegister.isEnabled();
				if (buttonClick) {
					mRegister.setEnabled(false);
					phoneSignin(email_phone, password, identifyCode, userName);
				}
				
				if(mRequestDialog == null) {
					mRequestDialog = DialogUtil.createDialog(getActivity(), "正在提交注册信息，请稍后...");
				}
				mRequestDialog.show();
			}
			
		break;
		
		case R.id.check_content:
			   Intent intent = new Intent(getActivity(), AboutActivity.class);
			   startActivity(intent);
		}
	}

	public void phoneSignin(String phone, String passwordPhone,String isSure,String PhoneUserName)
	{
		// A failed put is only printed, so the request is still sent with whatever keys were added
		// before the failure.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("Phone", phone);
			jsonObj.put("UserPwd", passwordPhone);
			jsonObj.put("Code", isSure);
			jsonObj.put("UserName", PhoneUserName);
			jsonObj.put("AppId", "YOUR_APP_ID");
			jsonObj.put("FROM", "ANDROID");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The whole JSON body travels as a single form field named json.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasicNameValuePair basicValue = new BasicNameValuePair("json", jsonObj.toString());
		params.add(basicValue);
		// doRequest reads the four execute arguments back by position: URL, parameter list, phone,
		// password. Changing their order breaks the casts there.
		new RegisterT(getActivity()).execute("https://www.fm-service.example/api/servlet/PhoneRegisterService", params, phone, passwordPhone);
	}
		
	/**
	 * 判断注册是否成功	
	 *
	 */
	private class RegisterT extends AsyncT {
		/**
		 * Set from the execute arguments in doRequest; the phone number held in mLoginString
		 * becomes the user name passed back on success.
		 */
		private String mLoginString;
		private String mPassword;
		
		public RegisterT(Context context) {
			super(context);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces whatever dialog mRequestDialog held, so afterAll cancels this one.
			mRequestDialog = DialogUtil.createDialog(getActivity(), "正在提交注册信息，请稍后...");
			mRequestDialog.show();
		}
		
		@Override
		public JSONObject doRequest(Object... params) {
			String url = (String) params[0];
			@SuppressWarnings("unchecked")
			List<NameValuePair> postParameters = (List<NameValuePair>) params[1];
			mLoginString = (String) params[2];
			mPassword = (String) params[3];
			return JNTV.sdoPost(url, postParameters);
		}

		@Override
		public Object parseResultJSON(JSONObject object) {
			String errorCode = object.optString("ErrorCode");
			// ErrorCode "0" means success: the UserId under ResponseObject is passed to
			// InitialUserT, then the activity is left with the phone number as its result. Any
			// other code shows the server's ErrorString text.
			if("0".equals(errorCode)) {
				String warnMsg = "手机注册成功!";
				Dialog dialog = DialogUtil.infoAudioStatusDialog(getActivity(),"注意",warnMsg);
				dialog.show();
				mRegisterActivity.new InitialUserT(JNTVApplication.getAppContext()).execute(object.optJSONObject("ResponseObject").optString("UserId"));
				//userId,注册成功,跳到登录
				gotoLoginActivity(mLoginString);
			}
			else {
				String warnMsg = object.optString("ErrorString");
				Dialog dialog = DialogUtil.infoAudioStatusDialog(getActivity(),"注意",warnMsg);
				dialog.show();
			}
			// Returns null and handleParsedResult does nothing with it; all result handling
			// happens above.
			return null;
		}

		@Override
		public void handleParsedResult(Object result) {
			
		}

		@Override
		public String getErrorMessage() {
			return "注册失败";
		}

		@Override
		public void failed(String errorMsg) {
			Dialog dialog = DialogUtil.infoAudioStatusDialog(getActivity(),"注意",errorMsg);
			dialog.show();
		}

		@Override
		public void afterAll() {
			// Re-enabling mRegister here is what lets the user submit again after a failed
			// attempt.
			if(mRequestDialog != null && mRequestDialog.isShowing())
				mRequestDialog.cancel();
			mRegister.setEnabled(true);
		}
	}

	
	/**
	 * Stores the phone number as the username extra with RESULT_OK on the host activity, then
	 * calls its onBackPressed; the result has to be set before that call for the caller to receive
	 * it.
	 */
	private void gotoLoginActivity(String emailOrPhone) {
		Intent data = new Intent();
		data.putExtra("username", emailOrPhone);
        getActivity().setResult(getActivity().RESULT_OK, data);
		
        getActivity().onBackPressed();
	}	
	
	// 获取验证码
	private class SendPhoneCodeT extends AsyncT
	{

		public SendPhoneCodeT(Context context) {
			super(context);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Like RegisterT, this overwrites the shared mRequestDialog field, and afterAll
			// cancels whichever dialog it holds.
			mRequestDialog = DialogUtil.createDialog(getActivity(), "正在发送验证码，请稍后...");
			mRequestDialog.show();
		}

		
		@Override
		public JSONObject doRequest(Object... params) {
			// params[0] is the phone number that getCode passed to execute.
			return JNTV.sendPhoneCode((String) params[0]);
		}

		@Override
		public void handleParsedResult(Object result) {
			
		}

		@Override
		public Object parseResultJSON(JSONObject object) {
			
			// AsyncT calls this only for ErrorCode "0"; it shows the ErrorString of any other
			// code itself.
			String warnMsg = "验证码已发送至您的手机，请注意查收";
			Dialog dialog = DialogUtil.infoAudioStatusDialog(getActivity(),"注意",warnMsg);
			dialog.show();
			// optString gives an empty string when TimeOut is absent, and that case falls back to
			// 90.
			String timeOut = object.optJSONObject("ResponseObject").optString("TimeOut");
			if(TextUtils.isEmpty(timeOut)) {
				timeOut = "90";
			}
			int timeOutInt = Integer.parseInt(timeOut);
			// The timeout is multiplied by 1000 and paired with a 1000 ms step: 90 gives 90000 and
			// 60 gives 60000. mTimeCount is kept so onDestroy can cancel it.
			mTimeCount = new TimeCount(timeOutInt*1000, 1000L, mBtnCode, "重新发送", "再次获取验证码");
			mTimeCount.start();
			return null;
		}

		@Override
		public String getErrorMessage() {
			return "发送手机验证码失败";
		}
		
		@Override
		public void afterAll() {
			// Only the progress dialog is closed here; mBtnCode is not touched.
			if(mRequestDialog != null && mRequestDialog.isShowing())
				mRequestDialog.cancel();
		}
	}
}
