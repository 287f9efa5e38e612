/*
 * Runs a paged query on one column and value through JNTV.queryCommon, with a sort field, sort
 * direction and row range. It delivers the array of matching rows to a ModelCallback. On success
 * the reply is unwrapped to ResponseObject and then to the JSON array stored under the table name.
 * Failures go to onFail with ErrorString and a toast, or with a network message when the reply is
 * null.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模糊查询
 * 
 * 输入参数：数据表名，查询字段，查询值，排序字段，排序方式，起始行，结束行
 * 
 * */
public class Model14 extends AsyncTask<Object, Void, Object> {
	/**
	 * All query settings are fixed by the constructor and forwarded unchanged to queryCommon in
	 * this order.
	 */
	private String column;
	private String value;
	private String orderField;
	private String orderAsc;
	private int startRow;
	private int endRow;
	private String objName;
	
	private ModelCallback mCallback;
	
	public Model14(ModelCallback callback, String objName,String column, String value, String orderField,
				String orderAsc, int start, int end){
		this.mCallback = callback;
		this.objName = objName;
		this.column = column;
		this.value = value;
		this.orderField = orderField;
		this.orderAsc = orderAsc;
		this.startRow = start;
		this.endRow = end;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return JNTV.queryCommon(objName, column, value, orderField, orderAsc, startRow, endRow);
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
					// optJSONArray returns null when the entry under objName is missing or is not
					// an array, so the callback can receive null instead of an empty array.
					mCallback.onGetCorrectResult(resultObject.optJSONObject("ResponseObject").optJSONArray(objName));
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
