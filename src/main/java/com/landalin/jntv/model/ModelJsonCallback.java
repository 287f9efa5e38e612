/*
 * Receives either a parsed Gson JsonObject or an error message from a task.
 */
package com.landalin.jntv.model;

import com.google.gson.JsonObject;

public interface ModelJsonCallback {

    public void onGetCorrectResult(JsonObject result);

    public void onFail(String errMsg);
}
