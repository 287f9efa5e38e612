/*
 * Callback contract for receiving a score-update result and its score code.
 */
package com.landalin.jntv.model;

import org.json.JSONObject;

/**
 * 更新积分之后的回调
 */
public interface UpdateScoreCallBack {
	public void onCallBack(JSONObject result,String errorCode);
}
