/*
 * Holds the common outer envelope of a server reply, as parsed by Gson. The inner ResponseObject
 * stays an untyped Gson JsonObject, so each caller picks out its own table keys from it.
 */
package com.landalin.jntv.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 服务器返回的通用外层结构<br>
 * {"ErrorCode":"0","ErrorString":"...","ResponseObject":{...}}
 */
public class ResponseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** "0" 表示成功 **/
	@SerializedName("ErrorCode")
	private String errorCode;

	@SerializedName("ErrorString")
	private String errorString;

	@SerializedName("ResponseObject")
	private JsonObject responseObject;

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorString() {
		return errorString;
	}

	public JsonObject getResponseObject() {
		return responseObject;
	}
}
