package com.selrivio.util.http;

/**
 * 文件流回调
 */
public class YlBinaryHttpResponseListener extends YlHttpResponseListener {

	private static final String TAG = "AbBinaryHttpResponseListener";

	/**
	 * Response Success Message
	 * 
	 * @param statusCode
	 * @param content
	 * @return void
	 */
	public void sendSuccessMessage(int statusCode, byte[] content) {
		// What 0 carries an array of the status code and then the body. The receiver must unpack
		// it in that order.
		sendMessage(obtainMessage(0, new Object[] {
				Integer.valueOf(statusCode), content }));
	}
	/**
	 * 成功后回调方法
	 * @param statusCode
	 * @param binaryData
	 */
	public void onSuccess(int statusCode, byte[] binaryData) {
	}

}
