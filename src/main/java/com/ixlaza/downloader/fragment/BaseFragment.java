/*
 * Supplies a shared progress dialog and a handler that turns numeric error codes into toasts for
 * fragments that extend it. showProgressDialog builds one loading dialog per fragment on first use
 * and shows it. removeProgressDialog dismisses it half a second later through the same handler.
 */
package com.ixlaza.downloader.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.util.ToastUtils;
import com.selrivio.util.YlStrUtil;

public class BaseFragment extends Fragment {

	public Dialog mProgressDialog;
	private String mProgressMessage = "请稍候...";

	/**
	 * Codes 1 to 4 each show a toast in the current activity and log the same text; any other what
	 * value is ignored.
	 */
	@SuppressLint("HandlerLeak")
	public  Handler baseHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
               ToastUtils.showToast("文件错误，请重试", getActivity(), true);
               Log.i("TAG", "文件错误，请重试");
				break;
			case 2:
				  ToastUtils.showToast("无响应，请重试", getActivity(), true);
					Log.i("TAG", "无响应，请重试");
				break;
			case 3:
				  ToastUtils.showToast("无网络，请重试", getActivity(), true);
					Log.i("TAG", "无网络，请重试");
				break;
			case 4:
				  ToastUtils.showToast("下载失败，请重试", getActivity(), true);
					Log.i("TAG", "下载失败，请重试");
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Dismissal is posted through baseHandler with a 500 ms delay, so a dialog shown and removed
	 * quickly still appears briefly; a null dialog is skipped and dismiss errors are only printed.
	 */
	public void removeProgressDialog() {
		baseHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, 500);
	}
	
	public  void showProgressDialog(String message) {
		try {
			
			// A detached fragment has no activity to host the dialog, so nothing is shown.
			if(getActivity()==null) return;
			
			if (!YlStrUtil.isEmpty(message))
				mProgressMessage = message;
			// The dialog is built once and reused on later calls.
			if (mProgressDialog == null) {
				mProgressDialog= createLoadingDialog(getActivity(), "数据加载中...");
				mProgressDialog.setCanceledOnTouchOutside(false);
			}
			getActivity().showDialog(0);
			mProgressDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static Dialog createLoadingDialog(Context context, String msg) {  
		  
        LayoutInflater inflater = LayoutInflater.from(context);  
        View v=null;
        // The boolean night_mode in the FieldUser preferences, defaulting to false, selects which
        // progress layout is inflated.
        if(context.getSharedPreferences("FieldUser", 0).getBoolean("night_mode", false))
        {
        	 v = inflater.inflate(R.layout.view_progress_dialog_main_night, null);
        }
        else
        {
        	 v = inflater.inflate(R.layout.view_progress_dialog_main, null);
        } 
         
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT)); // 设置布局  
        return loadingDialog;  
  
    }  


}
