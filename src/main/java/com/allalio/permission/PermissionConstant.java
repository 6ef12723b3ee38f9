/*
 * Two distinct fixed request codes for passing to permission requests.
 */
package com.allalio.permission;

public class PermissionConstant {

    public static final int GAMEDATA_REQUEST_CODE = 200;
    public static final int LY_SDK_REQUST_CODE = 201;
}
