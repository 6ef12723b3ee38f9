/*
 * Carries request events from a worker thread to the callbacks. Each send*Message method packs its
 * arguments into a Message whose what code and obj array match the constants above, then hands it
 * to the handler set with setHandler. Without a handler the messages are still built, but
 * sendMessage drops them. The base class only defines no-op callbacks; subclasses add onSuccess
 * and their own success message.
 */
package com.selrivio.util.http;

import android.os.Handler;
import android.os.Message;

/**
 * 请求回调的基类。YlHttpClient 在后台线程发消息，经 HttpUtil 设置的 handler
 * （YlHttpClient.ResponderHandler）在主线程依次回调 onStart、onSuccess/onFailure、onFinish。
 */
public class YlHttpResponseListener {

	/** what 0：成功，obj 为 {Integer 状态码, 内容} */
	public static final int SUCCESS_MESSAGE = 0;
	/** what 1：失败，obj 为 {Integer 状态码, String 内容, Throwable 异常} */
	public static final int FAILURE_MESSAGE = 1;
	/**
	 * Codes 2 and 3 carry no obj; sendStartMessage and sendFinishMessage pass null.
	 */
	public static final int START_MESSAGE = 2;
	public static final int FINISH_MESSAGE = 3;
	/** what 4：进度，obj 为 {Integer 已传字节, Integer 总字节} */
	public static final int PROGRESS_MESSAGE = 4;

	/**
	 * Every send goes through this handler, so messages are delivered on the thread of its Looper;
	 * it must be set before the request starts.
	 */
	private Handler mHandler;

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * 开始请求
	 */
	public void onStart() {
	}

	/**
	 * 请求结束，成功失败都会调用
	 */
	public void onFinish() {
	}

	/**
	 * 请求失败，error 不为 null
	 */
	public void onFailure(int statusCode, String content, Throwable error) {
	}

	/**
	 * 上传/下载进度
	 */
	public void onProgress(int bytesWritten, int totalSize) {
	}

	public void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	public void sendFinishMessage() {
		sendMessage(obtainMessage(FINISH_MESSAGE, null));
	}

	public void sendFailureMessage(int statusCode, String content, Throwable error) {
		// The status code is boxed so the whole payload fits in one Object[]; the receiver must
		// unpack it in the same order: code, content, error.
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] {
				Integer.valueOf(statusCode), content, error }));
	}

	public void sendProgressMessage(int bytesWritten, int totalSize) {
		sendMessage(obtainMessage(PROGRESS_MESSAGE, new Object[] {
				Integer.valueOf(bytesWritten), Integer.valueOf(totalSize) }));
	}

	public void sendMessage(Message msg) {
		// With a null handler the message is built but silently discarded.
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	public Message obtainMessage(int what, Object obj) {
		if (mHandler != null) {
			return mHandler.obtainMessage(what, obj);
		}
		// Without a handler this returns a pooled Message with no target, which sendMessage then
		// drops.
		return Message.obtain(null, what, obj);
	}
}
