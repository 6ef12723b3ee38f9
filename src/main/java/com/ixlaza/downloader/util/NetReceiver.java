/*
 * Reacts only to connectivity-change broadcasts and shows a toast when no active network is
 * connected; regaining a connection shows nothing.
 */
package com.ixlaza.downloader.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 网络变化广播：网络断开时提示用户。
 */
public class NetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
				&& !CLNetCheckUtil.isNetworkAvailable(context)) {
			ToastUtils.showToast("网络已断开", context, false);
		}
	}
}
