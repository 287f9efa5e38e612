/*
 * Fetches advertisement data for one program through JNTV.getAdvertisement on a background thread
 * and gives the reply's ResponseObject, or a failure message, to a ModelCallback. The program id
 * is passed in directly or read from the CurrentProgramId field of a libvlc Media's JSON.
 * isTaskOver reads true before execution, false while running, and true again once onPostExecute
 * starts.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;

/**
 * 获取节目广告信息附属数据
 * 输入参数：回调，节目ID（或电台媒体，从中读取当前节目ID）
 * 返回数据：广告信息
 * */
public class GetAppendixMsg extends AsyncTask<Object, Void, Object>{
	
	private String mProgramId;
	/**
	 * Starts true, so a task that was never executed reads as over; onPreExecute clears it.
	 */
	private boolean mIsCurrentTaskOver = true;
	
	private ModelCallback mCallback;
	
	public GetAppendixMsg(ModelCallback callback, String programId){
		this.mCallback = callback;
		this.mProgramId = programId;
	}
	
	public GetAppendixMsg(ModelCallback callback, Media media){
		this.mCallback = callback;
		try {
			JSONObject jsonObject = new JSONObject(media.getJsonObject());
			// optString gives an empty string when the key is missing; if the JSON fails to parse,
			// mProgramId stays null and is still passed to getAdvertisement.
			mProgramId = jsonObject.optString("CurrentProgramId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onPreExecute() {
		mIsCurrentTaskOver = false;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return JNTV.getAdvertisement(mProgramId);
	}

	@Override
	protected void onPostExecute(Object object) {
		// Set before the callback runs, so a handler that checks isTaskOver already sees true.
		mIsCurrentTaskOver = true;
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
					if(mCallback != null){
						mCallback.onGetCorrectResult(resultObject.optJSONObject("ResponseObject"));
					}
				}else{
					if(mCallback != null){
						mCallback.onFail(resultObject.getString("ErrorString"));
					}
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
		return mIsCurrentTaskOver;
	}
}
