/*
 * Builds and shows short toasts from the dialog_toast1 layout, taking either a string or a string
 * resource id. Both overloads choose the top or bottom placement and the matching animation style
 * from isFloat, fill the layout's text view, then attach the view and show it.
 */
package com.ixlaza.downloader.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;

public class ToastUtils {

	/**
	 * Shows a short custom toast stretched across the screen width. When isFloat is true it sits
	 * at the top, offset down by IxlazaAPP.TITLE_HEIGHT; otherwise it sits at the bottom.
	 */
	public static void showToast(String msg, Context context, boolean isFloat) {
		Toast toast = new Toast(context);
		// Inflated with no parent, so the toast owns the view.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_toast1, null);
		if (isFloat) {
			ToastAnimUtils.setToasAnim(toast, R.style.lite_animation_toast_top);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, IxlazaAPP.TITLE_HEIGHT);
		} else {
			ToastAnimUtils.setToasAnim(toast, R.style.lite_animation_toast_bottom);
			toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
		}
		// With a null msg the text view keeps whatever text the layout itself defines.
		if (msg != null) {
			TextView name = (TextView) view.findViewById(R.id.txt_dialog_toast);
			name.setText(msg);
		}
		toast.setDuration(Toast.LENGTH_SHORT);
		// A Toast built with its constructor has no view of its own, so the view must be set
		// before show.
		toast.setView(view);
		toast.show();
	}

	/**
	 * Resource-id variant; getString resolves the id, so there is no null branch here.
	 */
	public static void showToast(int stringId, Context context, boolean isFloat) {
		Toast toast = new Toast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_toast1, null);
		if (isFloat) {
			ToastAnimUtils.setToasAnim(toast, R.style.lite_animation_toast_top);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, IxlazaAPP.TITLE_HEIGHT);
		} else {
			ToastAnimUtils.setToasAnim(toast, R.style.lite_animation_toast_bottom);
			toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
		}
		TextView name = (TextView) view.findViewById(R.id.txt_dialog_toast);
		name.setText(context.getString(stringId));
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
}
