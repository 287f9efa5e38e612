// Plain stand-in for the QQ sign-in SDK (not served): an error answer.
package com.tencent.tauth;

public class UiError {
	public String errorDetail;

	public UiError(String errorDetail) {
		this.errorDetail = errorDetail;
	}
}
