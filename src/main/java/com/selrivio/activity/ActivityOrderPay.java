/*
 * Shows payment buttons for a serialized Order taken from the intent. The pay button hands the
 * order, as a JSON string, to LusirPay on the "alipay" channel, and mCallBack receives the
 * outcome. On success, or on back, closePayView sends a broadcast, then finishes and opens the
 * main screen after a delay.
 */
package com.selrivio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.SystemStatus;
import com.selrivio.model.Order;
import com.selrivio.util.LusirPay;
import com.selrivio.util.http.HttpUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityOrderPay extends BaseActivity implements View.OnClickListener {
	private static String TAG = "ActivityOrderPay";

	/**
	 * Callback contract reporting success with a type, or failure with a state and message.
	 */
	public interface LyPayResult {
		void lyPayYes(int type);

		void lyPayNo(int state,String message);
	}

	private HttpUtil mAbHttpUtil;
	private static final int REQUEST_CODE_PAYMENT = 1;
	private Order orderInfo = null;
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBarSp().setTitle("订单提醒");
		setContentView(R.layout.activity_order_pay);
		SystemStatus.setStatus(this, this.getActionBarSp().getTitleLayout());

		mAbHttpUtil = HttpUtil.getInstance(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderInfo = (Order) bundle.getSerializable("orderInfo");
		}
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		((Button) findViewById(R.id.btn_wechat_pay)).setVisibility(View.GONE);
		findViewById(R.id.btn_pay).setOnClickListener(this);
		findViewById(R.id.btn_union_pay).setOnClickListener(this);
		findViewById(R.id.btn_wechat_pay).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	/**
	 * Sends an "am" broadcast. After 500 ms a Timer finishes this screen and starts MainActivity1
	 * with extra am=true.
	 */
	private void closePayView() {
		sendBroadcast(new Intent("am"));
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				Intent intent = new Intent(ActivityOrderPay.this,
						MainActivity1.class);
				intent.putExtra("am", true);
				finish();
				startActivity(intent);
				
			}
		}, 500);
	}

	private LusirPay.IPayCallBack mCallBack = new LusirPay.IPayCallBack() {

		@Override
		public void onPaySuccess(String result) {
			showToast("支付成功");
			closePayView();
		}

		@Override
		public void onPayFailed(String result) {
			 // A failed result only shows a toast, so the screen stays open for another try.
			 showToast("支付取消");
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			new LusirPay(ActivityOrderPay.this, mCallBack).pay(
					Json.ObjToString(orderInfo), "alipay");
			break;
		case R.id.btn_wechat_pay:
			new LusirPay(ActivityOrderPay.this, mCallBack);
			showToast("有待开发");
			break;
		case R.id.btn_union_pay:
			new LusirPay(ActivityOrderPay.this, mCallBack);
			break;
		case R.id.btn_back:
			closePayView();
			break;
		}

	}
}
