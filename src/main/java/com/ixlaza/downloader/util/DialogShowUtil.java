/*
 * Builds and shows a warning-type SweetAlertDialog from the given texts and listeners; the shorter
 * overload forwards to the longer one with no cancel listener.
 */
package com.ixlaza.downloader.util;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 提示对话框（SweetAlertDialog）。没有取消监听时，点取消只关闭对话框。
 */
public class DialogShowUtil {

	public static void showWrongDialog(Context context, String title, String content, String cancelText,
			String confirmText, boolean showCancel, SweetAlertDialog.OnSweetClickListener confirmListener) {
		showWrongDialog(context, title, content, cancelText, confirmText, showCancel, confirmListener, null);
	}

	public static void showWrongDialog(Context context, String title, String content, String cancelText,
			String confirmText, boolean showCancel, SweetAlertDialog.OnSweetClickListener confirmListener,
			SweetAlertDialog.OnSweetClickListener cancelListener) {
		// Each setter returns the dialog, so the whole configuration is chained before show() is
		// called once; showCancel alone decides whether the cancel button appears, whatever
		// cancelText holds.
		SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
				.setTitleText(title)
				.setContentText(content)
				.setCancelText(cancelText)
				.setConfirmText(confirmText)
				.showCancelButton(showCancel)
				.setConfirmClickListener(confirmListener)
				.setCancelClickListener(cancelListener);
		dialog.show();
	}
}
