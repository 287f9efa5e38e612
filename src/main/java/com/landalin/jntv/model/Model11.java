/*
 * Deletes one row, named by table name and key, through JNTV.delete on a background thread. The
 * reply becomes a ModelCallback success (ResponseObject) or failure (ErrorString plus toast), or a
 * network message when the reply is null.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除订阅、收藏、下载等数据表
 * 
 * 输入参数：数据表名，数据唯一的键值
 * */
public class Model11 extends AsyncTask<Object, Void, Object> {
	private String id;
	private String objName;
	
	private ModelCallback mCallback;
	
	public Model11(ModelCallback callback,String objName,String id){
		this.mCallback = callback;
		this.objName = objName;
		this.id = id;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// Passes false as the third argument, the same call Model11ProgressDialog makes.
		return JNTV.delete(objName, id, false);
	}

	@Override
	protected void onPostExecute(Object object) {
		// A JSONException, for example a reply without ErrorCode, is reported through onFail.
		if(object == null){
			// A null reply from JNTV.delete is reported as a network failure, and the toast
			// appears only when a callback is set.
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
}
