/*
 * Changes the logged-in user's password after checking the entries on the device. onCreate takes
 * the user id from the application's login user. The reset button checks the three fields in a
 * fixed order and shows the first problem in tvWarn; when the network is up it stores the new
 * password and runs ResetPasswdT. That task shows a progress dialog, posts a JSON body in the form
 * field "json" through JNTV.sdoPost, then hides the dialog. On ErrorCode "0" it saves the new
 * password into the stored login user and goes back; otherwise it shows the server's ErrorString.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 *
 */
public class ResetPasswordActivity extends Activity implements View.OnClickListener {
	
	private final static String RESET_PASSWORD= "https://www.radio.example/RESTfulService/reset_pass";

	private TextView mTitle;
	private EditText etOldPassword;
	private EditText etNewPwd;
	private EditText etNewPwd2;
	private TextView tvWarn;
	private String mUserId;
	/**
	 * Progress dialog; it is null whenever none is showing, so showProgress creates at most one.
	 */
	private Dialog mLoginingDialog;
	/** 新设置的密码 */
	private String mNewPasswd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_password);
		mTitle = (TextView)findViewById(R.id.tv_num1_title);
		mTitle.setText("修改密码");
		findViewById(R.id.iv_back).setOnClickListener(this);
		etNewPwd = (EditText)findViewById(R.id.et_new_password);
		etNewPwd2 = (EditText)findViewById(R.id.et_new_password2);
		tvWarn = (TextView)findViewById(R.id.tv_warn);
		// Needs a logged-in user when the screen opens; the id may still be empty, which onClick
		// checks before sending.
		mUserId = ((JNTVApplication)getApplication()).getLoginUser().getUserId();
		etOldPassword = (EditText)findViewById(R.id.et_old_password);
		findViewById(R.id.btn_reset_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_reset_password:
			// All three entries are trimmed, so leading and trailing spaces never reach the checks
			// or the server.
			String originPassword = etOldPassword.getText().toString().trim();
			String newPassword = ((EditText)findViewById(R.id.et_new_password)).getText().toString().trim();
			String newPassword2 = ((EditText)findViewById(R.id.et_new_password2)).getText().toString().trim();
			
			// Both the old and the new password are checked for emptiness.
			if (TextUtils.isEmpty(originPassword) || TextUtils.isEmpty(newPassword)){
				tvWarn.setText("*密码不能为空");
				tvWarn.setVisibility(View.VISIBLE);
				return;
			}
			// A mismatch, an empty confirmation included, clears both new-password fields and
			// keeps the old one.
			if(!newPassword.equals(newPassword2)){
				tvWarn.setText("*两次输入的新密码不同，请重新输入");
				tvWarn.setVisibility(View.VISIBLE);
				etNewPwd.setText("");
				etNewPwd2.setText("");
				return;
			}
			
			// Compared after trimming, so " abc" and "abc" count as the same password.
			if(newPassword.equals(originPassword)){
				tvWarn.setText("*新密码和旧密码相同，请重新输入");
				tvWarn.setVisibility(View.VISIBLE);
				etNewPwd.setText("");
				etNewPwd2.setText("");
				return ;
			}
			
			if (TextUtils.isEmpty(mUserId)) {
				Toast.makeText(this, "修改密码失败", Toast.LENGTH_SHORT).show();
				return ;
			}
			
        	// Allows only ASCII digits, letters and underscore; the star would accept an empty
        	// string, but empty input was refused above. E.g. "ab_12" passes and "ab-12" fails.
        	Pattern p = Pattern.compile("([0-9]|[a-z]|[A-Z]|[_])*");
        	Matcher m = p.matcher(newPassword);
        	if(!m.matches()){
				tvWarn.setText("*密码不能包含特殊字符，必须是数字、字母、下划线的组合");
				tvWarn.setVisibility(View.VISIBLE);
				etNewPwd.setText("");
				etNewPwd2.setText("");
				return ;
        	}else{
    			// Hides an earlier warning once every check has passed.
    			tvWarn.setVisibility(View.GONE);
        	}
        	
        	if (HttpUtil.isNetworkConnected(this)) {
				// Kept for ResetPasswdT.onPostExecute, which saves it only after the server
				// reports success.
				mNewPasswd = newPassword;
				resetPassword(mUserId, originPassword, newPassword);
			}else {
				Toast.makeText(this, R.string.net_fail, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	private void resetPassword(String id, String oPwd, String nPwd) {
		// The body goes out as one form field named json holding UserId, OldPass and NewPass.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("UserId", id);
			jsonObj.put("OldPass", oPwd);
			jsonObj.put("NewPass", nPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("json", jsonObj.toString()));
		new ResetPasswdT().execute("https://www.radio.example/RadioFM/servlet/ModifyPwdService", params);
	}
	
	/**
	 * Creates and shows the dialog only if none exists, so repeated calls do not stack dialogs.
	 */
	public void showProgress(){
		if(mLoginingDialog == null){
			mLoginingDialog = DialogUtil.createDialog(this, "请稍候...");
			mLoginingDialog.show();
		}
	}
	
	/**
	 * Cancels only if still showing, then drops the reference so showProgress can build a fresh
	 * one.
	 */
	private void hideProgress(){
		if(mLoginingDialog != null){
			if(mLoginingDialog.isShowing()){
				mLoginingDialog.cancel();
			}
			mLoginingDialog = null;
		}
	}
	
	private void restFailure() {
		Toast.makeText(this, "修改密码失败!", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Posts through HttpUtil with a JsonHttpResponseHandler: ErrorCode "0" goes back without
	 * saving the password, another code shows ErrorString, and an HTTP failure calls restFailure.
	 */
	public void getHttp(String urlString, RequestParams params) {
		
		HttpUtil.post(urlString, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						restFailure();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						String error_code = response.optString("ErrorCode");
						if ("0".equals(error_code)) {
							Toast.makeText(ResetPasswordActivity.this, "修改密码成功！", Toast.LENGTH_LONG).show();
							onBackPressed();
						}else {
							//错误提示
							Toast.makeText(ResetPasswordActivity.this, response.optString("ErrorString"),Toast.LENGTH_SHORT).show();
						}
					}
				});

	}
	
	public void phoneLogin(String userName, String passWord) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("Phone", userName);
			jsonObj.put("UserPwd", passWord);
			jsonObj.put("AllInfo", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("json", jsonObj.toString()));
	}
	
	/**
	 * Runs the request off the UI thread; its arguments are the URL, then the name-value list,
	 * cast by position.
	 */
	private class ResetPasswdT extends AsyncTask<Object, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected JSONObject doInBackground(Object... params) {
			String url = (String)params[0];
			@SuppressWarnings("unchecked")
			List<NameValuePair> postParameters = (List<NameValuePair>)params[1];
			
			return JNTV.sdoPost(url, postParameters);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			hideProgress();
			// A null response shows the generic failure toast.
			if (result == null) {
				restFailure();
				return;
			}
			
			String error_code = result.optString("ErrorCode");
			if ("0".equals(error_code)) {
				Toast.makeText(ResetPasswordActivity.this, "修改密码成功！", Toast.LENGTH_LONG).show();
				// Updates the in-memory login user and writes it to the "login" preferences, so
				// the stored copy matches the new password.
				LoginUser user = ((JNTVApplication)getApplication()).getLoginUser();
				user.setPassword(mNewPasswd);
				LoginUser.saveToLocal(getSharedPreferences("login", 0),user);
				onBackPressed();
			}else {
				//错误提示
				Toast.makeText(ResetPasswordActivity.this, result.optString("ErrorString"),Toast.LENGTH_SHORT).show();
			}
		}
	}
}
