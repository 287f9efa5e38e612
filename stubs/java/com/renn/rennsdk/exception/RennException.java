// Plain stand-in for the Renren SDK (not served): a failed request.
package com.renn.rennsdk.exception;

public class RennException extends Exception {
	public RennException(String message) {
		super(message);
	}
}
