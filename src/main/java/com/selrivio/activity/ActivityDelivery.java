/*
 * Lists the delivery options passed in the intent, marks each one whose type equals the "type"
 * extra, and returns the option the user taps. initView disables pull-to-refresh and load-more
 * because the list is fixed. onClick handles taps on lv_parent views whose tag holds a Delivery.
 * The tapped Delivery is returned under "delivery" with result code 121, and then the screen
 * closes.
 */
package com.selrivio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.util.SystemStatus;
import com.selrivio.adapter.DeliveryAdapter;
import com.selrivio.model.PreOrder.Delivery;
import com.selrivio.zero.pullview.YlPreLoadPullListView;

import java.util.List;

/**
 * 快递信息
 */
public class ActivityDelivery extends BaseActivity implements OnClickListener {

	private static String TAG = "AddressManger";


	private List<Delivery> deliveries = null;
	private YlPreLoadPullListView deliveryListView = null;

	private DeliveryAdapter deliveryAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_delivery);

		SystemStatus.setStatus(this, findViewById(R.id.status));
		// A failure in initView, such as missing extras, is caught and logged, leaving the list
		// without an adapter.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		findViewById(R.id.btn_return).setOnClickListener(this);
		deliveryListView = (YlPreLoadPullListView) findViewById(R.id.mListView);
		deliveryListView.setPullRefreshEnable(false);
		deliveryListView.setPullLoadEnable(false);
		deliveries = (List<Delivery>) getIntent().getExtras().getSerializable(
				"delivery");
		int type = getIntent().getIntExtra("type", 0);
		// Every option whose type matches is marked, so duplicate types can leave several rows
		// selected.
		for (int i = 0; i < deliveries.size(); i++) {
			Delivery delivery = deliveries.get(i);
			if (delivery.type == type) {
				delivery.isSelected = true;
			}
		}

		deliveryAdapter = new DeliveryAdapter(this, deliveries);
		View view = LayoutInflater.from(this).inflate(
				R.layout.order_delivery_header, null);
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView once an adapter is set.
		deliveryListView.addHeaderView(view);
		deliveryListView.setAdapter(deliveryAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.lv_parent:
			// Relies on the tapped view's tag being a Delivery; any other tag makes this cast
			// throw.
			Delivery delivery = (Delivery) v.getTag();
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("delivery", delivery);
			mIntent.putExtras(mBundle);
			setResult(121, mIntent);
			delivery.isSelected = true;
			deliveryAdapter.notifyDataSetChanged();
			finish();
			break;
		default:
			break;
		}
	}
}
