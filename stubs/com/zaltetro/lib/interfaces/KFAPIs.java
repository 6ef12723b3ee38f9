// Stand-in for the customer-service (KF) SDK, which no registry serves: written from the app's callers.
// The chat server can't be had here: visitors log in to a local session, and the customer service is
// always reported offline (see KFMainService).
package com.zaltetro.lib.interfaces;

import android.app.Activity;
import android.content.Context;

import com.zaltetro.OpenUDID.OpenUDID_manager;
import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.utils.KFUtils;

/**
 * 客服 SDK 的入口。
 */
public class KFAPIs {

    public static final String APPMSGSERVICE_HOST = "appmsgservice." + KFTools.APP_DOMAIN;
    public static final String APPMSG_NS = "urn:xmpp:appmsg:info:1";
    public static final String KEFU_NS = "urn:xmpp:kefu:chat:assign:1";
    public static final String APPMSG_MENU_NS = "urn:xmpp:appmsg:menu:1";

    private static final String VISITOR_PASSWORD = "zaltetro";

    /** 以访客身份登录：第一次用 appkey + "_" + 本机标识 作用户名，存进设置 */
    public static void visitorLogin(Context context) {
        KFSettingsManager settings = KFSettingsManager.getSettingsManager(context);
        if (settings.getUsername().length() < 1) {
            OpenUDID_manager.sync(context);
            settings.setUsername(KFUtils.getAppKey(context) + "_" + OpenUDID_manager.getOpenUDID());
            settings.setPassword(VISITOR_PASSWORD);
        }
        KFTools.startSvcIntent(context, KFMainService.ACTION_CONNECT);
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
