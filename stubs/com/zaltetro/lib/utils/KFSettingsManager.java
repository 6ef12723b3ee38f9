// Stand-in for the customer-service (KF) SDK, which no registry serves: written from the app's callers.
package com.zaltetro.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 客服账号设置，存在 SharedPreferences（kf_settings）里。没设过的值是 ""。
 */
public class KFSettingsManager {

    private static final String PREFS_NAME = "kf_settings";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_NICKNAME = "nickname";

    private final SharedPreferences prefs;

    private KFSettingsManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static KFSettingsManager getSettingsManager(Context context) {
        return new KFSettingsManager(context);
    }

    public String getUsername() {
        return prefs.getString(KEY_USERNAME, "");
    }

    public void setUsername(String username) {
        prefs.edit().putString(KEY_USERNAME, username).commit();
    }

    public String getPassword() {
        return prefs.getString(KEY_PASSWORD, "");
    }

    public void setPassword(String password) {
        prefs.edit().putString(KEY_PASSWORD, password).commit();
    }

    public void setNickname(String nickname) {
        prefs.edit().putString(KEY_NICKNAME, nickname).commit();
    }
}
