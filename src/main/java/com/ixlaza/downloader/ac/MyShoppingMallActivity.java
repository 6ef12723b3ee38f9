/*
 * Shows the "my mall" menu screen with four clickable rows. Each row's click opens a different
 * screen: address management in manage mode, favoured goods, the order list, or coupon exchange
 * started for a result. The rows are looked up in init after setContentView, which must come first
 * for findViewById to find them.
 */
package com.ixlaza.downloader.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.util.SystemStatus;
import com.selrivio.activity.ActivityCouponExchange;

public class MyShoppingMallActivity extends BaseActivity implements View.OnClickListener{

	// - View
	private RelativeLayout					myshoppingmallOrder;			//" 我的订单
	private RelativeLayout					myshoppingmallVoucher;			//" 我的现金券
	private RelativeLayout					myshoppingmallCollectedGoods;	//" 我收藏的商品
	private RelativeLayout					myshoppingmallAddressManage;	//" 地址管理

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is set before setContentView, and SystemStatus then adjusts the status bar
		// using the action bar's title layout.
		getActionBarSp().setTitle("我的商城");
		setContentView(R.layout.myshopingmall_activity);
		SystemStatus.setStatus(this, getActionBarSp().getTitleLayout());
		init();
	}
	
	private void init(){
		myshoppingmallAddressManage		= (RelativeLayout) findViewById(R.id.layout_myshoppingmall_address_manage);
		myshoppingmallCollectedGoods	= (RelativeLayout) findViewById(R.id.layout_myshoppingmall_collected_goods);
		myshoppingmallOrder				= (RelativeLayout) findViewById(R.id.layout_myshoppingmall_order);
		myshoppingmallVoucher			= (RelativeLayout) findViewById(R.id.layout_myshoppingmall_voucher);
		
		myshoppingmallAddressManage.setOnClickListener(this);
		myshoppingmallCollectedGoods.setOnClickListener(this);
		myshoppingmallOrder.setOnClickListener(this);
		myshoppingmallVoucher.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_myshoppingmall_address_manage:
			Intent intent					= new Intent(this, AddressManagerActivity.class);
			// Passes isManageMode=true so the address screen opens in manage mode.
			intent.putExtra("isManageMode", true);
			startActivity(intent);
			break;
		case R.id.layout_myshoppingmall_collected_goods:
			goToPage(this, ShoppingMallFavoredActivity.class);
			break;
		case R.id.layout_myshoppingmall_order:
			goToPage(this, ShoppingOrderListActivity.class);
			break;
		case R.id.layout_myshoppingmall_voucher:
			Intent orderIntent			= new Intent(this, ActivityCouponExchange.class);
			// Started for a result with request code 200.
			startActivityForResult(orderIntent, 200);
			break;
		default:
			break;
		}
	}
}
