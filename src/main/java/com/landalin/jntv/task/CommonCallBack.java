package com.landalin.jntv.task;

import org.json.JSONObject;

/**
 * Receives the row (or reply) a task found or changed.
 */
public interface CommonCallBack {

	public void onGetCorrectResult(JSONObject jsonObject);
}
