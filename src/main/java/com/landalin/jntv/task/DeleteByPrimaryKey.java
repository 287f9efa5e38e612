/*
 * Sends a delete for a table name and row key through JNTV.delete, then passes the raw reply,
 * unparsed, to an optional CommonCallBack.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONObject;

/**
 * Deletes one row: execute(tableName, rowKey). The callback hears of a successful delete.
 */
public class DeleteByPrimaryKey extends AsyncT {
	private CommonCallBack callback;

	public DeleteByPrimaryKey(Context context) {
		super(context);
	}

	public void setCallBack(CommonCallBack callBack) {
		callback = callBack;
	}

	@Override
	public JSONObject doRequest(Object... params) {
		return JNTV.delete((String) params[0], (String) params[1], false);
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		return r;
	}

	@Override
	public void handleParsedResult(Object r) {
		// With no callback set, the reply is dropped, so setCallBack has to be called before the
		// task runs.
		if (callback != null) {
			callback.onGetCorrectResult((JSONObject) r);
		}
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void afterAll() {

	}
}
