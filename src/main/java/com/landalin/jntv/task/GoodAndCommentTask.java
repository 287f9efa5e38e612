/*
 * Posts a like, comment or reply record to the server as a D_Comment object through
 * JNTV.insertOrUpdate, then reports the saved D_Comment from the reply. Results go to a
 * CommonCallBack and to a ModelCallback, whichever are set; setCallBack is overloaded by argument
 * type. Failure reaches only the ModelCallback, with an empty message, when there is no response
 * or no ResponseObject.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.ModelCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodAndCommentTask extends AsyncT {
	
	//1新闻	2 点播	3直播	 4活动
	public static final String OBJECT_TYPE_NEWS="1";
	public static final String OBJECT_TYPE_AUDIO="2";
	public static final String OBJECT_TYPE_LIVE="3";
	public static final String OBJECT_TYPE_ACTIVITY="4";
	//1点赞 2评论 3回复
	public static final String COMMENT_TYPE_GOOD="1";
	public static final String COMMENT_TYPE_COMMENT="2";
	public static final String COMMENT_TYPE_REPLY="3";
	
	private CommonCallBack callBack;

	public void setCallBack(CommonCallBack callBack) {
		this.callBack = callBack;
	}

	private ModelCallback mModelCallback;
	public void setCallBack(ModelCallback callBack) {
		mModelCallback = callBack;
	}
	
	public GoodAndCommentTask(Context context) {
		super(context);
	}

	@Override
	public JSONObject doRequest(Object... params) {
		try {
			JSONObject parama = new JSONObject();
			JSONObject object=new JSONObject();
			object.put("SubjectID", (String)params[0]);
			object.put("SubjectName", (String)params[1]);
			object.put("SubjectIcon", (String)params[2]);
			object.put("F_CRUser", (String)params[3]);
			object.put("F_CRUserName", (String)params[4]);
			object.put("F_CRUserIcon", (String)params[5]);
			object.put("ToUserID", (String)params[6]);
			object.put("ToUserName", (String)params[7]);
			object.put("ToUserIcon", (String)params[8]);
			object.put("ObjectType", (String)params[9]);//节目类型
			object.put("CommentType", (String)params[10]);//评论类型
			parama.put("D_Comment", object);
			return JNTV.insertOrUpdate(parama);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		// Reached only when building the JSON fails. The null return makes onPostExecute call
		// onFail on the ModelCallback.
		return null;
	}

	@Override
	public void handleParsedResult(Object r) {
		
		
	}
	
	@Override
	protected void onPostExecute(JSONObject r) {
		if (r == null && mModelCallback != null) {
			mModelCallback.onFail("");
		}
		super.onPostExecute(r);
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		 
		JSONObject resObj =r.optJSONObject("ResponseObject");
		if (resObj == null) {
			if (mModelCallback != null) {
				mModelCallback.onFail("");
			}
			return null;
		}
		JSONObject commentObject=resObj.optJSONObject("D_Comment");
		if (callBack != null) {
			callBack.onGetCorrectResult(commentObject);
		}
		if (mModelCallback != null) {
			mModelCallback.onGetCorrectResult(commentObject);
		}
		// Returns null because the result has already been delivered here rather than through
		// handleParsedResult.
		return null;
	}
	@Override
	public String getErrorMessage() {
		
		return null;
	}

	@Override
	public void afterAll() {
		
		
	}

}
