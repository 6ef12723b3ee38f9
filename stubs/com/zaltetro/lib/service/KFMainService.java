// Stand-in for the customer-service (KF) SDK, which no registry serves: written from the app's callers.
// Not an Android Service: it runs the SDK's work on threads of its own, logs the visitor in to the SDK's XMPP server
// (KFXmppManager), keeps the SDK's broadcast contract, and reports the customer service as offline (no agent can sign in).
package com.zaltetro.lib.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.xmpp.XmppAccountManager;

/**
 * 客服服务。处理 "com.zaltetro.lib.action.CONNECT"：用 KFSettingsManager 里的用户名和密码登录 XMPP 服务器，
 * 把连接交给 XmppAccountManager（经 KFXmppManager），再广播到达的状态
 * "com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED"（int new_state，只用 1-6：3 已登录，1 未连上）。
 * 广播都在主线程上发出。
 */
public class KFMainService {

    public static final String ACTION_CONNECT = "com.zaltetro.lib.action.CONNECT";
    public static final String ACTION_CONNECTION_CHANGED = "com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED";
    public static final String ACTION_WORKGROUP_ONLINESTATUS = "com.zaltetro.lib.action.XMPP.WORKGROUP_ONLINESTATUS";

    /** 已登录 */
    public static final int STATE_CONNECTED = 3;
    /** 未连上 */
    public static final int STATE_DISCONNECTED = 1;

    /** 当前聊天的客服工作组 */
    public static String CURRENT_WORKGROUP = "";

    private static Context appContext;

    private static KFXmppManager xmppManager;

    public static void handleAction(Context context, final String action) {
        appContext = context.getApplicationContext();
        run(new Runnable() {
            @Override
            public void run() {
                if (ACTION_CONNECT.equals(action)) {
                    connect();
                } else {
                    KFLog.d("unknown action " + action);
                }
            }
        });
    }

    /** 在服务的后台线程上执行（注册、登录要连网，不能在主线程上） */
    public static void run(Runnable task) {
        new Thread(task, "KFMainService").start();
    }

    private static synchronized void connect() {
        if (xmppManager == null) {
            xmppManager = new KFXmppManager();
            XmppAccountManager.getInstance(appContext).registerListener(xmppManager);
        }
        KFSettingsManager settings = KFSettingsManager.getSettingsManager(appContext);
        Intent i = new Intent(ACTION_CONNECTION_CHANGED);
        i.putExtra("new_state", xmppManager.connect(settings.getUsername(), settings.getPassword()));
        sendBroadcast(appContext, i);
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
