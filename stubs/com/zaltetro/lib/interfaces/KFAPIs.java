// Stand-in for the customer-service (KF) SDK, which no registry serves: written from the app's callers.
// Visitors register and log in on the SDK's XMPP server (XmppAccountManager, KFMainService); the customer service
// is always reported offline, as no agent can sign in here (see KFMainService).
package com.zaltetro.lib.interfaces;

import android.app.Activity;
import android.content.Context;

import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.xmpp.XmppAccountManager;

/**
 * 客服 SDK 的入口。
 */
public class KFAPIs {

    public static final String APPMSGSERVICE_HOST = "appmsgservice." + KFTools.APP_DOMAIN;
    public static final String APPMSG_NS = "urn:xmpp:appmsg:info:1";
    public static final String KEFU_NS = "urn:xmpp:kefu:chat:assign:1";
    public static final String APPMSG_MENU_NS = "urn:xmpp:appmsg:menu:1";

    /** 以访客身份登录：在客服服务的线程上交给 XmppAccountManager.loginWithOpenUDID（第一次先注册访客） */
    public static void visitorLogin(Context context) {
        final Context app = context.getApplicationContext();
        KFMainService.run(new Runnable() {
            @Override
            public void run() {
                XmppAccountManager.getInstance(app).loginWithOpenUDID();
            }
        });
    }

    /** 查询客服工作组是否在线，结果以 "com.zaltetro.lib.action.XMPP.WORKGROUP_ONLINESTATUS" 广播 */
    public static void checkKeFuIsOnlineAsync(String workgroup, Context context) {
        KFMainService.sendOnlineStatus(context, workgroup);
    }

    /** 打开与客服工作组的对话；客服不在线，只提示一下 */
    public static void startChat(Activity activity, String workgroup, String title, String message,
                                 boolean showGoods, int maxImages, String goodsImageUrl, String goodsUrl,
                                 boolean showRightButton, KFCallBack callBack) {
        KFMainService.CURRENT_WORKGROUP = workgroup;
        KFMainService.displayToast("客服不在线，请稍后再试", activity, false);
    }

    /** 在客服那边显示的昵称，存进设置 */
    public static void setTagNickname(String nickname, Context context) {
        KFSettingsManager.getSettingsManager(context).setNickname(nickname);
    }
}
