/*
 * Two static helpers for runtime permissions: a check delegated to PermissionsManager and a
 * request sent straight to the platform.
 */
package com.ixlaza.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import com.allalio.permission.PermissionsManager;

/**
 * 运行时权限。申请结果回到 Activity 的 onRequestPermissionsResult(requestCode, ...)。
 */
public class PermissionUtil {

    /** 所有权限都已授予时为 true */
    public static boolean checkPermission(Context context, String... permissions) {
        // Asks the shared PermissionsManager instance about every permission passed in.
        return PermissionsManager.getInstance().hadAllPermissions(permissions, context);
    }

    /**
     * 直接向系统申请（不经 PermissionsManager 的请求队列，页面没有把结果转给它，
     * 否则同一 requestCode 第二次申请会被丢弃）。
     */
    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
