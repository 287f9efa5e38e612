/*
 * Sends a phone number and password to a fixed service endpoint on a background thread and reports
 * the reply to a ModelCallback. doInBackground packs both values, plus AllInfo "0", into one JSON
 * string and posts it as a single form field through JNTV.sdoPost. onPostExecute splits the reply
 * on ErrorCode: "0" passes ResponseObject on, and any other value passes ErrorString and shows it
 * as a toast. isTaskOver is false from onPreExecute until onPostExecute begins.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测手机是否注册
 * 
 * 输入参数：手机号码，登录密码
 * */
public class IsPhoneRegister extends AsyncTask<Object, Void, Object> {

	/**
	 * Defaults to false, so a task that was never executed also reads as not over.
	 */
	private boolean mIsTaskOver;
	
	private String mPhoneNum;
	private String mLoginPassword;
	
	private ModelCallback mCallback;
	
	public IsPhoneRegister(ModelCallback callback, String phoneNum, String password){
		this.mCallback = callback;
		this.mPhoneNum = phoneNum;
		this.mLoginPassword = password;
	}
	
	@Override
	protected void onPreExecute() {
		mIsTaskOver = false;
	}

	@Override
	protected Object doInBackground(Object... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		try {
			// With org.json, putting a null value removes the key, so a null phone or password
			// leaves that field out of the request.
			jsonObject.put("Phone", mPhoneNum);
			jsonObject.put("UserPwd", mLoginPassword);
			jsonObject.put("AllInfo", "0");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		// The whole request body is one form pair named json whose value is the JSON text, for
		// example json={"Phone":...,"UserPwd":...,"AllInfo":"0"}.
		nameValuePairs.add(new BasicNameValuePair("json", jsonObject.toString()));
		return JNTV.sdoPost("https://www.service.example/app/servlet/PhoneLoginService", nameValuePairs);
	}

	@Override
	protected void onPostExecute(Object object) {
		mIsTaskOver = true;
		if(object == null){
			String msg = "当前网络不可用，请设置网络";
			if(mCallback != null){
				mCallback.onFail(msg);
				Toast.makeText(JNTVApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
			}
		}else{
			JSONObject resultObject = (JSONObject) object;
			try {
				String ErrorCode = resultObject.getString("ErrorCode");
				if("0".equals(ErrorCode)){
					mCallback.onGetCorrectResult(resultObject.optJSONObject("ResponseObject"));
				}else{
					mCallback.onFail(resultObject.getString("ErrorString"));
					Toast.makeText(JNTVApplication.getAppContext(), resultObject.getString("ErrorString"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(mCallback != null){
					mCallback.onFail(e.getMessage());
				}
			}
		}
	}
	
	public boolean isTaskOver(){
		return mIsTaskOver;
	}

}
