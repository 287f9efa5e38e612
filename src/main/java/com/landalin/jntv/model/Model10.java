/*
 * Sends one JSON data object to JNTV.insertOrUpdate on a background thread and reports the outcome
 * to a ModelCallback. A null reply is treated as no network. ErrorCode "0" passes ResponseObject
 * on, and any other code passes ErrorString and shows it as a toast.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插入或更新数据表
 * 
 * 输入参数：以json格式传入的数据对象
 */
public class Model10 extends AsyncTask<Object, Void, Object> {

	/**
	 * Keeps the caller's object by reference, and doInBackground reads it at run time.
	 */
	private JSONObject objJson;
	
	private ModelCallback mCallback;
	
	public Model10(ModelCallback callback,JSONObject json){
		this.mCallback = callback;
		this.objJson = json;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return JNTV.insertOrUpdate(objJson);
	}
	
	@Override
	protected void onPostExecute(Object object) {
		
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
					// optJSONObject returns null when ResponseObject is missing or is not an
					// object, so a success can reach the callback with null.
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
}
