// Plain stand-in for the Sina Weibo SDK (not served): an SDK failure.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
