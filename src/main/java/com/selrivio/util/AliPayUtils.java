/*
 * Runs an Alipay payment for an Activity. payV2 reads orderParam and sign from a JSON string,
 * joins them into one order string, and calls the SDK's blocking PayTask.payV2 on a new thread.
 * The result map comes back as a message to mHandler, which shows a success toast for status
 * "9000" and a failure toast for any other status. An empty orderParam shows a warning dialog
 * instead, and its button finishes the Activity.
 */
package com.selrivio.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayUtils {

	public static final String TAG = "AliPayUtils";
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_AUTH_FLAG = 2;

	private Activity mContext;

	public AliPayUtils(Activity activity) {
		this.mContext = activity;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				// Only the exact status "9000" counts as success. For example, "6001" or a null
				// status shows the failure toast.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();

				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 支付宝支付业务
	 * 参数为包含 orderParam 和 sign 的 json
	 */
	public void payV2(String orderInfoJson) {
		// The empty defaults survive a JSONException. If orderParam is missing, the dialog below
		// handles it; if only sign is missing, payment still goes ahead with an empty sign.
		String orderParam = "";
		String sign = "";
		
		try {
			JSONObject orderInfo = new JSONObject(orderInfoJson);
			orderParam = orderInfo.getString("orderParam");
			sign = orderInfo.getString("sign");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e(TAG,"orderParam:"+orderParam+"sign:"+sign);

		if (TextUtils.isEmpty("com.example.downloader") || (TextUtils.isEmpty(orderParam))) {
			new AlertDialog.Builder(mContext).setTitle("警告").setMessage("需要配置APPID | orderParam")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
							mContext.finish(); 
						}
					}).show();
			return;
		}

		/* orderParam 必须由服务器给出 */
		String orderInfo = OrderInfoUtil2_0.buildOrderParam(OrderInfoUtil2_0.buildOrderParamMap(orderParam, true))+ "&" + sign;

		// PayTask.payV2 blocks until the user leaves the Alipay flow, so it runs on its own
		// thread. The Message then carries the result map back to mHandler's thread.
		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(mContext);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(orderInfo, true);

				Log.i("msp", result.toString());
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 获取Version
	 */
	public void getSDKVersion() {
		// Builds a PayTask only to read its version, then toasts it on the caller's thread, which
		// needs a Looper.
		PayTask payTask = new PayTask(mContext);
		String version = payTask.getVersion();
		Toast.makeText(mContext, version, Toast.LENGTH_SHORT).show();
	}

}
