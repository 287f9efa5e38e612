/*
 * Fetches a page of rows from a named table through JNTV.queryCommon and passes the D_Album array
 * inside ResponseObject to a ModelCallback. setCallback must be called before results arrive,
 * because handleParsedResult and failed both do nothing while the callback is null.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.ModelCallback;

import org.json.JSONObject;

public class GetSelectAlbumT extends AsyncT {

	private ModelCallback callbackArray;
	
	public void setCallback(ModelCallback callback){
		this.callbackArray=callback;
	}
	public GetSelectAlbumT(Context context) {
		super(context);
	}

	@Override
	public JSONObject doRequest(Object... params) {
		String objName = (String) params[0];
		String column = (String) params[1];
		String value = (String) params[2];
		String orderField = (String) params[3];
		String orderAsc = (String) params[4];
		int startRow=(Integer) params[5];
		int endRow=(Integer) params[6];
		
		JSONObject response = JNTV.queryCommon(objName,column, value,
				orderField, orderAsc,startRow,endRow);
		return response;
	}

	@Override
	public void handleParsedResult(Object r) {
		if(callbackArray!=null){
			callbackArray.onGetCorrectResult(r);
		}
	}

	@Override
	public void failed(String msg) {
		if(callbackArray!=null){
			callbackArray.onFail(msg);
		}
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		JSONObject resObj = r.optJSONObject("ResponseObject");
		if (resObj != null) {
			return resObj.optJSONArray("D_Album");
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
