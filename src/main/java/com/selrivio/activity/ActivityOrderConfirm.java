/*
 * Android order-confirmation screen that takes the cart items passed in its launching Intent,
 * turns them into a JSON array kept in orderDataId, and then asks the server for a pre-order
 * quote. The first request runs after a short delay, and later ones run on pull-to-refresh. The
 * quote fills the list's header (address) and footer (totals, freight, coupon, delivery) around
 * the item rows. Coupon, delivery and address choices come back through onActivityResult, are
 * stored in orderDataId, and each one triggers a fresh quote. getUrl builds the query string for
 * both the quote and the submit request from orderDataId, falling back to values in preOrder.
 * Submitting opens a payment screen under request code 8888, and its result closes this screen.
 */
package com.selrivio.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.ixlaza.downloader.util.Json;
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
import com.selrivio.util.http.YlRequestParams;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

//订单确认页面
public class ActivityOrderConfirm extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Request and response codes come in pairs, and an onActivityResult branch runs only when both
	 * match, e.g. REQ_COUPON together with REP_COUPON.
	 */
	public static final int	REQ_COUPON = 100;//优惠券请求
	public static final int	REP_COUPON = 101;//优惠券响应
	public static final int	REQ_DELIVERY = 120;//快递方式请求
	public static final int	REP_DELIVERY = 121;//快递方式响应
	public static final int	REQ_ADDRESS = 110;//地址信息请求
	public static final int	REP_ADDRESS = 111;//地址信息响应
	private SwipeRefreshLayout swipeRefreshLayout;
	private View header;//头视图
	private View footer;//底视图
	private RelativeLayout rela_delivery;
	private ImageView line;
	private View viewAddressDefault;//地址显示信息视图
	private View viewAddressNot;//没有地址时显示的视图
	private Handler handler = new Handler();
	private OrderAdapter adapter; //适配器;
	private ListView pListView; //列表;
	private LinearLayout noGood;
	/**
	 * Summed from the cart styles in getData, then replaced by the server's settlement value in
	 * setView; it is handed to the coupon picker.
	 */
	private float maxDiscount;//最大折扣额
	/**
	 * Stays null until a quote response that carries none of the special codes is parsed, so
	 * several methods check it before use.
	 */
	private PreOrder preOrder;//通过json解析的到的订单基本信息或者实时更新的订单信息
	/**
	 * Created in initView before getData runs, so getJson and every later method can write into
	 * it.
	 */
	private OrderDataId orderDataId;//用来向服务器提交的参数用户选择的东西以及留言信息都在这里面
	private ArrayList<ShoppingCart> listToBuy = new ArrayList<ShoppingCart>(); //要显示在列表的数据
	private TextView textInfo, textTotal, textFreight, textPromotion, textCouponMoney,prompt;//总平台金额，运费，促销优惠或者有时也返回全部金额的显示,优惠券金额显示
	/**
	 * Prefix put before every amount shown on the screen.
	 */
	private String markMoney = "";//订单金额标注
	/**
	 * Opening bracket plus a label; setView closes it with ")" after the discount.
	 */
	private String strReduce1 = "";
	/**
	 * Read from the Intent; when true, makeOrder adds is_from_shoppingcart=true to the submit URL.
	 */
	private boolean isFromCart = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_order_confirm);
		SystemStatus.setStatus(this,findViewById(R.id.status));
		textInfo = (TextView) findViewById(R.id.text_info);
		// initView looks up views in the layout, so it must run after setContentView.
		initView();
	}

	//初始化页面视图
	private void initView() {
		findViewById(R.id.btn_return).setOnClickListener(this);
		pListView = (ListView) findViewById(R.id.mListView);
		noGood = (LinearLayout) findViewById(R.id.no_good);
		prompt = (TextView) findViewById(R.id.prompt);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
		// Header and footer are inflated separately and added to the list so they scroll with the
		// items; their children must be found through header or footer, while btn_submit and
		// text_pay_amount sit in the activity layout itself.
		header = LayoutInflater.from(this).inflate(R.layout.order_confirm_header, null);
		viewAddressDefault = header.findViewById(R.id.line1);
		viewAddressNot = header.findViewById(R.id.rela_1);
		viewAddressDefault.setOnClickListener(this);
		viewAddressNot.setOnClickListener(this);
		
		footer = LayoutInflater.from(this).inflate(R.layout.order_confirm_footer, null);
		textTotal = (TextView) footer.findViewById(R.id.amount_total);
		textFreight = (TextView) footer.findViewById(R.id.amount_freight);
		textPromotion = (TextView) footer.findViewById(R.id.amount_promotion);
		textCouponMoney = (TextView)footer.findViewById(R.id.text_coupon_money);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		
		footer.findViewById(R.id.rela_coupon).setOnClickListener(this);
		rela_delivery = (RelativeLayout) footer.findViewById(R.id.rela_delivery);
		line = (ImageView) footer.findViewById(R.id.line);
		rela_delivery.setOnClickListener(this);
		// Header and footer are added before getData calls setAdapter, the order older ListView
		// versions require.
		pListView.addHeaderView(header);
		pListView.addFooterView(footer);
		
		markMoney = getString(R.string.mark_money);
		strReduce1 = "("+getString(R.string.mall_order_title_11);
		orderDataId = new OrderDataId();
		// getData must fill orderDataId.shoppingcart before initData's delayed refresh builds the
		// URL from it.
		getData();
		initData();
	}
	
	/**
	 * The spinner is started through post so it runs once the layout is attached, and the quote
	 * request follows 800 ms later through onRefresh.
	 */
	private void initData() {
		// 显示进度条
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});
		// 刷新
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onRefresh();
			}
		}, 800);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	//获取其他方法提供的数据
	public void getData() {
		// If the Intent has no extras, the NullPointerException is caught here, and neither the
		// adapter nor the cart JSON gets set.
		try {
			listToBuy = (ArrayList<ShoppingCart>)getIntent().getExtras().getSerializable("shoppingcart");//解析从购物车来的数据
			isFromCart = getIntent().getExtras().getBoolean("isFromCart");
			adapter = new OrderAdapter(ActivityOrderConfirm.this, listToBuy);
			pListView.setAdapter(adapter);
			if (listToBuy != null) {
				for(int i=0; i< listToBuy.size(); i++){
					ShoppingCart shoppingCart = listToBuy.get(i);
					Style style = shoppingCart.getStyle();
					// Each style's max_discount is weighted by quantity, e.g. 2 units at 5.0 add
					// 10.0.
					maxDiscount += style.max_discount*shoppingCart.num;
				}
			}
			// A null listToBuy makes getJson throw, and that exception is caught inside getJson.
			getJson();//用解析到的购物车商品产生json串存到orderDataId里面
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 从json.txt文件中读取json
		private void readFile(){
			try {
				String jsonString = ReadFile.assetsRead(this, "json.txt");
				Gson gson = new Gson();
				Type typeGood = new TypeToken<Goods>() {
				}.getType();
				JSONObject jsonObject = new JSONObject(jsonString);
				Goods good = gson.fromJson(jsonObject.getString("good"), typeGood);
				ShoppingCart shoppingCart = new ShoppingCart();
				shoppingCart.good = good;
				shoppingCart.num = 3;
				shoppingCart.style_index = 9;
				listToBuy.add(shoppingCart);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	
	//把购物车的商品解析成json数组，存入orderDataId
	private void getJson(){
		try {
			JSONArray shoppingCartsJArry = new JSONArray();
			
			for(int i=0; i<  listToBuy.size(); i++){
				ShoppingCart shoppingCart = listToBuy.get(i);
				
				JSONObject shoppingCartJObj = new JSONObject();
				shoppingCartJObj.put("good_id", shoppingCart.good.id);
				shoppingCartJObj.put("num", shoppingCart.num);
				shoppingCartJObj.put("style_index",shoppingCart.style_index);
				
				shoppingCartsJArry.put(i, shoppingCartJObj);
			}
			orderDataId.shoppingcart = shoppingCartsJArry.toString();//存进去
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//格式化为两位小数，必要时补上前导0
	public static String paseFloat2(float f){
		// The pattern has no required integer digit, so 0.5f formats as ".50";
		// String.valueOf(0.5f) is "0.5", which starts with "0", so the result becomes "0.50". 0f
		// gives "0.00" and 12.3f gives "12.30".
		DecimalFormat decimalFormat = new DecimalFormat("#.00");
		String str = decimalFormat.format(f); //构造方法的字符格式这里如果小数不足1位,会以0补足
		if(f==0){
			str = "0"+str;//0会被格式化成.00，补上前导0
		}
		if(f>0&&String.valueOf(f).startsWith("0")){
			str="0"+str;
		}
		return str;
	}
	
	/**
	 * Zero shows as "0", 3f as "3.00", and values below 1 get no leading zero, e.g. 0.5f gives
	 * ".50".
	 */
	public static String paseFloat(float f){
		DecimalFormat decimalFormat = new DecimalFormat("#.00");
		String str = decimalFormat.format(f); //构造方法的字符格式这里如果小数不足1位,会以0补足
		if(f==0){
			str = "0";//0直接显示为0
		}
		return str;
	}
		
	//对页面上btn文本显示或者点击方法动作的设置
	public void setView() {
		// Returns quietly when no quote has been parsed yet.
		if(preOrder == null){
			Log.d("preOrder",(preOrder == null)+"---");
			return;
		}
		// Only the first detail's category is checked; category 1 hides the delivery row and its
		// divider, and makeOrder skips its delivery check for the same category.
		if(preOrder.order.details.get(0).good.goods_category == 1){
			rela_delivery.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}else{
			rela_delivery.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
		//订单默认的快递方式就是解析从服务器得到的第一种快递类型
		if (preOrder.deliver_types != null && preOrder.deliver_types.size()>0 && orderDataId !=null && orderDataId.delivery==null)
			orderDataId.delivery = preOrder.deliver_types.get(0);
		// Overwrites the value summed from the cart in getData.
		maxDiscount = preOrder.order.settlement_detail.max_discount;
		textTotal.setText(markMoney+ moneyFormatChange(preOrder.order.settlement_detail.total_price));//订单商品总金额的显示
		float deliver_price = preOrder.order.settlement_detail.deliver_price;
		TextView text_freight_label = (TextView) footer.findViewById(R.id.text_freight_label);
		text_freight_label.setVisibility(View.GONE);
		
		// A positive freight is shown through paseFloat, and zero shows the free-freight string;
		// the threshold label text is built, but the view stays hidden in both branches.
		if(deliver_price > 0){
			String s1 = (getString(R.string.mall_order_label_3));//满{0}豆免运费
			String s2 = (getString(R.string.mall_order_label_4));//可免运费
			text_freight_label.setText(s1+preOrder.deliver_free_total_price+s2);
			
			String priceStr = paseFloat(preOrder.order.settlement_detail.deliver_price);
			textFreight.setText(markMoney + priceStr);
		}else{
			textFreight.setText(getString(R.string.mall_order_label_1));
			text_freight_label.setVisibility(View.GONE);
		}
		// The int cast drops the fraction, e.g. a discount of 12.9 shows as 12.
		textCouponMoney.setText(getString(R.string.text_coupon_title_1)+(int)preOrder.order.settlement_detail.discount+getString(R.string.mall_order_label_5));//XX豆券
		textPromotion.setText(markMoney + paseFloat2(preOrder.order.settlement_detail.discount));//促销优惠金额
		//set default address
		if(orderDataId != null && orderDataId.address != null){
			setAddressText(orderDataId.address);
		}else if (preOrder.default_address != null) {
			viewAddressDefault.setVisibility(View.VISIBLE);
			viewAddressNot.setVisibility(View.GONE);
			setAddressText(preOrder.default_address);
		}else{
			viewAddressDefault.setVisibility(View.GONE);
			viewAddressNot.setVisibility(View.VISIBLE);
		}
		((TextView)footer.findViewById(R.id.text_delivery)).setText(getDeliverName());//最终快递方式
		((TextView)findViewById(R.id.text_pay_amount)).setText(markMoney + paseFloat2(preOrder.order.settlement_detail.pay_amount));//支付金额
		TextView textPayReduce = (TextView)findViewById(R.id.text_pay_reduce);
		// A zero discount clears the note; otherwise a discount of 5 shows strReduce1 + "5.00)".
		if (preOrder.order.settlement_detail.discount==0) 
			textPayReduce.setText("");
		else
			textPayReduce.setText(strReduce1 + paseFloat(preOrder.order.settlement_detail.discount)+")");
	}
		
	/**
	 * Writes consignee, mobile and detailed address into the header's address views without
	 * changing their visibility.
	 */
	public void setAddressText(Address address){
		TextView text_user_name = (TextView) viewAddressDefault.findViewById(R.id.text_user_name);
		TextView text_phone = (TextView) viewAddressDefault.findViewById(R.id.text_phone);
		TextView text_address = (TextView) viewAddressDefault.findViewById(R.id.text_address);
		text_user_name.setText(address.consignee);//收件人昵称
		text_phone.setText(address.mobile);//收件人手机号
		text_address.setText(address.detailed_address);//收件人详细地址
	}
	
	//获取最终快递方式
	public String getDeliverName(){
		// order.deliver_type is parsed as an int and compared with each type; a match also
		// overwrites orderDataId.delivery, so the next URL sends the server's type. A non-numeric
		// or null deliver_type throws NumberFormatException.
		for(int i=0;preOrder.deliver_types != null && i<preOrder.deliver_types.size();i++){
			PreOrder.Delivery delivery = preOrder.deliver_types.get(i);
			if(delivery.type==Integer.parseInt(preOrder.order.deliver_type)){
				orderDataId.delivery = delivery;
				return delivery.name;
			}
		}
		// Fixed label returned when no delivery type matches or the list is null.
		return "默认方式";
	}
	
	//获取优惠券id
	public String getCouponIds(){
		// Joins ids with commas, e.g. ids 3 and 7 give "3,7"; the order follows HashSet iteration,
		// not the order of selection. getUrl calls this only when coupons is non-empty.
		Iterator<Coupon> iterator = orderDataId.coupons.iterator();
		StringBuilder sb = new StringBuilder();
		while(iterator.hasNext()){
			Coupon coupon = iterator.next();
			if(sb.length()>0) sb.append(",");
			sb.append(coupon.id);
		}
		return sb.toString();
	}
	
	//这个方法来获取服务端的更新的返回最全订单信息getOrder和提交订单信息makeOrder拼接url
	public String getUrl(String url) {
		// If encoding the cart fails, e.g. shoppingcart was never set, the bare base URL is
		// returned without any query.
		try {
			url+="?shoppingcart="+ URLEncoder.encode(orderDataId.shoppingcart, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return url;
		}
		try {
			// Failures after this point are caught below, and the URL is returned with whatever
			// parameters were already added.
			if(orderDataId.coupons != null && orderDataId.coupons.size()>0)
				url+="&coupon_ids="+ URLEncoder.encode(getCouponIds(), "UTF-8");
			if(orderDataId.delivery != null){
				url+="&deliver_type="+ orderDataId.delivery.type;
			}
			else{
				//没有选择快递方式时使用默认方式
				if(preOrder!=null && preOrder.deliver_types!=null)
					url+="&deliver_type=1";
			}
			if(orderDataId.address != null)
				url+="&address_id="+ orderDataId.address.id;
			else{
				//没有选择地址时使用默认地址
				if(preOrder != null && preOrder.default_address!=null)
					url+="&address_id="+ preOrder.default_address.id;
			}
			EditText edit_msg = (EditText) footer.findViewById(R.id.edit_msg);
			
			// show only installs a touch listener; the keyboard appears on a later touch, not
			// during this call.
			show(edit_msg); //显示软键盘
			String strMsg = edit_msg.getText().toString().trim();
			if(strMsg.length() > 0){
				url+="&message="+ URLEncoder.encode(strMsg,"UTF-8");
			}
			// The message is checked after it has been appended; past 1000 by YlStrUtil.getLength,
			// a toast is shown and null is returned, and both callers stop on null.
			if(YlStrUtil.getLength(strMsg)>1000){
				showToast(R.string.mall_order_label_2);//留言过长
				return null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	//点击输入框时获取焦点并弹出软键盘
	public void show(EditText edit){
		final EditText editText = edit;
		edit.setOnTouchListener(new View.OnTouchListener(){
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();//设置焦点
				
				InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
				return false;
			}
		});
	}
	
	
	//得到订单（主要在修改优惠券地址返回的时候刷新界面，还有启动页面的时候）
	public void getOrder() {
		// Quote request as a GET, with every choice carried in the query string.
		String url = getUrl(IxlazaCst.HOST +"/mall/pre_innner_order");
		if(url == null) return;
		new YlRequestParams();
		HttpUtil.newIntance().get(this, url, new RJsonReqHandler(new HashMap<String, Object>()){

			@Override
			public void ReqYes(Object jsonResponse, String strResponse) {
				try {
					JSONObject result = new JSONObject(strResponse);
						// Five specific codes show the server message and the no-goods panel;
						// three of them also use the message as the prompt, and one sets a fixed
						// prompt text.
						if("13203".equals(result.getString("code"))){
							showToast(result.getString("message"));
							noGood.setVisibility(View.VISIBLE);
						}else if("13002".equals(result.getString("code"))){
							showToast(result.getString("message"));
							noGood.setVisibility(View.VISIBLE);
							prompt.setText("非活动期间不能购买该商品");
						}else if("13210".equals(result.getString("code"))){
							showToast(result.getString("message"));
							noGood.setVisibility(View.VISIBLE);
							prompt.setText(result.getString("message"));
						}else if("13204".equals(result.getString("code"))){
							showToast(result.getString("message"));
							noGood.setVisibility(View.VISIBLE);
							prompt.setText(result.getString("message"));
						}else if("13218".equals(result.getString("code"))){
							showToast(result.getString("message"));
							noGood.setVisibility(View.VISIBLE);
							prompt.setText(result.getString("message"));
						}else{
							Gson gson = new Gson();
							Type typeOrder = new TypeToken<PreOrder>() {}.getType();
							// Any other response is parsed as a PreOrder and rendered; parse or
							// render errors are caught, and the spinner stops either way.
							preOrder = gson.fromJson(strResponse, typeOrder);
							setView();
						}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					swipeRefreshLayout.setRefreshing(false);
				}
				
			}

			@Override
			public void ReqNo(Object jsonResponse, SPException spException) {
				showToast("请求失败");
				swipeRefreshLayout.setRefreshing(false);
				
			}
		});
	}
	
	//提交订单
	public void makeOrder() {
		String url = getUrl(IxlazaCst.HOST +"/mall/inner_order_create");
		// The flag is appended only to a non-null URL, since null means the message was too long.
		if(isFromCart && url != null){
			url+="&is_from_shoppingcart=true";
		}
		if(url == null ) return;
		// Checks run in a fixed order: URL, quote, delivery for non-category-1 goods, then an
		// address that is either chosen or the server default.
		if(preOrder == null || preOrder.order == null) return;
		if(preOrder.order.details.get(0).good.goods_category != 1 && orderDataId.delivery == null){
			showToast(R.string.mall_order_label_9);//未选择快递方式
			return;
		}
		if(orderDataId.address == null && (preOrder == null || preOrder.default_address == null)){
			showToast(R.string.mall_order_label_10);//未选择地址
			return;
		}
		
		showProgressDialog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The params map is empty, so the POST carries the order only in the query string.
		HttpUtil.newIntance().post(this, url,params, new RJsonReqHandler(params){

			@Override
			public void ReqYes(Object jsonResponse, String strResponse) {
				try {
					JSONObject result = new JSONObject(strResponse);
					// Code 13211 only shows its message, code "1" shows the message or a fixed
					// fallback, and any other code opens the pay screen with the parsed "order"
					// under request code 8888.
					if("13211".equals(result.getString("code"))){
						showToast(result.getString("message"));
					}else{
						if(!"1".equals(result.getString("code"))){
							Gson gson = new Gson();
							Type typeOrder = new TypeToken<Order>() {}.getType();
							Order order = gson.fromJson(new JSONObject(strResponse).getString("order"), typeOrder);
							Intent intent = new Intent(ActivityOrderConfirm.this, ActivityOrderPay.class);
							intent.putExtra("orderInfo", (Serializable)Json.StringToObj(new JSONObject(strResponse).getString("order"),Order.class));
							startActivityForResult(intent, 8888);
						}else{
							showToast(result.optString("message", "Internal Server Error"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					removeProgressDialog();
				}
				
			}

			@Override
			public void ReqNo(Object jsonResponse, SPException spException) {
				showToast("请求失败");
				removeProgressDialog();
			}
			
		});
	}
	
	/**
	 * Re-quotes only when the coupon picker returned a set.
	 */
	public void setCoupon() {
		if(orderDataId.coupons == null )
			return;
		getOrder();
	}
	
	/**
	 * Shows the chosen name at once, then re-quotes; it needs a non-null delivery, so a result
	 * without the "delivery" extra throws here.
	 */
	public void setDelivery(){
		((TextView)footer.findViewById(R.id.text_delivery)).setText(orderDataId.delivery.name);
		getOrder();
	}
	
	//add new address	
	public void setAddress() {
		viewAddressDefault.setVisibility(View.VISIBLE);
		viewAddressNot.setVisibility(View.GONE);
		TextView text_user_name = (TextView) viewAddressDefault.findViewById(R.id.text_user_name);
		TextView text_phone = (TextView) viewAddressDefault.findViewById(R.id.text_phone);
		TextView text_address = (TextView) viewAddressDefault.findViewById(R.id.text_address);
		text_user_name.setText(orderDataId.address.consignee);
		text_phone.setText(orderDataId.address.mobile);
		text_address.setText(orderDataId.address.detailed_address);
		getOrder();
	}
	
	//为修改后的参数发送请求并且重新解析显示；
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		//响应优惠券修改结果
		if (requestCode == REQ_COUPON && resultCode == REP_COUPON) {
			if (intent ==null || intent.getExtras() == null) {return;}
			Bundle bundle = intent.getExtras();
			// A missing "coupon" extra leaves coupons null, and setCoupon then skips the refresh.
			orderDataId.coupons =(HashSet<Coupon>) bundle.getSerializable("coupon");
			if(orderDataId != null){
				setCoupon();
			}
		}
		//响应快递方式修改结果
		if(requestCode == REQ_DELIVERY && resultCode == REP_DELIVERY){
			if(intent ==null || intent.getExtras() == null) return;
			PreOrder.Delivery delivery = (PreOrder.Delivery)intent.getExtras().getSerializable("delivery");
			orderDataId.delivery = delivery;
			setDelivery();
		}
		
		//响应地址信息修改结果
		if(requestCode == REQ_ADDRESS && resultCode == REP_ADDRESS){
			if(intent ==null || intent.getExtras() == null) return;
			Address address = (Address)intent.getExtras().getSerializable("address");
			if(address != null){
				orderDataId.address = address;
				setAddress();
			}else{
				// A null address clears both the chosen one and the server default, so getUrl
				// sends no address_id and makeOrder refuses to submit until one is picked.
				if(preOrder != null)
					preOrder.default_address = address;
				orderDataId.address = address;
				viewAddressDefault.setVisibility(View.GONE);
				viewAddressNot.setVisibility(View.VISIBLE);
			}
		}
		//响应支付结果
		if(requestCode == 8888){
			if(resultCode == RESULT_OK){
				String payResult = intent.getExtras().getString("pay_result");
				showToast(((payResult.equals("success")) ? "支付成功" : (payResult.equals("fail") ? "支付失败" : "支付取消")));
				startActivity(new Intent(this, ShoppingOrderListActivity.class));
			}
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return: //return click
			finish();
			break;
		case R.id.line1: 
		case R.id.rela_1: //update address
			Intent it = new Intent(ActivityOrderConfirm.this, AddressManagerActivity.class);
			it.putExtra("isManageMode", false);
			// The chosen address id is passed on, or else the server default's id, so the manager
			// can mark it.
			if(orderDataId.address != null){
				it.putExtra("id", orderDataId.address.id);//把原来的地址id传递至地址管理页面
			}else if(preOrder != null && preOrder.default_address != null){
				it.putExtra("id", preOrder.default_address.id);
			}
			startActivityForResult(it, REQ_ADDRESS);	
			break;
		case R.id.btn_submit: //click next 
			makeOrder();
			break;
		case R.id.rela_delivery: 
			// The delivery picker needs the quote's delivery list; the current type is passed so
			// the picker can mark it.
			if(preOrder ==null) return;
			Intent intent = new Intent(this, ActivityDelivery.class);
			Bundle bundle = new Bundle();
				bundle.putSerializable("delivery", preOrder.deliver_types);
				intent.putExtras(bundle);
				//传递当前选择的快递方式
				if(orderDataId.delivery != null){
					intent.putExtra("type", orderDataId.delivery.type);
				}
				startActivityForResult(intent, REQ_DELIVERY);
			break;
		case R.id.rela_coupon: 
			Intent couponIntent = new Intent(this, ActivityCouponUseable.class);
			// The picker gets the discount cap and any coupons already chosen.
			couponIntent.putExtra("maxDiscount", maxDiscount);
			if(orderDataId.coupons != null){
				Bundle bu = new Bundle();
				bu.putSerializable("coupon", orderDataId.coupons);
				couponIntent.putExtras(bu);
			}
			startActivityForResult(couponIntent, REQ_COUPON);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onRefresh() {
		getOrder();
		
	}
	
	
	
}
