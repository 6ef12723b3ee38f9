/*
 * Lets the user change an existing order, then sends the changed order back. onCreate reads the
 * old Order and the cart lines from the intent. The cart lines are turned into a JSON string in
 * orderDataId, and after a short delay a pre-order request is made whose PreOrder reply drives
 * setView. Picking a coupon, delivery type or address in another screen comes back through
 * onActivityResult. The choice is stored in orderDataId, the shared selection state, and getOrder
 * runs again so prices are recalculated. Submitting validates delivery and address, then posts the
 * edit through the same URL builder.
 */
package com.selrivio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.AddressManagerActivity;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.ShoppingOrderListActivity;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.adapter.OrderAdapter;
import com.selrivio.model.Address;
import com.selrivio.model.Coupon;
import com.selrivio.model.Goods;
import com.selrivio.model.Order;
import com.selrivio.model.OrderDataId;
import com.selrivio.model.PreOrder;
import com.selrivio.model.ShoppingCart;
import com.selrivio.model.Style;
import com.selrivio.util.ReadFile;
import com.selrivio.util.YlStrUtil;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityOrderConfirmEdit extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Starts as the sum of each cart line's style max_discount times its quantity, so 5.0 with num
	 * 2 adds 10. Once a PreOrder arrives, setView replaces it with the server's settlement value.
	 */
	private float maxDiscount;
	/**
	 * Request and result codes come in pairs, and onActivityResult acts only when both codes of a
	 * pair match.
	 */
	public static final int REQ_COUPON = 100;
	public static final int REP_COUPON = 101;
	public static final int REQ_ADDRESS = 110;
	public static final int REP_ADDRESS = 111;
	public static final int REQ_DELIVERY = 120;
	public static final int REP_DELIVERY = 121;

	private ListView pListView;
	private View header, viewAddressDefault, viewAddressNot;
	private View footer;
	private RelativeLayout rela_delivery;
	private ArrayList<ShoppingCart> listToBuy = new ArrayList<ShoppingCart>();
	/**
	 * Currency prefix read from resources in initView and placed before every amount shown.
	 */
	private String markMoney = "";
	private String strReduce1 = "";
	private TextView textTotal, textFreight, textPromotion, textInfo,
			textCouponMoney;
	private LinearLayout noGood;
	/**
	 * Latest server pricing for the current selections; null until the first successful getOrder
	 * reply.
	 */
	private PreOrder preOrder;
	/**
	 * The order being edited. Its id, message, deliver_type and coupon discount seed the edit and
	 * fill gaps in requests.
	 */
	private Order oldOrder;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Holds what the user has chosen: the cart JSON, coupons, delivery and address. getUrl reads
	 * it to build every request.
	 */
	private OrderDataId orderDataId;
	private Handler handler = new Handler();
	private OrderAdapter adapter;
	private ImageView line;
	private boolean isFromCart = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_order_confirm);
		SystemStatus.setStatus(this, findViewById(R.id.status));
		oldOrder = (Order) getIntent().getExtras().getSerializable("order");
		textInfo = (TextView) findViewById(R.id.text_info);
		initView();
	}

	private void initView() {
		findViewById(R.id.btn_return).setOnClickListener(this);
		pListView = (ListView) findViewById(R.id.mListView);
		noGood = (LinearLayout) findViewById(R.id.no_good);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout
				.setColorSchemeResources(android.R.color.holo_blue_bright);

		header = LayoutInflater.from(this).inflate(
				R.layout.order_confirm_header, null);
		viewAddressDefault = header.findViewById(R.id.line1);
		viewAddressNot = header.findViewById(R.id.rela_1);
		viewAddressDefault.setOnClickListener(this);
		viewAddressNot.setOnClickListener(this);

		footer = LayoutInflater.from(this).inflate(R.layout.order_edit_footer,
				null);
		((EditText) footer.findViewById(R.id.edit_msg))
				.setText(oldOrder.message);
		textTotal = (TextView) footer.findViewById(R.id.amount_total);
		textFreight = (TextView) footer.findViewById(R.id.amount_freight);
		textPromotion = (TextView) footer.findViewById(R.id.amount_promotion);
		textCouponMoney = (TextView) footer
				.findViewById(R.id.text_coupon_money);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		footer.findViewById(R.id.rela_coupon).setOnClickListener(this);
		rela_delivery = (RelativeLayout) footer
				.findViewById(R.id.rela_delivery);
		line = (ImageView) footer.findViewById(R.id.line);
		rela_delivery.setOnClickListener(this);

		pListView.addHeaderView(header);
		pListView.addFooterView(footer);
		markMoney = getString(R.string.mark_money);
		strReduce1 = "(" + getString(R.string.mall_order_title_11);
		orderDataId = new OrderDataId();
		// getData must run before initData, because the refresh it schedules builds its URL from
		// orderDataId.shoppingcart.
		getData();
		initData();
	}

	private void initData() {
		// Posted to the view so setRefreshing runs once the layout is attached. The first fetch
		// then follows 800 ms later through onRefresh.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});
		new Handler().postDelayed(new Runnable() {
			public void run() {
				onRefresh();
			}
		}, 800);
	}

	public void getData() {
		try {
			// A missing "shoppingcart" extra leaves listToBuy null. getJson then throws, the
			// exception is caught here, and orderDataId.shoppingcart stays unset.
			listToBuy = (ArrayList<ShoppingCart>) getIntent().getExtras()
					.getSerializable("shoppingcart");
			isFromCart = getIntent().getExtras().getBoolean("isFromCart");
			adapter = new OrderAdapter(ActivityOrderConfirmEdit.this, listToBuy);
			pListView.setAdapter(adapter);
			if (listToBuy != null)
				for (int i = 0; i < listToBuy.size(); i++) {
					ShoppingCart shoppingcart = listToBuy.get(i);
					Style style = shoppingcart.getStyle();
					maxDiscount += style.max_discount * shoppingcart.num;
				}
			getJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readFile() {
		try {
			String data = ReadFile.assetsRead(this, "json.txt");
			Gson gson = new Gson();
			Type test = new TypeToken<Goods>() {
			}.getType();
			JSONObject json = new JSONObject(data);
			Goods goods = gson.fromJson(json.getString("good"), test);
			ShoppingCart shoppingCart = new ShoppingCart();
			shoppingCart.good = goods;
			shoppingCart.num = 3;
			shoppingCart.style_index = 9;
			listToBuy.add(shoppingCart);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a JSON array with one object per cart line holding good_id, num and style_index. For
	 * example, good 42 with num 2 and style 0 becomes [{"good_id":42,"num":2,"style_index":0}].
	 */
	private void getJson() {
		try {
			JSONArray jArray = new JSONArray();
			for (int i = 0; i < listToBuy.size(); i++) {
				ShoppingCart shoppingCart = listToBuy.get(i);
				JSONObject json = new JSONObject();
				json.put("good_id", shoppingCart.good.id);
				json.put("num", shoppingCart.num);
				json.put("style_index", shoppingCart.style_index);
				jArray.put(i, json);
			}
			orderDataId.shoppingcart = jArray.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills header and footer from preOrder and does nothing before the first reply. Whether
	 * delivery can be chosen is decided from the first detail line's goods_category alone.
	 */
	public void setView() {
		if (preOrder == null) {
			Log.d("preOrder", (preOrder == null) + "---");
			return;
		}
		// goods_category 1: no delivery choice needed
		if (preOrder.order.details.get(0).good.goods_category == 1) {
			rela_delivery.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		} else {
			rela_delivery.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
		// When no delivery is chosen yet, the first offered type is taken. getDeliverName below
		// may still replace it with the type matching the order.
		if (preOrder.deliver_types != null && preOrder.deliver_types.size() > 0) {
			if (orderDataId != null)
				if (orderDataId.delivery == null)
					orderDataId.delivery = preOrder.deliver_types.get(0);
		}
		maxDiscount = preOrder.order.settlement_detail.max_discount;
		textTotal.setText(markMoney
				+ ActivityOrderConfirm.paseFloat(preOrder.order.settlement_detail.total_price));

		Log.e("data",
				preOrder.deliver_free_total_price + ",--"
						+ preOrder.order.settlement_detail.toString());
		float freight = preOrder.order.settlement_detail.deliver_price;
		TextView tv = (TextView) footer.findViewById(R.id.text_freight_label);
		tv.setVisibility(View.GONE);
		if (freight > 0) {
			String text1 = getString(R.string.mall_order_label_3);
			String text2 = getString(R.string.mall_order_label_4);
			tv.setText(text1 + preOrder.deliver_free_total_price + text2);
			String tText = ActivityOrderConfirm.paseFloat(preOrder.order.settlement_detail.deliver_price);
			textFreight.setText(markMoney + tText);
		} else {
			textFreight.setText(getString(R.string.mall_order_label_1));
			tv.setVisibility(View.GONE);
		}
		// The coupon discount is cast to int, so 12.8 shows as 12.
		textCouponMoney.setText(getString(R.string.text_coupon_title_1)
				+ (int) preOrder.order.settlement_detail.coupons_discount
				+ getString(R.string.mall_order_label_5));

		Log.e("settlement_detail", "" + preOrder.order.settlement_detail.toString());
		textPromotion.setText(markMoney
				+ ActivityOrderConfirm.paseFloat2(preOrder.order.settlement_detail.discount));
		// A user-chosen address wins over the server default. With neither, the panel that prompts
		// for an address is shown.
		if (orderDataId != null && orderDataId.address != null) {
			setAddressText(orderDataId.address);
		} else
		if (preOrder.default_address != null) {
			viewAddressDefault.setVisibility(View.VISIBLE);
			viewAddressNot.setVisibility(View.GONE);
			setAddressText(preOrder.default_address);
		} else {
			viewAddressDefault.setVisibility(View.GONE);
			viewAddressNot.setVisibility(View.VISIBLE);
		}
		((TextView) footer.findViewById(R.id.text_delivery))
				.setText(getDeliverName());
		
		((TextView) findViewById(R.id.text_pay_amount))
		.setText(markMoney
				+ ActivityOrderConfirm.paseFloat2(preOrder.order.settlement_detail.pay_amount));
		
		TextView text_pay_reduce = (TextView) findViewById(R.id.text_pay_reduce);
		// The reduction note appears only when the discount is not exactly zero.
		if (preOrder.order.settlement_detail.discount == 0) {
			text_pay_reduce.setText("");
		} else {
			text_pay_reduce.setText(strReduce1
					+ ActivityOrderConfirm.paseFloat(preOrder.order.settlement_detail.discount)
					+ ")");
		}
	}

	/**
	 * Looks for the delivery type whose type equals the order's numeric deliver_type. On a match
	 * it also stores that type in orderDataId.delivery as a side effect; otherwise it returns a
	 * fixed default label. A non-numeric deliver_type makes Integer.parseInt throw.
	 */
	public String getDeliverName() {
		for (int i = 0; preOrder.deliver_types != null && i < preOrder.deliver_types.size(); i++) {
			PreOrder.Delivery delivery = preOrder.deliver_types.get(i);
			if (delivery.type == Integer.parseInt(preOrder.order.deliver_type)) {
				orderDataId.delivery = delivery;
				return delivery.name;
			}
		}
		return "快递";
	}

	public void setAddressText(Address address) {
		TextView textName = (TextView) viewAddressDefault
				.findViewById(R.id.text_user_name);
		TextView textPhone = (TextView) viewAddressDefault
				.findViewById(R.id.text_phone);
		TextView textAddress = (TextView) viewAddressDefault
				.findViewById(R.id.text_address);
		textName.setText(address.consignee);
		textPhone.setText(address.mobile);
		textAddress.setText(address.detailed_address);
	}

	/**
	 * Joins the chosen coupon ids with commas, so ids 3 and 7 give "3,7". coupons must be
	 * non-null; getUrl checks this before calling.
	 */
	public String getCouponIds() {
		StringBuilder idStr = new StringBuilder();
		for (Coupon coupon : orderDataId.coupons) {
			if (idStr.length() > 0)
				idStr.append(",");
			idStr.append(coupon.id);
		}
		return idStr.toString();
	}

	/**
	 * Appends the query in a fixed order: cart, optional coupons, delivery, address, optional
	 * message, order_id. Delivery falls back to the old order's type, and address to the PreOrder
	 * default. A message longer than 1000 by YlStrUtil.getLength shows a toast and returns null,
	 * which callers treat as abort. If encoding throws, the partly built URL is returned.
	 */
	public String getUrl(String url) {
		try {
			url = url + "?shoppingcart="
					+ URLEncoder.encode(orderDataId.shoppingcart, "UTF-8");
			if (orderDataId.coupons != null && orderDataId.coupons.size() > 0) {
				url = url + "&coupon_ids="
						+ URLEncoder.encode(getCouponIds(), "UTF-8");
			}
			if (orderDataId.delivery == null) {
				url = url + "&deliver_type=" + oldOrder.deliver_type;
			} else {
				url = url + "&deliver_type=" + orderDataId.delivery.type;
			}
			if (orderDataId.address != null) {
				url = url + "&address_id=" + orderDataId.address.id;
			} else if (preOrder != null && preOrder.default_address != null) {
				url = url + "&address_id=" + preOrder.default_address.id;
			}
			String msg = ((EditText) footer.findViewById(R.id.edit_msg))
					.getText().toString().trim();
			if (msg.length() > 0) {
				url = url + "&message=" + URLEncoder.encode(msg, "UTF-8");
			}
			int textlen = YlStrUtil.getLength(msg);
			if (textlen > 1000) {
				showToast(R.string.mall_order_label_2);
				return null;
			}
			url = url + "&order_id=" + oldOrder.id;
			return url;
		} catch (Exception e) {
			e.printStackTrace();
			return url;
		}
	}

	/**
	 * Fetches recalculated pricing. Reply codes 13203 and 13218 show the server message and the
	 * no-goods panel. Any other reply is parsed as a PreOrder and shown.
	 */
	public void getOrder() {
		String url = getUrl(IxlazaCst.HOST + "/mall/pre_innner_order");
		if (url == null)
			return;
		final HashMap<String, Object> map = new HashMap<String, Object>();
		HttpUtil.newIntance().get(this, url, new RJsonReqHandler(map) {

			@Override
			public void ReqYes(Object o, String data) {
				try {
					JSONObject json = new JSONObject(data);
					if ("13203".equals(json.getString("code"))) {
						showToast(json.getString("message"));
						noGood.setVisibility(View.VISIBLE);
					} else if ("13218".equals(json.getString("code"))) {
						showToast(json.getString("message"));
						noGood.setVisibility(View.VISIBLE);
					} else {
						final Gson gson = new Gson();
						TypeToken<PreOrder> test = new TypeToken<PreOrder>() {
						};
						Type type = test.getType();
						preOrder = gson.fromJson(data, type);
						setView();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// In finally so the refresh spinner stops even when parsing or setView throws.
					swipeRefreshLayout.setRefreshing(false);
				}
			}

			@Override
			public void ReqNo(Object o, SPException exception) {
				showToast("请求失败");
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Submits the edit. The request carries no body map; every value travels in the query from
	 * getUrl plus id and the cart flag.
	 */
	public void makeOrder() {
		String url = getUrl(IxlazaCst.HOST + "/mall/inner_order_edit");
		if (url == null)
			return;
		url = url + "&id=" + oldOrder.id;
		if (isFromCart)
			url += "&is_from_shoppingcart=true";
		// A delivery type is required only when pricing is known and the first item's
		// goods_category is not 1.
		if (preOrder != null && preOrder.order.details.get(0).good.goods_category != 1) {
			if (orderDataId.delivery == null) {
				showToast(R.string.mall_order_label_9);
				return;
			}
		}
		// Needs either a chosen address or a server default address.
		if (orderDataId.address == null
				&& (preOrder == null || preOrder.default_address == null)) {
			showToast(R.string.mall_order_label_10);
			return;
		}
		final HashMap<String, Object> map = new HashMap<String, Object>();
		// The progress dialog is removed in both callbacks, so every path that shows it also
		// closes it.
		showProgressDialog();
		HttpUtil.newIntance().post(this, url, map, new RJsonReqHandler(map) {
			@Override
			public void ReqYes(Object o, String data) {
				try {
					Intent intent = new Intent(ActivityOrderConfirmEdit.this,
							ShoppingOrderListActivity.class);
					showToast("订单已更新");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					removeProgressDialog();
				}
			}

			@Override
			public void ReqNo(Object o, SPException exception) {
				showToast("请求失败");
				removeProgressDialog();
			}
		});
	}

	/**
	 * A null coupon set, such as a result without the "coupon" extra, skips the refetch.
	 */
	public void setCoupon() {
		if (orderDataId.coupons == null)
			return;
		getOrder();
	}

	public void setDelivery() {
		((TextView) footer.findViewById(R.id.text_delivery))
				.setText(orderDataId.delivery.name);
		getOrder();
	}

	/**
	 * Shows the chosen address straight away, then refetches because the address can change the
	 * price.
	 */
	public void setAddress() {
		viewAddressDefault.setVisibility(View.VISIBLE);
		viewAddressNot.setVisibility(View.GONE);
		TextView textName = (TextView) viewAddressDefault
				.findViewById(R.id.text_user_name);
		TextView textPhone = (TextView) viewAddressDefault
				.findViewById(R.id.text_phone);
		TextView textAddress = (TextView) viewAddressDefault
				.findViewById(R.id.text_address);
		textName.setText(orderDataId.address.consignee);
		textPhone.setText(orderDataId.address.mobile);
		textAddress.setText(orderDataId.address.detailed_address);
		getOrder();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_COUPON && resultCode == REP_COUPON) {
			if (data != null && data.getExtras() != null) {
				Bundle b = data.getExtras();
				orderDataId.coupons = (HashSet<Coupon>) b
						.getSerializable("coupon");
				if (orderDataId != null)
					setCoupon();
			}
		}
		if (requestCode == REQ_DELIVERY && resultCode == REP_DELIVERY) {
			if (data != null && data.getExtras() != null) {
				Bundle b = data.getExtras();
				PreOrder.Delivery delivery = (PreOrder.Delivery) b.getSerializable("delivery");
				orderDataId.delivery = delivery;
				setDelivery();
			}
		}
		if (requestCode == REQ_ADDRESS && resultCode == REP_ADDRESS) {
			if (data != null && data.getExtras() != null) {
				Bundle b = data.getExtras();
				Address address = (Address) b.getSerializable("address");
				if(address != null) {
					orderDataId.address = address;
					// A null address from the picker clears both the choice and the PreOrder
					// default. getUrl then sends no address_id, and makeOrder refuses to submit.
					setAddress();
				} else {
					if (preOrder != null)
						preOrder.default_address = address;
					orderDataId.address = address;
					viewAddressDefault.setVisibility(View.GONE);
					viewAddressNot.setVisibility(View.VISIBLE);
				}
			}
		}
		// Request code 8888 with RESULT_OK carries a "pay_result" text. It is shown, then the
		// order list opens and this screen closes.
		if (requestCode == 8888
				&& resultCode == RESULT_OK) {
			showToast(data.getExtras().getString("pay_result"));
			Intent intent = new Intent(this, ShoppingOrderListActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.line1:
		case R.id.rela_1:
			Intent intent = new Intent(this, AddressManagerActivity.class);
			intent.putExtra("isManageMode", false);
			// Passes the current address id so the picker can mark it, preferring the user's
			// choice over the default.
			if (orderDataId.address != null){
				intent.putExtra("id", orderDataId.address.id);
			}else if( preOrder != null && preOrder.default_address != null){
				intent.putExtra("id", preOrder.default_address.id);
			}
			startActivityForResult(intent, REQ_ADDRESS);
			break;
		case R.id.btn_submit:
			makeOrder();
			break;
		case R.id.rela_delivery:
			// Delivery options come from the PreOrder, so the picker cannot open before the first
			// reply.
			if (preOrder == null)
				return;
			Intent intent1 = new Intent(this, ActivityDelivery.class);
			Bundle b = new Bundle();
			b.putSerializable("delivery", preOrder.deliver_types);
			intent1.putExtras(b);
			if (orderDataId.delivery != null)
				intent1.putExtra("type", orderDataId.delivery.type);
			startActivityForResult(intent1, REQ_DELIVERY);
			break;
		case R.id.rela_coupon:
			Intent intent2 = new Intent(this, ActivityCouponUseable.class);
			// The coupon screen gets the discount still available: maxDiscount minus the coupon
			// discount already on the old order, so 30 minus 10 gives 20.
			intent2.putExtra("maxDiscount",
					maxDiscount - oldOrder.settlement_detail.coupons_discount);
			if (orderDataId.coupons != null) {
				Bundle b1 = new Bundle();
				b1.putSerializable("coupon", orderDataId.coupons);
				intent2.putExtras(b1);
			}
			intent2.putExtra("isAddCoupon", true);
			startActivityForResult(intent2, REQ_COUPON);
			break;
		}
	}

	@Override
	public void onRefresh() {
		getOrder();
	}
}
