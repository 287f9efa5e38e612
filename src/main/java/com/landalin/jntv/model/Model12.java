/*
 * Looks up one row by table name and primary key through JNTV.queryByPrimarykey and passes the row
 * object to a ModelCallback. On success the reply is unwrapped two levels, first ResponseObject
 * and then the entry named after the table. For example,
 * {"ErrorCode":"0","ResponseObject":{"audio":{...}}} with objName "audio" delivers the inner
 * object. isTaskOver lets callers poll for completion.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精确查询
 * 
 * 输入参数：数据表名，数据唯一的键值
 * */
public class Model12 extends AsyncTask<Object, Void, Object> {
	private String rowkey;
	private String objName;
	
	/**
	 * False from onPreExecute until onPostExecute starts, and also false for a task never
	 * executed.
	 */
	private boolean mTaskOver = false;
	
	private ModelCallback mCallback;
	
	public Model12(ModelCallback callback,String objName,String rowkey){
		this.mCallback = callback;
		this.objName = objName;
		this.rowkey = rowkey;
	}
	
	@Override
	protected void onPreExecute() {
		mTaskOver = false;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return JNTV.queryByPrimarykey(objName, rowkey);
	}

	@Override
	protected void onPostExecute(Object object) {
		mTaskOver = true;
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
					// The second unwrap uses objName as the key, so a ResponseObject without an
					// object under that name delivers null to the callback.
					mCallback.onGetCorrectResult(resultObject.optJSONObject("ResponseObject").optJSONObject(objName));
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
		return mTaskOver;
	}
}
