/*
 * Reads the active network from ConnectivityManager and reports whether it is connected, mobile or
 * WiFi; a missing manager or no active network makes every check false.
 */
package com.ixlaza.downloader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查。
 */
public class CLNetCheckUtil {

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 当前有可用的网络连接 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	/** 当前使用的是移动数据（2G/3G/4G） */
	public static boolean is3rd(Context context) {
		NetworkInfo info = getActiveInfo(context);
		// Only TYPE_MOBILE counts here; other connected types such as Ethernet give false both
		// here and in isWifi.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** 当前使用的是 WiFi */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
