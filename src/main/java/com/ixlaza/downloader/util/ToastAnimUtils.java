/*
 * Sets a toast's window animation style by using reflection to reach the toast's private TN object
 * and its window layout parameters. Any failure along the way is logged, and the toast keeps its
 * default animation.
 */
package com.ixlaza.downloader.util;

import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * 设置 Toast 的进出动画（窗口动画样式）。
 */
public class ToastAnimUtils {

	/**
	 * 通过反射改 Toast 内部 TN 的窗口参数；新系统不允许时保持系统默认动画。
	 */
	public static void setToasAnim(Toast toast, int animStyle) {
		try {
			Field tnField = Toast.class.getDeclaredField("mTN");
			tnField.setAccessible(true);
			Object tn = tnField.get(toast);
			Field paramsField = tn.getClass().getDeclaredField("mParams");
			paramsField.setAccessible(true);
			Object params = paramsField.get(tn);
			if (params instanceof WindowManager.LayoutParams) {
				((WindowManager.LayoutParams) params).windowAnimations = animStyle;
			}
		} catch (Throwable e) {
			LogUtils.d("ToastAnimUtils", "无法设置 Toast 动画: " + e.getMessage());
		}
	}
}
