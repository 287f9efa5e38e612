/*
 * Checks whether a user has liked a subject by querying D_Comment for rows matching the user as
 * F_CRUser, the subject id, and CommentType equal to GoodAndCommentTask.COMMENT_TYPE_GOOD. The row
 * range runs up to Integer.MAX_VALUE, but only the first row is delivered, to both callbacks.
 * Without rows, the ModelCallback gets onFail; without a response or ResponseObject, a network
 * toast is also shown.
 */
package com.landalin.jntv.task;

import android.content.Context;
import android.widget.Toast;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.ModelCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryGoodT extends AsyncT {
	public  CommonCallBack callback;
	/**
	 * Package-private, unlike callback. It is set through the ModelCallback overload of
	 * setCallBack.
	 */
	ModelCallback mModelCallback;
	private String mAudioId;
	public QueryGoodT(Context context) {
		super(context);
	}
	
	public void setCallBack(CommonCallBack callBack){
		callback=callBack;
	}
	public void setCallBack(ModelCallback callBack){
		mModelCallback=callBack;
	}

	@Override
	public JSONObject doRequest(Object... params) {
		String userId=(String) params[0];
		String subjectId=(String) params[1];
		// Stored so getAudioId returns the subject id of the last request.
		mAudioId = subjectId;
		JSONObject filter=new JSONObject();
		
		try {
			JSONArray array=new JSONArray();
			
			JSONObject object=new JSONObject();
			object.put("column", "F_CRUser");
			object.put("value", userId);
			object.put("operation", "1");
			array.put(object);
			
			JSONObject object2=new JSONObject();
			object2.put("column", "SubjectID");
			object2.put("value", subjectId);
			object2.put("operation", "1");
			array.put(object2);
			
			// This third condition, built by chaining put calls, limits the match to like records.
			array.put(new JSONObject().put("column", "CommentType").put("value", GoodAndCommentTask.COMMENT_TYPE_GOOD).put("operation", "1"));
			filter.put("and", array);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return JNTV.queryCommonComplex("D_Comment", filter.toString(), "", "", 0, Integer.MAX_VALUE); 
	}
	@Override
	protected void onPostExecute(JSONObject r) {
		// When there is no response at all, this shows the same toast and failure as a missing
		// ResponseObject, but only if a ModelCallback is set.
		if (r == null && mModelCallback != null) {
			Toast.makeText(JNTVApplication.getAppContext(), "当前网络不可用，请设置网络",
					Toast.LENGTH_LONG).show();
			mModelCallback.onFail("");
		}
		super.onPostExecute(r);
	}

	@Override
	public void handleParsedResult(Object r) {
		
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		JSONObject resObj =r.optJSONObject("ResponseObject");
		if(resObj!=null){
			JSONArray array=resObj.optJSONArray("D_Comment");
			// Only array.optJSONObject(0) is read. For example, three matching like rows still
			// lead to a single call on each callback.
			if(array!=null&&array.length()>0){
				if(callback!=null){
					callback.onGetCorrectResult(array.optJSONObject(0));
				}
				if (mModelCallback != null) {
					mModelCallback.onGetCorrectResult(array.optJSONObject(0));
				}
			}else{
				if (mModelCallback != null) {
					mModelCallback.onFail("");
				}
			}
		}else{
			if (mModelCallback != null) {
				Toast.makeText(JNTVApplication.getAppContext(), "当前网络不可用，请设置网络",
						Toast.LENGTH_LONG).show();
				mModelCallback.onFail("");
			}
		}
		return null;
	}
	
	
	public String getAudioId(){
		return mAudioId;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void afterAll() {
	}

}
