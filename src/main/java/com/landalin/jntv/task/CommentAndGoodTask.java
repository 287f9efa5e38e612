package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONObject;

/**
 * A page of a user's comments or likes: execute(userId, sendType "0" sent / "1" received, objectType,
 * commentType "1" like / "2" comment, startRow, endRow, ...). Hands back the D_Comment rows as a JSONArray.
 */
public class CommentAndGoodTask extends AsyncT {

	public CommentAndGoodTask(Context context) {
		super(context);
	}

	@Override
	public JSONObject doRequest(Object... params) {
		return JNTV.getUserSocial((String) params[0], (String) params[1], (String) params[2], (String) params[3],
				(Integer) params[4], (Integer) params[5]);
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		JSONObject resObj = r.optJSONObject("ResponseObject");
		return resObj == null ? null : resObj.optJSONArray("D_Comment");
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
