/*
 * Requests version information through JNTV.getVersion, which takes no arguments, and passes the
 * ResponseObject from the reply to the callback given at construction.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.ModelCallback;

import org.json.JSONObject;

public class GetVersionInfo extends AsyncT{
	private ModelCallback mCallback;
	
	public GetVersionInfo(Context context, ModelCallback callback) {
		super(context);
		mCallback = callback;
	}

	@Override
	public JSONObject doRequest(Object... params) {
		return JNTV.getVersion();
		
	}

	@Override
	public void handleParsedResult(Object r) {
		// The incoming object is cast to JSONObject. This holds for what parseResultJSON returns,
		// which is a JSONObject or null.
		JSONObject result = (JSONObject) r;
		if (mCallback != null) {
			mCallback.onGetCorrectResult(result);
		}
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		return r.optJSONObject("ResponseObject");
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void afterAll() {
		
		
	}

}
