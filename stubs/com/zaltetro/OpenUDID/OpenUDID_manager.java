// Stand-in for the OpenUDID library used by the customer-service SDK (not served by any registry).
package com.zaltetro.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 本机标识：第一次 sync 时生成一个随机 UUID（不带 "-"）存进 SharedPreferences，
 * 以后一直用它，卸载重装后才会变。sync 是同步的，返回后 isInitialized() 即为 true。
 */
public class OpenUDID_manager {

    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";

    private static String openUDID = null;

    public static synchronized void sync(Context context) {
        if (openUDID != null) {
            return;
        }
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(PREF_KEY, id).commit();
        }
        openUDID = id;
    }

    public static synchronized boolean isInitialized() {
        return openUDID != null;
    }

    public static synchronized String getOpenUDID() {
        return openUDID;
    }
}
