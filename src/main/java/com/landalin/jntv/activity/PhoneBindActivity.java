/*
 * Binds a phone number to the logged-in user in two steps. The code button calls getCode, which
 * runs SendPhoneCodeT. On a response, that task announces the code, reads the server's TimeOut in
 * seconds and starts a TimeCount countdown on the button. The submit button runs PhoneBindTask
 * with the user id, number and code, which closes the screen on success or shows an error. Both
 * tasks share one progress dialog, and onDestroy cancels any running countdown.
 */
package com.landalin.jntv.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.TimeCount;

import droid.juning.li.tools.activity.NoTitleActivity;

import org.json.JSONObject;

public class PhoneBindActivity extends NoTitleActivity implements View.OnClickListener {
	
    private EditText mPhoneNumber;
    private EditText mAuthCode;
    private Button mBtnCode;
    private Button mSubmitButton;
    /**
     * Shared by both tasks: shown in their onPreExecute and dismissed when each finishes.
     */
    private ProgressDialog mProgress;
    private String mUserId;
    /**
     * Created each time a code is sent, and kept so onDestroy can cancel it.
     */
    private TimeCount mTimeCount;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_bind);
		
		// Requires a logged-in user; the id is read once and used for every bind request.
		mUserId = ((JNTVApplication) getApplication()).getLoginUser().getUserId();
		
		mPhoneNumber = (EditText) findViewById(R.id.et_phone);
		mBtnCode = (Button)findViewById(R.id.PhoneCode);
		mBtnCode.setOnClickListener(this);
		
		mAuthCode = (EditText) findViewById(R.id.et_auth_code);
		
		mSubmitButton = (Button) findViewById(R.id.btn_submit);
		mSubmitButton.setOnClickListener(this);
		
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		String title = "绑定手机号";
		String submitTextString = "绑定";
		
		TextView titleTextView = (TextView) findViewById(R.id.tv_num1_title);
		titleTextView.setText(title);
		
		mSubmitButton.setText(submitTextString);
		mProgress = new ProgressDialog(this);
		mProgress.setCancelable(true);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the countdown so it stops updating mBtnCode after the activity is gone.
		if (mTimeCount != null) {
			mTimeCount.cancel();
			mTimeCount = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
		case R.id.PhoneCode:
			//发送验证码
			getCode(mPhoneNumber.getText().toString());
			break;
        case R.id.btn_submit:
            // Empty number or code fields are sent as empty strings; nothing is checked before the
            // request.
            new PhoneBindTask().execute(mUserId, mPhoneNumber.getText().toString(),
            		                    mAuthCode.getText().toString());
            break;
        case R.id.btn_cancel:
            onBackPressed();
            break;
		}
	}
	
	//发送验证码
	public void getCode(String mobile) {
		// An empty number shows a prompt and sends nothing.
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else {
			new SendPhoneCodeT(this).execute(mobile);
		}
	}
	   
	private class PhoneBindTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.show();
        }

        @Override
        protected Object doInBackground(Object... args) {
            String userId = String.valueOf(args[0]);
            String mobile = String.valueOf(args[1]);
            String code = String.valueOf(args[2]);
            
            return JNTV.phoneBind(userId, mobile, code, null);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            mProgress.dismiss();
            JSONObject jsonObject = (JSONObject) result;
            // optString gives an empty string for a missing ErrorCode, which matches neither
            // branch, so no message appears.
            String errorCode = jsonObject.optString("ErrorCode");
            
            if (errorCode.equals("0")) {
                Toast.makeText(PhoneBindActivity.this, "手机号绑定成功！", Toast.LENGTH_SHORT).show();
                finish();
            } else if (errorCode.equals("-1")) {
            	String errorMessageString = jsonObject.optString("ErrorString");
            	// Only two known server messages are shown as they are; any other text is replaced
            	// by a generic failure message.
            	if (!(errorMessageString.equals("手机已绑定") || errorMessageString.equals("验证码超时"))) {
            		errorMessageString = "手机绑定失败，请稍候再试！";
            	}
            	
                 Toast.makeText(PhoneBindActivity.this, errorMessageString, Toast.LENGTH_SHORT).show();
            }
        }
    }
	
	private class SendPhoneCodeT extends AsyncT {

		public SendPhoneCodeT(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.show();
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.sendPhoneCode((String)params[0]);
		}

		@Override
		public void handleParsedResult(Object result) {
			
		}

		@Override
		public Object parseResultJSON(JSONObject jo_resp) {
			// Parsing also serves as the success step: it shows the toast and starts the
			// countdown, then returns null, leaving nothing for handleParsedResult.
			Toast.makeText(PhoneBindActivity.this, "验证码已发送至您的手机，请注意查收", Toast.LENGTH_SHORT).show();
			//获取验证码超时时间
			String validate = jo_resp.optJSONObject("ResponseObject").optString("TimeOut");
			// A missing or empty TimeOut falls back to 90 seconds.
			if (TextUtils.isEmpty(validate)) {
				validate = "90";
			}
			
			int time = Integer.parseInt(validate);
			// Total time is in milliseconds with a one-second tick: a TimeOut of 90 gives 90000
			// ms, ticking once a second.
			mTimeCount = new TimeCount(time * 1000, 1000L, mBtnCode, "重新发送", "再次获取验证码");
			mTimeCount.start();
			return null;
		}

		@Override
		public String getErrorMessage() {
			return "发送手机验证码失败";
		}

		@Override
		public void afterAll() {
			// Closes the dialog opened in onPreExecute.
			mProgress.dismiss();
		}
	}
}
