/*
 * Holds mutable static flags and a timestamp shared app-wide.
 */
package com.selrivio.util;

/**
 * 存取应用全局数据
 */
public class YlAppData {

    public static boolean DEBUG = false;

    public static boolean mMonitorOpened = false;

    public static long startLogTimeInMillis = 0;
}
