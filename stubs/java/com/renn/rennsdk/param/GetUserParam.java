// Plain stand-in for the Renren SDK (not served): the user-profile request.
package com.renn.rennsdk.param;

public class GetUserParam {
	private Long mUserId;

	public void setUserId(Long userId) {
		mUserId = userId;
	}

	public Long getUserId() {
		return mUserId;
	}
}
