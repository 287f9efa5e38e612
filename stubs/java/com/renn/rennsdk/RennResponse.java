// Plain stand-in for the Renren SDK (not served): an API answer.
package com.renn.rennsdk;

import org.json.JSONException;
import org.json.JSONObject;

public class RennResponse {
	private final JSONObject mResponse;

	RennResponse(JSONObject response) {
		mResponse = response;
	}

	public JSONObject getResponseObject() throws JSONException {
		return mResponse;
	}
}
