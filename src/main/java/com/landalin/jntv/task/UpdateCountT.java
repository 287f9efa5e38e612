package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONObject;

/**
 * Adds one to a counter column of a row: execute(tableName, rowKey, column), e.g. an audio's PlayTimes.
 */
public class UpdateCountT extends AsyncT {

	public UpdateCountT(Context context) {
		super(context);
	}

	@Override
	public JSONObject doRequest(Object... params) {
		return JNTV.increaseByOne((String) params[0], (String) params[1], (String) params[2]);
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		return null;
	}

	@Override
	public void handleParsedResult(Object r) {
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void afterAll() {
	}
}
