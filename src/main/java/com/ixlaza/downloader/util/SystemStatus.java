/*
 * Makes the status bar translucent from KitKat on, so the activity's content draws beneath it. It
 * then pushes the given view down by the status bar's pixel height, either as extra top padding
 * for a container or as the fixed height of a spacer view.
 */
package com.ixlaza.downloader.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：状态栏设为透明，页面顶部留出状态栏的高度。
 */
public class SystemStatus {

	/**
	 * view 为占位 View 时把它的高度设为状态栏高度；为标题栏等布局时在顶部加上同样高度的内边距。
	 * view 为 null 时只设置状态栏透明。
	 */
	public static void setStatus(Activity activity, View view) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return;
		}
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (view == null) {
			return;
		}
		// A container gets the height added to whatever top padding it already has, so calling
		// this twice on one view adds it twice.
		int height = getStatusBarHeight(activity);
		if (view instanceof ViewGroup) {
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
					view.getPaddingRight(), view.getPaddingBottom());
		} else {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			} else {
				lp.height = height;
			}
			view.setLayoutParams(lp);
		}
	}

	private static int getStatusBarHeight(Activity activity) {
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
	}
}
