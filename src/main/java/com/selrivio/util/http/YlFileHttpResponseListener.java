/*
 * Listener variant whose success result is a file. The HTTP layer writes the response body into
 * the file given at construction, then sendSuccessMessage sends [status, file], which
 * ResponderHandler unpacks in that order for onSuccess.
 */
package com.selrivio.util.http;

import java.io.File;

/**
 * 文件回调：响应内容写入 file
 */
public class YlFileHttpResponseListener extends YlHttpResponseListener {

	private File file;

	public YlFileHttpResponseListener(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/**
	 * 内容已写入 file
	 */
	public void onSuccess(int statusCode, File file) {
	}

	public void sendSuccessMessage(int statusCode) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] {
				Integer.valueOf(statusCode), file }));
	}
}
