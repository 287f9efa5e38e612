// Plain stand-in for the Renren SDK (not served): API requests of a signed-in client. A user
// profile request answers the granted account (see RennClient.grant), else onFailed.
package com.renn.rennsdk;

import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.GetUserParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RennService {
	private final RennClient mClient;

	RennService(RennClient client) {
		mClient = client;
	}

	public void sendAsynRequest(GetUserParam param, RennExecutor.CallBack callBack) throws RennException {
		String[] profile = mClient.profile(param.getUserId());
		if (profile == null) {
			callBack.onFailed("cancelled", "cancelled");
			return;
		}
		try {
			JSONObject user = new JSONObject().put("id", param.getUserId()).put("name", profile[0])
					.put("avatar", new JSONArray().put(new JSONObject().put("size", "TINY").put("url", profile[1]))
							.put(new JSONObject().put("size", "LARGE").put("url", profile[1])));
			callBack.onSuccess(new RennResponse(user));
		} catch (JSONException e) {
			throw new RennException(e.getMessage());
		}
	}
}
