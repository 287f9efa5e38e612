/*
 * Checks whether a user follows an anchor by querying D_UserFans for rows where FanID is the user
 * and UserID is the anchor, asking for rows 0 to 1. A found row goes to both the CommonCallBack
 * and the ModelCallback. An empty result reports failure to the ModelCallback only, and a null
 * response shows a network toast before reporting failure. getAnchorId returns the anchor id from
 * the last doRequest.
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

public class QueryAnchorFocus extends AsyncT {
	/**
	 * Starts false, so isTaskOver returns false before the first run as well as while a query is
	 * running.
	 */
	private boolean mIsTaskOver = false;
	public CommonCallBack callback;
	public ModelCallback mModelCallback;
	private String mAnchorId;
	public QueryAnchorFocus(Context context) {
		super(context);
	}

	public void setCallBack(CommonCallBack callBack) {
		callback = callBack;
	}

	public void setCallBack(ModelCallback callBack) {
		mModelCallback = callBack;
	}

	@Override
	protected void onPreExecute() {
		mIsTaskOver = false;
	}

	@Override
	public JSONObject doRequest(Object... params) {
		String userId = (String) params[0];
		String subjectId = (String) params[1];
		// Stored so the anchor id can still be read after the reply arrives.
		mAnchorId = subjectId;
		JSONObject filter = new JSONObject();

		try {
			JSONArray array = new JSONArray();

			JSONObject object = new JSONObject();
			object.put("column", "FanID");
			object.put("value", userId);
			object.put("operation", "1");
			array.put(object);

			JSONObject object2 = new JSONObject();
			object2.put("column", "UserID");
			object2.put("value", subjectId);
			object2.put("operation", "1");
			array.put(object2);

			filter.put("and", array);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject res = JNTV.queryCommonComplex("D_UserFans",
				filter.toString(), "", "", 0, 1);
		return res;
	}

	@Override
	public void handleParsedResult(Object r) {
	}
	
	@Override
	protected void onPostExecute(JSONObject r) {
		mIsTaskOver = true;
		// The toast and the failure report happen only when a ModelCallback is set; a
		// CommonCallBack on its own is not notified.
		if (r == null && mModelCallback != null) {
			Toast.makeText(JNTVApplication.getAppContext(), "当前网络不可用，请设置网络",
					Toast.LENGTH_LONG).show();
			mModelCallback.onFail("");
		}
		super.onPostExecute(r);
	}


	@Override
	public Object parseResultJSON(JSONObject r) {
		JSONObject resObj = r.optJSONObject("ResponseObject");
		// When ResponseObject is missing, neither callback is called.
		if (resObj != null) {
			JSONArray array = resObj.optJSONArray("D_UserFans");
			if (array != null && array.length() > 0) {
				if (callback != null) {
					callback.onGetCorrectResult(array.optJSONObject(0));
				}
				if (mModelCallback != null) {
					mModelCallback.onGetCorrectResult(array.optJSONObject(0));
				}
			} else {
				if (mModelCallback != null) {
					mModelCallback.onFail("");
				}
			}
		}
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	public boolean isTaskOver() {
		return mIsTaskOver;
	}

	@Override
	public void afterAll() {
	}

	public String getAnchorId() {
		return mAnchorId;
	}
	
	
}
