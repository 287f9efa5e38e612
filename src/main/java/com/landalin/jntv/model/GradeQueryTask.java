/*
 * Requests a page of score records for one user through JNTV.getGradeList on a background thread.
 * The reply's ResponseObject goes to a ModelCallback on success, and on failure its ErrorString
 * goes to the callback and is shown as a toast. The query type and row range are fixed at
 * construction, and getStartIndex returns the start row given then.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分查询类
 * 
 * 输入参数：用户ID，query_type，起始行，结束行
 * 返回：得到积分信息
 * 
 * 
 * */
public class GradeQueryTask extends AsyncTask<Object, Void, Object>{

	public static final String QUERY_TYPE = "query_type";
	/**
	 * Values for the type argument: "0", "1" and "2"; the string is forwarded to getGradeList
	 * unchanged.
	 */
	public static final String TYPE_SUM = "0";
	public static final String TYPE_MAKE = "1";
	public static final String TYPE_CONSUME = "2";
	
	/**
	 * Both bounds are forwarded as given, and nothing here checks that start is not after end.
	 */
	private int mStartRow = 0;
	private int mEndRow = 0;
	
	private String mUserId;
	private String mType;
	
	private ModelCallback mCallback;
	
	public GradeQueryTask(ModelCallback callback, String userId, String type, int start, int end){
		this.mCallback = callback;
		this.mUserId = userId;
		this.mType = type;
		this.mStartRow = start;
		this.mEndRow = end;
	}
	@Override
	protected Object doInBackground(Object... params) {
		return JNTV.getGradeList(mUserId, mType, mStartRow, mEndRow);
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
				// A reply without ErrorCode throws JSONException and ends in onFail with the
				// exception message and no toast.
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

	public int getStartIndex(){
		return mStartRow;
	}
}
