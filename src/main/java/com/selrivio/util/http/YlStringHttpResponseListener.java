/*
 * Adds the success path for text responses: sendSuccessMessage packs the boxed status code and the
 * string into an Object[] under SUCCESS_MESSAGE for onSuccess.
 */
package com.selrivio.util.http;

/**
 * 文本回调：内容按 UTF-8 解码
 */
public abstract class YlStringHttpResponseListener extends YlHttpResponseListener {

	/**
	 * 请求成功（HTTP 2xx）
	 */
	public abstract void onSuccess(int statusCode, String content);

	public void sendSuccessMessage(int statusCode, String content) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] {
				Integer.valueOf(statusCode), content }));
	}
}
