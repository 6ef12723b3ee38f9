/*
 * Abstract receiver for the outcome of a request: ReqYes gets the raw response text, ReqNo gets a
 * NetException, and both also receive a request object.
 */
package com.allalio.http;

public abstract class SdkJsonReqHandler {
	
	public static final String TAG = "SdkJsonReqHandler";
	
	/**
	 * 请求对象
	 */
	protected Object reqObject;
	
	/**
	 * 网络请求会话被中断
	 */
	public boolean isInterrupted = false;
	
	/**
	 * Keeps reqObject for subclasses; HttpUtil separately passes its params map as the first
	 * callback argument.
	 */
	public SdkJsonReqHandler(Object reqObject) {
		super();
		this.reqObject = reqObject;
	}

	public abstract void ReqNo(Object reqObject, NetException exception);

	public abstract void ReqYes(Object reqObject, String content);
}
