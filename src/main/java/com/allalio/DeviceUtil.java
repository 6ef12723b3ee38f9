/*
 * Device helpers. One checks for a connection through the system ConnectivityManager, and the
 * other hands request encryption to BaseActivity.encodeData.
 */
package com.allalio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixlaza.downloader.ac.BaseActivity;

/**
 * 设备相关的工具。
 */
public class DeviceUtil {

    /**
     * 当前是否连着网络。
     */
    public static boolean isConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline, and so does a null active network on
        // the next lines.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 加密请求内容：与账号服务的请求一样，用应用的 RSA 公钥分段加密（BaseActivity.encodeData）。
     */
    public static String encodeData(String data) {
        return BaseActivity.encodeData(data);
    }
}
