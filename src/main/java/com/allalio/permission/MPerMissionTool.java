/*
 * Static shortcuts that only check, through the shared PermissionsManager, whether a context holds
 * storage-write access, phone-state access, or both. Nothing is requested here.
 */
package com.allalio.permission;

import android.content.Context;

public class MPerMissionTool {
    /**
     * 文件读取和写入的权限
     */
    public static boolean hasFileIoPermision(Context context) {
        return PermissionsManager.getInstance().hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }


    /**
     * 获取唯一标识的权限
     */
    public static boolean hasPhonePermision(Context context) {
        return PermissionsManager.getInstance().hasPermission(context, "android.permission.READ_PHONE_STATE");
    }


    public static boolean hadPermission(Context context){
        // Short-circuits, so the phone-state check runs only when storage write is granted. A null
        // context gives false.
        return hasFileIoPermision(context) && hasPhonePermision(context);
    }
}
