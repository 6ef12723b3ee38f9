// Stand-in for UMeng push (com.umeng.umsdk:push 6.0.1). The served SDK can't run here: its classes carry no
// stack map frames (VerifyError on the JVM) and, with verification off, it calls a fixed IP address. Only the
// members the app calls; push does nothing visible and no message ever arrives.
package com.umeng.message;

import android.content.Context;

/**
 * 推送入口。这里没有推送服务器：注册和设置别名都以失败回调，处理器只是记下来（SDK 收到消息时交给它们）。
 */
public class PushAgent {

    private static PushAgent instance;

    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void register(IUmengRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("-1", "推送服务不可用");
        }
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void setAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        if (callBack != null) {
            callBack.onMessage(false, "推送服务不可用");
        }
    }
}
