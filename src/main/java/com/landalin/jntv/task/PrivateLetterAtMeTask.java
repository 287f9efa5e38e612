package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONObject;

/**
 * A page of a user's messages: execute(userId, sendType "0" sent / "1" received, isAtMe, startRow, endRow, ...).
 * Hands back the D_PrivateMsg rows as a JSONArray.
 */
public class PrivateLetterAtMeTask extends AsyncT {

	public PrivateLetterAtMeTask(Context context) {
		super(context);
	}

	@Override
	public JSONObject doRequest(Object... params) {
		return JNTV.getUserMessages((String) params[0], (String) params[1], (String) params[2],
				(Integer) params[3], (Integer) params[4]);
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		JSONObject resObj = r.optJSONObject("ResponseObject");
		return resObj == null ? null : resObj.optJSONArray("D_PrivateMsg");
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
