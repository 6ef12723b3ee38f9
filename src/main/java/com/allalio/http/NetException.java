/*
 * Checked exception for request failures whose getMessage gives the cause's message in place of
 * its own.
 */
package com.allalio.http;

public class NetException extends Exception{

	private static final long serialVersionUID = 1L;
	public NetException() {
		super();
	}
	
	public NetException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	/**
	 * getMessage never returns detailMessage: with no cause, it yields the fixed network-error
	 * text.
	 */
	public NetException(String detailMessage) {
		super(detailMessage);
	}
	
	public String getMessage() {
		Throwable throwable = getCause();
		if (throwable != null) {
			return throwable.getMessage();
		} else {
			return "网络异常";
		}
	}

	public NetException(Throwable throwable) {
		super(throwable);
	}
}
