// Stand-in for the customer-service (KF) SDK, which no registry serves: written from the app's callers.
package com.zaltetro.lib.utils;

import android.content.Context;

import com.zaltetro.smack.util.StringUtils;

public class KFUtils {

    /** 本应用在客服系统里的 appkey：用包名 */
    public static String getAppKey(Context context) {
        return context.getPackageName();
    }

    /** 访客用户名是 appkey + "_" + 本机标识（可能带 "@域名/资源"）：取最后一个 "_" 之前的部分 */
    public static String getAppkeyFromUsername(String username) {
        String name = StringUtils.parseName(username);
        if (name == null) {
            return "";
        }
        int index = name.lastIndexOf('_');
        return index > 0 ? name.substring(0, index) : name;
    }
}
