/*
 * Forwards debug, error and info messages with their tag to android.util.Log.
 */
package com.ixlaza.downloader.util;

import android.util.Log;

/**
 * 日志输出。msg 为 null 时输出 "null"，不会抛异常。
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
