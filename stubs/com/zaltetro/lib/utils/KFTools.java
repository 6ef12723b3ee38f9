// Stand-in for the customer-service (KF) SDK, which no registry serves: written from the app's callers.
package com.zaltetro.lib.utils;

import android.content.Context;

import com.zaltetro.lib.service.KFMainService;

/**
 * 客服服务器的地址，以及给客服服务发命令。
 */
public class KFTools {

    /** 客服 XMPP 服务器（stubs/hosts 指向本机的替身服务器） */
    public static final String APP_DOMAIN = "kf.downloader.example";
    public static final int APP_PORT = 5222;
    public static final boolean APP_DEBUG = false;
    public static final String APP_AT_WORKGROUP_DOMAIN = "@workgroup." + APP_DOMAIN;

    /** 把 action（如 "com.zaltetro.lib.action.CONNECT"）交给客服服务处理 */
    public static void startSvcIntent(Context context, String action) {
        KFMainService.handleAction(context, action);
    }
}
