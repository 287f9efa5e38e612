/*
 * Builds a JSON filter that ANDs a condition on F_CRUser and one on AlbumID, each with operation
 * "1". It asks JNTV.queryCommonComplex for matching D_AlbumSubscribe rows and hands the first one
 * to an optional CommonCallBack.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the user's subscription to an album: execute(userId, albumId). The callback gets the subscription row
 * only when there is one.
 */
public class QuerySubscribeT extends AsyncT {
	public CommonCallBack callback;

	public QuerySubscribeT(Context context) {
		super(context);
	}

	public void setCallBack(CommonCallBack callBack) {
		callback = callBack;
	}

	@Override
	public JSONObject doRequest(Object... params) {
		JSONObject filter = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			array.put(new JSONObject().put("column", "F_CRUser").put("value", params[0]).put("operation", "1"));
			array.put(new JSONObject().put("column", "AlbumID").put("value", params[1]).put("operation", "1"));
			// The filter takes the shape {"and":[{column, value, operation}, ...]} and is sent
			// below as a string.
			filter.put("and", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The last two arguments ask for rows 0 to 1, and parseResultJSON reads only the first row
		// in any case.
		return JNTV.queryCommonComplex("D_AlbumSubscribe", filter.toString(), "", "", 0, 1);
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		JSONObject resObj = r.optJSONObject("ResponseObject");
		JSONArray array = resObj == null ? null : resObj.optJSONArray("D_AlbumSubscribe");
		// Null when ResponseObject is missing, the table key is missing or the array is empty;
		// handleParsedResult skips null.
		return array != null && array.length() > 0 ? array.optJSONObject(0) : null;
	}

	@Override
	public void handleParsedResult(Object r) {
		if (r != null && callback != null) {
			callback.onGetCorrectResult((JSONObject) r);
		}
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void afterAll() {
	}
}
