package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follows in one of two ways, told apart by the third argument:
 * execute(userId, userName, JSONObject activity) adds a D_ActivityFavor row (the user favors the activity);
 * execute(userId, anchorId, type) follows (type 0) or unfollows (type 1) a user.
 */
public class FocusT extends AsyncT {

	public FocusT(Context context) {
		super(context);
	}

	@Override
	public JSONObject doRequest(Object... params) {
		if (!(params[2] instanceof JSONObject)) {
			return JNTV.followUser((String) params[0], (String) params[1], String.valueOf(params[2]));
		}
		JSONObject activity = (JSONObject) params[2];
		JSONObject object = null;
		try {
			JSONObject rows = new JSONObject();
			rows.put("ActivityID", activity.optString("RowKey"));
			rows.put("ActivityName", activity.optString("Name"));
			rows.put("F_CRUser", params[0]);
			rows.put("F_CRUserName", params[1]);
			object = JNTV.insertOrUpdate(new JSONObject().put("D_ActivityFavor", rows));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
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
