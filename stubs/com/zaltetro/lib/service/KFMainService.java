// Stand-in for the customer-service (KF) SDK, which no registry serves: written from the app's callers.
// The SDK's chat server can't be had here, so this is a plain local stand-in (not an Android Service):
// it keeps the SDK's broadcast contract and always reports the customer service as offline.
package com.zaltetro.lib.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zaltetro.lib.utils.KFLog;

/**
 * 客服服务。处理 "com.zaltetro.lib.action.CONNECT"：本地的访客会话登录后广播
 * "com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED"（int new_state，只用 1-6，3 表示已登录）。
 * 广播都在主线程上稍后发出，这时界面已在 onStart 里登记好接收者。
 */
public class KFMainService {

    public static final String ACTION_CONNECT = "com.zaltetro.lib.action.CONNECT";
    public static final String ACTION_CONNECTION_CHANGED = "com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED";
    public static final String ACTION_WORKGROUP_ONLINESTATUS = "com.zaltetro.lib.action.XMPP.WORKGROUP_ONLINESTATUS";

    /** 已登录 */
    public static final int STATE_CONNECTED = 3;

    /** 当前聊天的客服工作组 */
    public static String CURRENT_WORKGROUP = "";

    private static Context appContext;

    public static void handleAction(Context context, String action) {
        appContext = context.getApplicationContext();
        if (ACTION_CONNECT.equals(action)) {
            Intent i = new Intent(ACTION_CONNECTION_CHANGED);
            i.putExtra("new_state", STATE_CONNECTED);
            sendBroadcast(context, i);
        } else {
            KFLog.d("unknown action " + action);
        }
    }

    /** 客服工作组是否在线：替身里总是 "offline" */
    public static void sendOnlineStatus(Context context, String workgroup) {
        appContext = context.getApplicationContext();
        Intent i = new Intent(ACTION_WORKGROUP_ONLINESTATUS);
        i.putExtra("workgroup", workgroup);
        i.putExtra("onlinestatus", "offline");
        sendBroadcast(context, i);
    }

    /** 在主线程上弹出提示；context 为 null 时用最近一次调用本服务时的应用 context */
    public static void displayToast(final String msg, Context context, final boolean isLong) {
        KFLog.d(msg);
        final Context c = context != null ? context.getApplicationContext() : appContext;
        if (c == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(c, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void sendBroadcast(Context context, final Intent intent) {
        final Context c = context.getApplicationContext();
        intent.setPackage(c.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                c.sendBroadcast(intent);
            }
        });
    }
}
