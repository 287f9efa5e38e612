/*
 * Asks JNTV for one random row of a table, then finds that row in the reply's ResponseObject,
 * under the table name as key.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One random row of a table: execute(tableName). Hands back the row as a JSONObject.
 */
public class GetRandomT extends AsyncT {
	private String mTableName;

	public GetRandomT(Context context) {
		super(context);
	}

	@Override
	public JSONObject doRequest(Object... params) {
		// The table name is kept in a field because parseResultJSON looks the row up under the
		// same name.
		mTableName = (String) params[0];
		return JNTV.getRandom(mTableName);
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		JSONObject resObj = r.optJSONObject("ResponseObject");
		if (resObj == null) {
			return null;
		}
		JSONArray array = resObj.optJSONArray(mTableName);
		// The entry may be an array, whose first row is taken (null when it is empty), or a single
		// object.
		return array != null ? array.optJSONObject(0) : resObj.optJSONObject(mTableName);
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
