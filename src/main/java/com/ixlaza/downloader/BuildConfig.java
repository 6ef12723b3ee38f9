package com.ixlaza.downloader;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ixlaza.downloader";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 22;
    public static final String VERSION_NAME = "2.0.8.7";
    public static final int serverType = 1;

    public static final String ALIPAY_APPID = "alipay_appid";
    public static final String ALIPAY_PID = "alipay_pid";
}
