// Stand-in for UMeng push (com.umeng.umsdk:push 6.0.1). The served SDK can't run here: its classes carry no
// stack map frames (VerifyError on the JVM) and, with verification off, it calls a fixed IP address. Only the
// members the app calls; push does nothing visible and no message ever arrives.
package com.umeng.message.entity;

/**
 * 一条推送消息。
 */
public class UMessage {

    /** 自定义消息的内容（应用里是 JSON） */
    public String custom;

    /** 通知样式编号 */
    public int builder_id;
}
