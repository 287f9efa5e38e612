/*
 * Checks whether a user has a favourite record for an activity by querying D_ActivityFavor where
 * F_CRUser and ActivityID both equal the given values, requesting rows 0 to 1. The first matching
 * row goes to the CommonCallBack. When nothing matches or ResponseObject is missing, the callback
 * is not called at all.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryActivityFavor extends AsyncT {
	public  CommonCallBack callback;
	public QueryActivityFavor(Context context) {
		super(context);
	}
	public void setCallBack(CommonCallBack callBack){
		callback=callBack;
	}
	@Override
	public JSONObject doRequest(Object... params) {
		String userId=(String) params[0];
		String subjectId=(String) params[1];
		// params[0] is the user id and params[1] is the activity id. Both conditions go into one
		// array under "and", so a row must match both.
		JSONObject filter=new JSONObject();
		
		try {
			JSONArray array=new JSONArray();
			
			JSONObject object=new JSONObject();
			object.put("column", "F_CRUser");
			object.put("value", userId);
			object.put("operation", "1");
			array.put(object);
			
			JSONObject object2=new JSONObject();
			object2.put("column", "ActivityID");
			object2.put("value", subjectId);
			object2.put("operation", "1");
			array.put(object2);
			
			filter.put("and", array);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return JNTV.queryCommonComplex("D_ActivityFavor", filter.toString(), "", "", 0, 1);
	}

	@Override
	public void handleParsedResult(Object r) {
		
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		 
		JSONObject resObj =r.optJSONObject("ResponseObject");
		if(resObj!=null){
			JSONArray array=resObj.optJSONArray("D_ActivityFavor");
			if(array!=null&&array.length()>0&&callback!=null){
				callback.onGetCorrectResult(array.optJSONObject(0));
			}
		}
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void afterAll() {
		
	}

}
