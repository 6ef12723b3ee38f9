/*
 * Base fragment that gives subclasses toasts with a custom layout, one reusable loading dialog and
 * a main-thread handler that turns message codes into retry toasts. showProgressDialog builds the
 * dialog on first use and shows the same one afterwards. removeProgressDialog dismisses it 500 ms
 * later through baseHandler. createLoadingDialog picks a night or day layout from a saved
 * preference.
 */
package com.selrivio.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlaza.downloader.R;
import com.selrivio.util.YlStrUtil;

public class BaseFragment extends Fragment{
	public Dialog mProgressDialog;
	private String mProgressMessage = "请稍候...";
	/**
	 * what values 1 to 4 each show a retry toast and log the same text; any other value is
	 * ignored.
	 */
	@SuppressLint("HandlerLeak") public Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showToast("文件错误，请重试");
				Log.i("TAG", "文件错误，请重试");
				break;
			case 2:
				showToast("无响应，请重试");
				Log.i("TAG", "无响应，请重试");
				break;
			case 3:
				showToast("无网络，请重试");
				Log.i("TAG", "无网络，请重试");
				break;
			case 4:
				showToast("下载失败，请重试");
				Log.i("TAG", "下载失败，请重试");
				break;
			}
		}
	};

	/**
	 * 显示Toast
	 * 
	 * @param text 显示的文字
	 */
	public void showToast(String text) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_toast, null);
		// With null text the toast shows whatever the layout's text view holds by default.
		if (text != null) {
			TextView txtView = (TextView) v.findViewById(R.id.txt_dialog_toast);
			txtView.setText(text);
		}
		Toast mToast = new Toast(getActivity());
		mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setView(v);
		mToast.show();
	}

	/**
	 * 显示Toast
	 * 
	 * @param id 文字资源id
	 */
	public void showToast(int id) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_toast, null);
		TextView txtView = (TextView) v.findViewById(R.id.txt_dialog_toast);
		txtView.setText(getString(id));
		Toast mToast = new Toast(getActivity());
		mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setView(v);
		mToast.show();
	}

	/**
	 * 消除ProgressDialog
	 */
	public void removeProgressDialog() {
		// Dismissal waits 500 ms; any exception from dismiss is caught and printed.
		baseHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 500);
	}

	public void showProgressDialog(String event) {
		try {
			// Returns without showing anything once the fragment has no activity.
			if (getActivity() == null) {
				return;
			}
			if (!YlStrUtil.isEmpty(event)) {
				mProgressMessage = event;
			}
			// The dialog is built once per fragment and reused on later calls.
			if (mProgressDialog == null) {
				mProgressDialog = BaseFragment.createLoadingDialog(
						getActivity(), "数据加载中...");
				mProgressDialog.setCanceledOnTouchOutside(false);
			}
			getActivity().showDialog(0);
			mProgressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 得到自定义的progressDialog
	 * 
	 * @param context
	 * @param msg
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {

		LayoutInflater inflater = LayoutInflater.from(context);
		SharedPreferences prefs = context.getSharedPreferences(
				"FieldUser", Context.MODE_PRIVATE);
		boolean isNightMode = prefs.getBoolean("night_mode",
				false);
		View v;
		if (isNightMode) {
			v = inflater.inflate(R.layout.view_progress_dialog_main_night, null);// 得到加载view
		} else {
			v = inflater.inflate(R.layout.view_progress_dialog_main, null);// 得到加载view
		}
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局

		return loadingDialog;
	}
}
