/*
 * Reads the installed package's versionCode from the package manager; when the lookup throws, it
 * prints the stack trace and returns 0.
 */
package com.ixlaza.downloader.util;

import android.content.Context;

/**
 * 应用版本。
 */
public class VesionTools {

	/** 当前安装包的 versionCode，读取失败时为 0 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
