/*
 * Runs the email sign-up screen: it collects a username, an email, a password typed twice and a
 * ticked agreement box, then registers the account on a server. onClick checks the inputs in a
 * fixed order, and the first failure shows a warning dialog and sends nothing. Once all checks
 * pass, the register button is disabled and emailSignin packs the fields into JSON and starts
 * RegisterT in the background. On ErrorCode "0", the host activity's InitialUserT is started with
 * the returned UserId and the email is handed back to the calling activity. The enabled state of
 * mRegister and the shared mRequestDialog carry the in-flight state between these steps until
 * afterAll restores them.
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
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.landalin.jntv.activity.AboutActivity;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.RegisterActivity;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱注册
 */
public class EmailRegisterFragment extends Fragment implements View.OnClickListener {

	private RegisterActivity mRegisterActivity;// 注册activity
	private EditText mUserName;// 用户名
	private EditText mEmailOrPhone;// 邮箱
	private EditText mPassword;// 密码
	private EditText mRePassword;// 确认密码
	private Button mRegister;// 注册按钮
	private CheckBox mCheck = null;// 点击阅读注册协议
	private Dialog mRequestDialog;// 注册对话框

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not a RegisterActivity; the reference
		// is kept so a success reply can create its inner InitialUserT task.
		this.mRegisterActivity = (RegisterActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_register_email, container,
				false);
		// 用户名
		mUserName = (EditText) view.findViewById(R.id.et_register_username);
		// 邮箱
		mEmailOrPhone = (EditText) view.findViewById(R.id.et_email_phone);
		// 密码
		mPassword = (EditText) view.findViewById(R.id.et_password);
		mRePassword = (EditText) view.findViewById(R.id.et_repassword);

		mRegister = (Button) view.findViewById(R.id.btn_register_phone);
		mRegister.setOnClickListener(this);
		// 协议选择
		mCheck = (CheckBox) view.findViewById(R.id.check);
		view.findViewById(R.id.check_content).setOnClickListener(this);
		// 注册对话框
		mRequestDialog = DialogUtil.createDialog(getActivity(), "正在提交注册信息，请稍后...");
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_content:
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_register_phone:
			String email_phone = mEmailOrPhone.getText().toString().trim();
			String username = mUserName.getText().toString().trim();

