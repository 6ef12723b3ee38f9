// Stand-in for UMeng push (com.umeng.umsdk:push 6.0.1). The served SDK can't run here: its classes carry no
// stack map frames (VerifyError on the JVM) and, with verification off, it calls a fixed IP address. Only the
// members the app calls; push does nothing visible and no message ever arrives.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * 收到推送消息时的处理；基类什么也不做。
 */
public class UmengMessageHandler {

    /** 自定义消息 */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** 通知消息 */
    public void dealWithNotificationMessage(Context context, UMessage msg) {
    }

    /** 返回 null 表示用默认的通知样式 */
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
