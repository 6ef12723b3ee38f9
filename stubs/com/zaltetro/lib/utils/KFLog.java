// Stand-in for the customer-service (KF) SDK, which no registry serves: written from the app's callers.
package com.zaltetro.lib.utils;

import android.util.Log;

public class KFLog {

    private static final String TAG = "KFLog";

    public static void d(String msg) {
        Log.d(TAG, msg == null ? "null" : msg);
    }
}
