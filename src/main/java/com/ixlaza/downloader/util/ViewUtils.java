/*
 * Gives the screen size in pixels and converts dp to pixels, all from the context's display
 * metrics.
 */
package com.ixlaza.downloader.util;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算。
 */
public class ViewUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** dp 转 px，四舍五入 */
	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the result: 10 dp at density 2.75 gives 27.5 + 0.5 =
		// 28 px.
		return (int) (dp * density + 0.5f);
	}
}
