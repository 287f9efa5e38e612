// Plain stand-in for the QQ sign-in SDK (not served): the answer to a sign-in or API call.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
