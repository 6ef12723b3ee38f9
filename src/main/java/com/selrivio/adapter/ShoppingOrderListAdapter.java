/*
 * Shows a list of orders as flat rows of three kinds: a header with the order number and status
 * text, one row per ordered goods line, and a footer with the total and action buttons. Each
 * ShoppingOrderListItem picks its layout through item_type, and getView fills the matching holder.
 * Rating, review, goods-detail and edit clicks are handled here in onClick and open other
 * activities. Footer buttons such as pay, cancel, confirm, query, contact, delete and return are
 * handed to the hosting activity, so that activity must implement OnClickListener and read each
 * button's tag.
 */
package com.selrivio.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.ProductReviews;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.selrivio.activity.ActivityOrderConfirmEdit;
import com.selrivio.activity.CreateGoodsComment;
import com.selrivio.activity.ProductReport;
import com.selrivio.global.Si;
import com.selrivio.model.Detail;
import com.selrivio.model.Goods;
import com.selrivio.model.Order;
import com.selrivio.model.ShoppingCart;
import com.selrivio.model.ShoppingOrderListItem;
import com.selrivio.util.bitmap.ImageDownloader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShoppingOrderListAdapter extends BaseAdapter implements OnClickListener {
	private static String TAG = "MyWorkAdapter";
	private List<ShoppingOrderListItem> mData;
	private LayoutInflater mInflater;
	private ImageDownloader loader = null;
	/**
	 * Filled in the constructor from the mark_money string and put in front of every price and sum
	 * shown.
	 */
	public String MARK_MONEY = "";
	private int width;
	private int height;
	/**
	 * 圆角弧度
	 */
	private int radian = 0;
	private BaseActivity mContext;
	
	public ShoppingOrderListAdapter(BaseActivity activity,List<ShoppingOrderListItem> data) {
		mContext = activity;
		mData = data;
		mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		// Converted once from dp to pixels by dip2px; for example, 64 dp with sDpi 320 gives 64 ×
		// 2 + 0.5 = 128 px.
		width = dip2px(64);
		height = dip2px(80);
		// The downloader is configured here with loading, error and no-image drawables and a
		// radian of 4, while getView loads goods images through ImageDisplayTools.
		loader = new ImageDownloader(mContext);
		loader.setType(0);
		loader.setLoadingImage(R.drawable.image_loading);
		loader.setErrorImage(R.drawable.image_error);
		loader.setNoImage(R.drawable.image_error);
		loader.radian = 4;
		MARK_MONEY = mContext.getString(R.string.mark_money);
	}
	
	/**
	 * 列表的项数
	 */
	@Override
	public int getCount() {
		return mData.size();
	}
	@Override
	public Object getItem(int index) {
		return mData.get(index);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * item_type must be 0, 1 or 2. ListView only passes back a convertView that was inflated for
	 * the same type, which keeps the holder casts in the else branch below valid.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return mData.get(position).item_type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// All three holders are created, but only the one that matches type is filled from a new
		// or recycled view and then used.
		ViewHolder holder = new ViewHolder();
		ViewHolderH holderh = new ViewHolderH();
		ViewHolderB holderb = new ViewHolderB();
		if(convertView == null){
			switch(type){
				case 0:
					convertView = mInflater.inflate(R.layout.item_shopping_order_list_head, parent, false);
					holderh.mOrderId = (TextView) convertView.findViewById(R.id.order_id);
					holderh.mStatus = (TextView) convertView.findViewById(R.id.order_status);
					convertView.setTag(holderh);
					break;
				case 1:
					convertView = mInflater.inflate(R.layout.item_shopping_order_list, parent,false);
					holder = new ViewHolder();
					holder.mFavorImage = (ImageView) convertView.findViewById(R.id.m_favor_image);
					holder.mFavorPrice = (TextView) convertView.findViewById(R.id.m_favor_price);
					holder.mFavorName = (TextView) convertView.findViewById(R.id.m_favor_name);
					holder.root = convertView.findViewById(R.id.rv_root);
					holder.loading = convertView.findViewById(R.id.img_loading);
					holder.mFavorCount = (TextView) convertView.findViewById(R.id.m_favor_count);
					holder.mTextviewBuy = (TextView) convertView.findViewById(R.id.m_textview_buy);
					holder.mTextViewReView = (TextView) convertView
							.findViewById(R.id.m_textview_review);
					// The listener is attached once at inflate time because it is always this
					// adapter; the review tag is refreshed on every bind.
					holder.mTextViewReView.setOnClickListener(this);
					convertView.setTag(holder);
					break;
				case 2:
					convertView = mInflater.inflate(R.layout.item_shopping_order_list_bottom, parent, false);
					holderb.mSum = (TextView) convertView.findViewById(R.id.sum);
					holderb.mStatusBar = (RelativeLayout) convertView.findViewById(R.id.status_bar);
					holderb.mTextViewPay = (TextView) convertView.findViewById(R.id.m_textview_pay);
					holderb.mTextviewCancel = (TextView) convertView.findViewById(R.id.m_textview_cancel);
					holderb.mTextviewConfirm = (TextView) convertView.findViewById(R.id.m_textview_confirm);
					holderb.mTextviewDelete = (TextView) convertView.findViewById(R.id.m_textview_delete);
					holderb.mTextviewQuery = (TextView) convertView.findViewById(R.id.m_textview_query);
					holderb.mTextviewContact = (TextView) convertView.findViewById(R.id.m_textview_contact);
					holderb.mTextViewEdit = (TextView) convertView.findViewById(R.id.m_textview_edit);
					holderb.mTextViewEdit.setOnClickListener(this);
					holderb.mTextViewReturn = (TextView) convertView.findViewById(R.id.m_textview_return);
					holderb.mTextViewReturnGoods = (TextView) convertView.findViewById(R.id.m_textview_return_goods);
					convertView.setTag(holderb);
					break;
			}
		}else{
			switch(type){
				case 0:
					holderh = (ViewHolderH) convertView.getTag();
					break;
				case 1:
					holder = (ViewHolder) convertView.getTag();
					break;
				case 2:
					holderb = (ViewHolderB) convertView.getTag();
					break;
			}
		}
		// The binding step runs for both new and recycled views, so every field that varies by
		// status must be set or reset in each branch.
		ShoppingOrderListItem item = mData.get(position);
		switch(type){
			case 0:
				holderh.mStatus.setText(item.status_message);
				holderh.mOrderId.setText("订单号:"+item.order_id);
				break;
			case 1:
				// Only the first image is shown; a goods without images gets the no-image drawable.
				String logo = (item.detail.good.images != null && item.detail.good.images.size() > 0)
						? item.detail.good.images.get(0).url : null;
				// An empty URL is treated the same as a goods with no images.
				if (logo == null|| "".equals(logo)) {
					holder.mFavorImage.setImageResource(R.drawable.image_no_vedio_info);
				} else {
					ImageDisplayTools.displayImage(logo, holder.mFavorImage);
				}
				holder.mFavorPrice.setText(MARK_MONEY+mContext.moneyFormatChange(item.detail.price));
				// The count is cut to an int, so a num of 2.0 shows as "  ×2".
				holder.mFavorCount.setText("  ×"+String.valueOf((int)item.detail.num));
				holder.mFavorName.setText(item.detail.good.name);
				// Both the row and the image carry the Goods as their tag, and onClick reads it to
				// open the goods detail page.
				holder.root.setOnClickListener(this);
				holder.mFavorImage.setOnClickListener(this);
				holder.mFavorImage.setTag(item.detail.good);
				holder.root.setTag(item.detail.good);
				// A scored item in status 40 or 50 shows a disabled label. An unscored item in
				// those statuses gets an active rating button tagged with the Goods. Both cases
				// show the review link tagged with the whole item.
				if(item.is_score && (item.status == 50 || item.status == 40)){//已评价
					holder.mTextviewBuy.setText("已评分");
					holder.mTextviewBuy.setBackgroundResource(R.drawable.frame_email);
					holder.mTextviewBuy.setClickable(false);
					// setClickable(false) has to come after setOnClickListener, because setting a
					// listener turns clickability back on.
					holder.root.setClickable(false);
					holder.mTextViewReView.setTag(item);
					holder.mTextViewReView.setVisibility(View.VISIBLE);
				}else if(item.status == 50 || item.status == 40){
					holder.mTextviewBuy.setText("前往评分");
					holder.mTextviewBuy.setOnClickListener(this);
					holder.mTextviewBuy.setTag(item.detail.good);
					holder.mTextviewBuy.setBackgroundResource(R.drawable.bg_email_set);
					holder.mTextviewBuy.setClickable(true);
					holder.root.setClickable(true);
					holder.mTextViewReView.setTag(item);
					holder.mTextViewReView.setVisibility(View.VISIBLE);
				}else{
					// For any other status the button only shows a label and is made unclickable.
					// A listener left from an earlier bind on a recycled view therefore cannot
					// fire, and the review link is hidden.
					holder.mTextviewBuy.setText("查看商品");
					holder.mTextviewBuy.setBackgroundResource(R.drawable.bg_email_set);
					holder.mTextviewBuy.setClickable(false);
					holder.root.setClickable(true);
					holder.mTextViewReView.setVisibility(View.GONE);
				}
				break;
			case 2:
				// The total uses the same currency mark and formatter as the per-goods price.
				holderb.mSum.setText(MARK_MONEY+mContext.moneyFormatChange(item.sum));
				// 按订单状态显示底部按钮
				if(item.status == 0){
					// Each listed status starts by hiding every footer button, so a recycled
					// footer does not keep buttons left over from another status.
					holderb.hideAll();
					holderb.mTextViewPay.setVisibility(View.VISIBLE);
					// The activity receives these clicks and tells them apart by the tag: pay gets
					// the Order, cancel, confirm and delete get item.id, contact gets order_id,
					// query gets deliver_id, and return-goods gets the whole item.
					holderb.mTextViewPay.setOnClickListener((OnClickListener) mContext);
					holderb.mTextViewPay.setTag(item.order);
					holderb.mTextviewCancel.setVisibility(View.VISIBLE);
					holderb.mTextviewCancel.setOnClickListener((OnClickListener) mContext);
					holderb.mTextviewCancel.setTag(item.id);
					holderb.mTextviewContact.setOnClickListener((OnClickListener) mContext);
					holderb.mTextviewContact.setVisibility(View.VISIBLE);
					holderb.mTextviewContact.setTag(item.order_id);
					holderb.mTextViewEdit.setVisibility(View.GONE);
					holderb.mTextViewEdit.setTag(item);
				}else if(item.status == 10){
					holderb.hideAll();
					holderb.mTextviewContact.setOnClickListener((OnClickListener) mContext);
					holderb.mTextviewContact.setVisibility(View.VISIBLE);
					holderb.mTextviewContact.setTag(item.order_id);
				}else if(item.status == 20){
					holderb.hideAll();
					holderb.mTextviewContact.setOnClickListener((OnClickListener) mContext);
					holderb.mTextviewContact.setVisibility(View.VISIBLE);
					holderb.mTextviewContact.setTag(item.order_id);
				}else if(item.status == 30){
					holderb.hideAll();
					holderb.mTextviewConfirm.setVisibility(View.VISIBLE);
					holderb.mTextviewConfirm.setOnClickListener((OnClickListener) mContext);
					holderb.mTextviewConfirm.setTag(item.id);
					
					// This expects the order to have at least one detail, because get(0) throws on
					// an empty list. A first goods of category 1 changes the query label, and any
					// other category keeps the logistics label.
					if(item.order.details.get(0).good.goods_category == 1){//CDK商品
						holderb.mTextviewQuery.setText("查询CDK");
					}else{
						holderb.mTextviewQuery.setText("查询物流");
					}
					holderb.mTextviewQuery.setVisibility(View.VISIBLE);
					holderb.mTextviewQuery.setOnClickListener((OnClickListener) mContext);
					holderb.mTextviewQuery.setTag(item.deliver_id);
				}else if(item.status == 40){
					holderb.hideAll();
					holderb.mTextviewContact.setOnClickListener((OnClickListener) mContext);
					holderb.mTextviewContact.setVisibility(View.VISIBLE);
					holderb.mTextviewContact.setTag(item.order_id);
					
					// Status 40 adds a return-goods button tagged with the full item next to
					// contact.
					holderb.mTextViewReturnGoods.setVisibility(View.VISIBLE);
					holderb.mTextViewReturnGoods.setOnClickListener((OnClickListener) mContext);
					holderb.mTextViewReturnGoods.setTag(item);
					
					// In status 40 and 50 the query button only appears for category-1 goods,
					// while in status 30 it always appears.
					if(item.order.details.get(0).good.goods_category == 1){//CDK商品
						holderb.mTextviewQuery.setText("查询CDK");
						holderb.mTextviewQuery.setVisibility(View.VISIBLE);
						holderb.mTextviewQuery.setOnClickListener((OnClickListener) mContext);
						holderb.mTextviewQuery.setTag(item.deliver_id);
					}
				}else if(item.status == 45){
					holderb.hideAll();
					holderb.mTextviewContact.setOnClickListener((OnClickListener) mContext);
					holderb.mTextviewContact.setVisibility(View.VISIBLE);
					holderb.mTextviewContact.setTag(item.order_id);
				}else if(item.status == 50){
					holderb.hideAll();
					holderb.mTextviewContact.setOnClickListener((OnClickListener) mContext);
					holderb.mTextviewContact.setVisibility(View.VISIBLE);
					holderb.mTextviewContact.setTag(item.order_id);
					holderb.mTextviewDelete.setVisibility(View.VISIBLE);
					holderb.mTextviewDelete.setOnClickListener((OnClickListener) mContext);
					holderb.mTextviewDelete.setTag(item.id);
					
					if(item.order.details.get(0).good.goods_category == 1){//CDK商品
						holderb.mTextviewQuery.setText("查询CDK");
						holderb.mTextviewQuery.setVisibility(View.VISIBLE);
						holderb.mTextviewQuery.setOnClickListener((OnClickListener) mContext);
						holderb.mTextviewQuery.setTag(item.deliver_id);
					}
				}else if(item.status == 60){
					holderb.hideAll();
					// Status 60 and 80 leave only the delete button, tagged with item.id.
					holderb.mTextviewDelete.setVisibility(View.VISIBLE);
					holderb.mTextviewDelete.setOnClickListener((OnClickListener) mContext);
					holderb.mTextviewDelete.setTag(item.id);
				}else if(item.status == 80){
					holderb.hideAll();
					holderb.mTextviewDelete.setVisibility(View.VISIBLE);
					holderb.mTextviewDelete.setOnClickListener((OnClickListener) mContext);
					holderb.mTextviewDelete.setTag(item.id);
				}
				break;
		}
		
		return convertView;
	}
	/**
	 * Holds the goods-line row views. mFavorImage, root and mTextviewBuy are re-tagged with the
	 * Goods on every bind.
	 */
	static class ViewHolder {
		ImageView mFavorImage;
		TextView mFavorPrice;
		TextView mFavorName;
		TextView mFavorCount;
		TextView mTextviewBuy;
		View root;
		View loading;
		TextView mTextViewReView;
	}
	/**
	 * Holds the footer views. Every button except mSum and mStatusBar is switched off by hideAll
	 * before a status shows its own set.
	 */
	static class ViewHolderB {
		TextView mSum;
		RelativeLayout mStatusBar;
		TextView mTextViewEdit;
		TextView mTextViewPay;
		TextView mTextviewCancel;
		TextView mTextviewConfirm;
		TextView mTextviewDelete;
		TextView mTextviewQuery;
		TextView mTextviewContact;
		TextView mTextViewReturn;
		TextView mTextViewReturnGoods;
		/**
		 * Nine buttons are set to GONE rather than INVISIBLE, so the visible ones close up in the
		 * bar.
		 */
		public void hideAll(){
			mTextViewPay.setVisibility(View.GONE);
			mTextviewCancel.setVisibility(View.GONE);
			mTextviewConfirm.setVisibility(View.GONE);
			mTextviewDelete.setVisibility(View.GONE);
			mTextviewQuery.setVisibility(View.GONE);
			mTextviewContact.setVisibility(View.GONE);
			mTextViewEdit.setVisibility(View.GONE);
			mTextViewReturn.setVisibility(View.GONE);
			mTextViewReturnGoods.setVisibility(View.GONE);
		}
	}
	/**
	 * Holds the header row's order number and status text.
	 */
	static class ViewHolderH {
		TextView mOrderId;
		TextView mStatus;
	}
	
	/**
	 * When sDpi is positive the scale is sDpi / 160, otherwise sDensity is used; the added 0.5
	 * rounds to the nearest pixel. For example, 80 dp at sDpi 240 gives 80 × 1.5 + 0.5 = 120.5,
	 * which becomes 120.
	 */
	public static int dip2px(float dpValue) {
		float scale = Si.si().sDpi > 0 ? Si.si().sDpi / 160f : Si.si().sDensity;
		return (int) (dpValue * scale + 0.5f);
	}


	/**
	 * The switch goes by view id, and each id expects the tag type set in getView: the rating
	 * button, row and image carry Goods, while the review and edit buttons carry a
	 * ShoppingOrderListItem.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		Object obj = view.getTag();
		switch(id){
			case R.id.m_textview_buy://发表评分
				Log.e(TAG, "m_textview_buy:---------");
				// The rating button on a scored item has no Goods tag set by that branch, so a
				// missing tag simply returns.
				if(obj==null){
					return;
				}
				Goods good = (Goods)obj;
				Intent intent = new Intent(mContext, CreateGoodsComment.class);
				Bundle bundle = new Bundle();
				// Only the goods id is sent, under the key "good_id".
				bundle.putSerializable("good_id",good.id);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			
				break;
			case R.id.rv_root://进入商品详情
			case R.id.m_favor_image:
				Goods good2 = (Goods)obj;
				Intent intent2 = new Intent(mContext, ProductReviews.class);
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("goods",good2);
				intent2.putExtras(bundle2);
				mContext.startActivity(intent2);
				break;
			case R.id.m_textview_review://评价
				Intent intent3 = new Intent(mContext, ProductReport.class);
				Bundle bundle3 = new Bundle();
				// The item id goes under the key "order_id" together with the goods itself.
				bundle3.putSerializable("goods",((ShoppingOrderListItem)view.getTag()).detail.good);
				bundle3.putString("order_id",((ShoppingOrderListItem)view.getTag()).id);
				intent3.putExtras(bundle3);
				mContext.startActivity(intent3);
				break;
			case R.id.m_textview_edit://订单编辑
				// Any exception from editOrder, such as a failed cast or a null field, is printed
				// and the click is dropped.
				try {
					editOrder(view);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}


	/**
	 * Rebuilds the order as a cart list so the order-confirm editor can reopen it with the goods,
	 * counts and styles that were ordered.
	 */
	private void editOrder(View view) {
		Order order = ((ShoppingOrderListItem)view.getTag()).order;
		
		List<ShoppingCart> mList = new ArrayList<ShoppingCart>();
		
		for (int i = 0; i < order.details.size(); i++) {
			Detail detail = order.details.get(i);
			ShoppingCart cart = new ShoppingCart();
			cart.good = detail.good;
			cart.good_id = detail.good_id;
			// Detail.num is cut to an int for the cart count.
			cart.num  = (int)detail.num;
			cart.style_index = detail.style_index;//样式index
			mList.add(cart);
		}
		
		Intent intent = new Intent(mContext, ActivityOrderConfirmEdit.class);
		Bundle bundle = new Bundle();
		// The ArrayList is cast to Serializable so the bundle can carry it. isFromCart false and
		// the original Order are sent with it.
		bundle.putSerializable("shoppingcart",(Serializable) mList);
		bundle.putBoolean("isFromCart", false);
		bundle.putSerializable("order", order);
		intent.putExtras(bundle);
		// A null settlement_detail throws here, before the activity starts, and the catch in
		// onClick swallows it.
		Log.e("orderlist", order.settlement_detail.toString());
		// The result comes back to the hosting activity's onActivityResult with request code 100.
		mContext.startActivityForResult(intent,100);
	}

}
