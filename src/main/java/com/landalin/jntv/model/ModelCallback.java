package com.landalin.jntv.model;

/**
 * Receives a model's parsed result, or its failure message; the Object counterpart of ModelJsonCallback.
 */
public interface ModelCallback {

	public void onGetCorrectResult(Object result);

	public void onFail(String msg);
}
