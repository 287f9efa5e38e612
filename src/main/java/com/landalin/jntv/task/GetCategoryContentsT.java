package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The albums, audios and anchors of some categories: execute(objectName, categoryIds, startRow, endRow), the ids as
 * a comma list or a JSONArray. Hands back a HashMap keyed "UserTable", "D_Album" and "D_Audio", as GetYouxuanT does.
 */
public class GetCategoryContentsT extends AsyncT {

	public GetCategoryContentsT(Context context) {
		super(context);
	}

	@Override
	public JSONObject doRequest(Object... params) {
		Object ids = params[1];
		if (ids instanceof JSONArray) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ((JSONArray) ids).length(); i++) {
				sb.append(i > 0 ? "," : "").append(((JSONArray) ids).optString(i));
			}
			ids = sb.toString();
		}
		return JNTV.getByCategory((String) params[0], (String) ids, (Integer) params[2], (Integer) params[3]);
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		HashMap<String, JSONArray> result = new HashMap<String, JSONArray>();
		JSONObject resObj = r.optJSONObject("ResponseObject");
		for (String key : new String[] { "UserTable", "D_Album", "D_Audio" }) {
			result.put(key, resObj == null ? null : resObj.optJSONArray(key));
		}
		return result;
	}

	@Override
	public void handleParsedResult(Object result) {
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void afterAll() {
	}
}
