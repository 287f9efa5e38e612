/*
 * Loads recommended content, using data stored offline under mKeyTag when it exists and calling
 * JNTV.getRecommands otherwise. parseResultJSON returns a map with the keys UserTable, D_Album and
 * D_Audio, each holding the matching array from ResponseObject or null.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.DataUtil.OfflineListner;
import com.landalin.jntv.interfaces.JNTV;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetYouxuanT extends AsyncT {


	public String mKeyTag;
	
	/**
	 * Set this before the task runs, because doRequest uses the key to look up offline data.
	 */
	public void setKeyTag(String key){
		this.mKeyTag = key;
	}

	public GetYouxuanT(Context context) {
		super(context);
	}

	@Override
	public JSONObject doRequest(Object... params) {
		JSONObject response;
		if (OfflineListner.readOffData(mKeyTag)) { // 判断是否有离线存储数据
			response = OfflineListner.returnOffData(mKeyTag);
		} else {
			// params[2] and params[3] must be Integer objects, or the casts throw. The request is
			// made with a fixed second argument of 1.
			String objName = (String) params[0];
			String value = (String) params[1];
			int startRow = (Integer) params[2];
			int stopRow = (Integer) params[3];
			String orderField = (String) params[4];
			
			response = JNTV.getRecommands(objName, 1, startRow, stopRow);
		}
		return response;
	}

	@Override
	public void handleParsedResult(Object r) {
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		// Each key is preloaded with null, so callers find all three keys even when ResponseObject
		// is missing.
		HashMap<String, JSONArray> result = new HashMap<String, JSONArray>();
		result.put("UserTable", null);
		result.put("D_Album", null);
		result.put("D_Audio", null);
		
		JSONObject resObj = r.optJSONObject("ResponseObject");
		if (resObj != null) {
			result.put("UserTable", resObj.optJSONArray("UserTable"));
			result.put("D_Album", resObj.optJSONArray("D_Album"));
			result.put("D_Audio", resObj.optJSONArray("D_Audio"));
		}
		return result;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void afterAll() {

	}

}
