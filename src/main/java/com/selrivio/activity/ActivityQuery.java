/*
 * Screen that shows an order's shipment number from the "deliverId" intent extra, or a
 * no-information message when that extra is missing, with a return button that closes it.
 */
package com.selrivio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.util.SystemStatus;

/**
 * 查询物流：显示订单的运单号（"deliverId"）。
 */
public class ActivityQuery extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_query);
		SystemStatus.setStatus(this, findViewById(R.id.status));
		initView();
	}

	public void initView() {
		findViewById(R.id.btn_return).setOnClickListener(this);
		TextView deliverId = (TextView) findViewById(R.id.text_deliver_id);
		TextView tip = (TextView) findViewById(R.id.text_query_tip);
		String id = getIntent().getStringExtra("deliverId");
		// 还没有运单号时只提示暂无物流信息
		if (id == null || id.trim().length() == 0) {
			deliverId.setText(R.string.screens_query_none);
			tip.setVisibility(View.GONE);
		} else {
			// The trimmed id is shown. Because the check above also trims, an extra made only of
			// whitespace takes the no-information branch.
			deliverId.setText(id.trim());
			tip.setText(R.string.screens_query_tip);
			tip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the return button is registered with this listener; any other id falls through to
		// default.
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		default:
			break;
		}
	}
}