			try {
				// 限定最大字数为20个字符
				if (username.getBytes("gbk").length > 20) {
					username = FileUtil.idgui(username, 20);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			String password = mPassword.getText().toString().trim();
			String repassword = mRePassword.getText().toString().trim();

			// 勾选阅读
			if (!mCheck.isChecked()) {
				String warnMsg = "请先同意注册协议";
				Dialog dialog = DialogUtil.infoAudioStatusDialog(
						getActivity(), "注意", warnMsg);
				dialog.show();
				break;
			}
			if (TextUtils.isEmpty(username)) {
				String warnMsg = "用户名不能为空";
				Dialog dialog = DialogUtil.infoAudioStatusDialog(
						getActivity(), "注意", warnMsg);
				dialog.show();
				try {
					if (username.getBytes("gbk").length > 20)
						username = FileUtil.idgui(username, 20);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			if (TextUtils.isEmpty(email_phone)) {
				String warnMsg = "邮箱不能为空";
				Dialog dialog = DialogUtil.infoAudioStatusDialog(
						getActivity(), "注意", warnMsg);
				dialog.show();
				break;
			}
			if (FileUtil.isEmailAddress(email_phone) == false) {
				String warnMsg = "请输入正确的邮箱地址!";
				Dialog dialog = DialogUtil.infoAudioStatusDialog(
						getActivity(), "注意", warnMsg);
				dialog.show();
				break;
			}

			if (TextUtils.isEmpty(password)) {
				String warnMsg = "密码不能为空";
				Dialog dialog = DialogUtil.infoAudioStatusDialog(
						getActivity(), "注意", warnMsg);
				dialog.show();
				break;
			}
			if (TextUtils.isEmpty(repassword)) {
				String warnMsg = "确认密码不能为空";
				Dialog dialog = DialogUtil.infoAudioStatusDialog(
						getActivity(), "注意", warnMsg);
				dialog.show();
				break;
			}
			if (!password.equals(repassword)) {
				String warnMsg = "两次输入的密码不一致";
				Dialog dialog = DialogUtil.infoAudioStatusDialog(
						getActivity(), "注意", warnMsg);
				dialog.show();
				break;
			}
			// The button's enabled flag guards against double submission. A request starts only
			// while the button is enabled, and it stays disabled until afterAll or a getHttp
			// callback turns it back on.
			boolean registerButtonIsEnabled = mRegister.isEnabled();
			if (registerButtonIsEnabled) {
				mRegister.setEnabled(false);
				emailSignin(email_phone, password, username);

			}
			if (mRequestDialog == null) {
				mRequestDialog = DialogUtil.createDialog(getActivity(),
						"正在提交注册信息，请稍后...");
			}
			mRequestDialog.show();

			break;
		default:
			break;
		}

	}

	/**
	 * 邮箱注册
	 * 
	 * @param loginString
	 *            邮箱型用户名
	 * @param passwordPhone
	 *            密码
	 * @param userName
	 */

	public void emailSignin(String loginString, String passwordPhone,
			String userName) {
		// The server reads these keys by name; the whole object is then sent as one form field
		// named "json".
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("Email", loginString);
			jsonObj.put("UserPwd", passwordPhone);
			jsonObj.put("AppId", "YOUR_APP_ID");
			jsonObj.put("NeedConfirm", "1");
			jsonObj.put("UserName", userName);
			jsonObj.put("FROM", "ANDROID");

		} catch (JSONException e) {
			e.printStackTrace();
			mRegister.setEnabled(true);
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("json", jsonObj.toString()));
		// doRequest reads these arguments by position (URL, parameter list, email, password), so
		// their order must not change.
		new RegisterT(getActivity()).execute(
				"https://www.register.example/app/servlet/EmailRegisterService",
				params, loginString, passwordPhone);
	}

	private void regFailure() {
		String warnMsg = "注册失败，请稍后再试~";
		Dialog dialog = DialogUtil.infoAudioStatusDialog(getActivity(),
				"注意", warnMsg);
		dialog.show();
	}

	/**
	 * 注册
	 * 
	 * @param url
	 * @param params
	 * @param loginString
	 * @param passwordPhone
	 */
	public void getHttp(String url, RequestParams params,
			final String loginString, final String passwordPhone) {
		// This handles the reply the same way RegisterT.parseResultJSON does, but over HttpUtil.
		// Both callbacks re-enable the button and close the progress dialog before showing the
		// result.
		HttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				mRegister.setEnabled(true);
				if (mRequestDialog != null && mRequestDialog.isShowing()) {
					mRequestDialog.cancel();
				}
				String errorCode = response.optString("ErrorCode");
				if ("0".equals(errorCode)) {
					String warnMsg = "邮箱注册成功，请去邮箱激活!";
					Dialog dialog = DialogUtil.infoAudioStatusDialog(
							getActivity(), "注意", warnMsg);
					dialog.show();
					mRegisterActivity.new InitialUserT(
							JNTVApplication.getAppContext()).execute(response
							.optJSONObject("ResponseObject")
							.optString("UserId"));
					gotoLoginActivity(loginString);
				} else {
					String warnMsg = response.optString("ErrorString");
					Dialog dialog = DialogUtil.infoAudioStatusDialog(
							getActivity(), "注意", warnMsg);
					dialog.show();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				mRegister.setEnabled(true);
				if (mRequestDialog != null && mRequestDialog.isShowing()) {
					mRequestDialog.cancel();
				}
				regFailure();
			}
		});
	}

	private void gotoLoginActivity(String loginString) {
		Intent data = new Intent();
		data.putExtra("username", loginString);
		// -1 equals Activity.RESULT_OK. The caller receives the email under the "username" key,
		// and onBackPressed then leaves this screen.
		getActivity().setResult(-1, data);
		getActivity().onBackPressed();
	}

	/**
	 * 注册
	 */
	private class RegisterT extends AsyncT {
		/**
		 * These are set in doRequest on the background thread and read back in parseResultJSON, so
		 * the success path knows which email to return.
		 */
		private String mLoginString;
		private String mPassword;

		public RegisterT(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The new dialog is stored in the shared field, so afterAll cancels the one shown
			// here.
			mRequestDialog = DialogUtil.createDialog(getActivity(),
					"正在提交注册信息，请稍后...");
			mRequestDialog.show();
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String url = (String) params[0];
			@SuppressWarnings("unchecked")
			List<NameValuePair> postParams = (List<NameValuePair>) params[1];
			mLoginString = (String) params[2];
			mPassword = (String) params[3];
			// The posted list holds only the "json" pair built in emailSignin; JNTV.sdoPost
			// returns the server's JSON reply.
			return JNTV.sdoPost(url, postParams);
		}

		@Override
		public Object parseResultJSON(JSONObject resultJSON) {
			// ErrorCode "0" means success; any other code shows the server's ErrorString as the
			// warning text.
			String errorCode = resultJSON.optString("ErrorCode");
			if ("0".equals(errorCode)) {
				String warnMsg = "邮箱注册成功，请去邮箱激活!";
				Dialog dialog = DialogUtil.infoAudioStatusDialog(getActivity(),
						"注意", warnMsg);
				dialog.show();
				mRegisterActivity.new InitialUserT(JNTVApplication
						.getAppContext())
						.execute(resultJSON.optJSONObject("ResponseObject")
								.optString("UserId"));
				gotoLoginActivity(mLoginString);
			} else {
				String warnMsg = resultJSON.optString("ErrorString");
				Dialog dialog = DialogUtil.infoAudioStatusDialog(getActivity(),
						"注意", warnMsg);
				dialog.show();
			}
			// All result handling happens above, which is why handleParsedResult has an empty
			// body.
			return null;
		}

		@Override
		public void handleParsedResult(Object parsedResult) {
		}

		@Override
		public String getErrorMessage() {
			return "注册失败";
		}

		@Override
		public void failed(String errMessage) {
			// The message shown here comes from the caller and may be the "注册失败" text from
			// getErrorMessage.
			Dialog dialog = DialogUtil.infoAudioStatusDialog(getActivity(),
					"注意", errMessage);
			dialog.show();
		}

		@Override
		public void afterAll() {
			// The isShowing check avoids cancelling a dialog that is already closed; re-enabling
			// the button then allows a new attempt.
			if (mRequestDialog != null && mRequestDialog.isShowing()) {
				mRequestDialog.cancel();
			}
			mRegister.setEnabled(true);
		}

	}
}
