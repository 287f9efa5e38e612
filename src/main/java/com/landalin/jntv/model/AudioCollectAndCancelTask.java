/*
 * Runs one add-or-cancel request on a background thread for a program, album or anchor, chosen by
 * the operate-object string, and reports the reply to a ModelCallback on the UI thread. The
 * constructor fixes the user, the add/cancel type, the target id and the target kind, and setIndex
 * can store a caller's list position before execution. doInBackground picks the JNTV call, and
 * onPostExecute splits the reply into success (ErrorCode "0", ResponseObject passed on) or failure
 * (message plus toast). isTaskOver lets callers poll whether that result has been delivered.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节目收藏和取消收藏、专辑订阅和取消订阅、关注主播和取消关注类及时返回数据
 * 
 * 输入参数：
 * String userId : 用户ID
 * String type ： "0"为添加，"1"为取消
 * String objectId : 操作对象的ID
 * String operateObject : 操作对象类型（包括节目audio，专辑album，主播anchor）
 * 
 * */
public class AudioCollectAndCancelTask extends AsyncTask<Object, Void, Object>{

	public static final String TYPE_OPERATE = "operate_type";
	public static final String OBJECT_OPERATE = "object";
	public static final String OBJECT_AUDIO = "audio";
	public static final String OBJECT_ALBUM = "album";
	public static final String OBJECT_ANCHOR = "anchor";
	public static final String TYPE_ADD = "0";
	public static final String TYPE_CANCEL = "1";
	
	/**
	 * False from onPreExecute until onPostExecute ends, and also false for a task that was never
	 * executed.
	 */
	private boolean mTaskIsOver = false;
	
	private String mUserId;
	private String mType;
	private String mObjectId;
	private String mOperateObject;

	/**
	 * Holds the position given through setIndex, which getOperateIndex returns unchanged so the
	 * result handler can match the task to an item; stays 0 if never set.
	 */
	private int mObjectIndex = 0;
	
	private ModelCallback mCallback;
	
	public AudioCollectAndCancelTask(ModelCallback callback, String userId, String type, String objectId, String operateObject){
		this.mCallback = callback;
		this.mUserId = userId;
		this.mType = type;
		this.mObjectId = objectId;
		this.mOperateObject = operateObject;
	}
	
	public void setIndex(int index){
		this.mObjectIndex = index;
	}
	
	@Override
	protected void onPreExecute() {
		mTaskIsOver = false;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The object kind must be non-null because switching on a String needs a value; any kind
		// other than the three OBJECT_ constants returns null, which onPostExecute reports as the
		// network-unavailable failure.
		switch (mOperateObject) {
		case OBJECT_AUDIO:
			return JNTV.audioCollectAndCancel(mUserId, mType, mObjectId);
		case OBJECT_ALBUM:
			return JNTV.albumSubcribeAndCancel(mUserId, mType, mObjectId);
		case OBJECT_ANCHOR:
			//不允许关注自己
			if(!TextUtils.isEmpty(mUserId) && mUserId.equals(mObjectId)){
				// Refuses a self-follow locally without a network call by building a reply shaped
				// like a server error, ErrorCode "-1" with an ErrorString, so onPostExecute takes
				// its failure branch; an empty user id skips this check.
				JSONObject resultObject = new JSONObject();
				try {
					resultObject.put("ErrorCode", "-1");
					resultObject.put("ErrorString", "不能关注自己哦~");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return resultObject;
			}
			return JNTV.anchorFocusAndCancel(mUserId, mType, mObjectId);
		default:
			return null;
		}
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
				// getString throws JSONException when ErrorCode is absent, and the catch below
				// then calls onFail with the exception message and shows no toast.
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
		// Set only after the callback has run on every branch, so a poller that sees true knows
		// the result was already handled.
		mTaskIsOver = true;
	}
	
	public boolean isTaskOver(){
		return mTaskIsOver;
	}
	
	public int getOperateIndex(){
		return mObjectIndex;
	}
	
	public String getOperateObject(){
		return mOperateObject;
	}
	
	public String getOperateType(){
		return mType;
	}
	
	/**
	 * Returns the same field as getOperateObject.
	 */
	public String getOperateObjectType(){
		return mOperateObject;
	}
}
