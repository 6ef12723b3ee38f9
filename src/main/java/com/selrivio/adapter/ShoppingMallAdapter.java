/*
 * Shows shop goods two to a row in a list: the row count is half the item count, rounded up, and
 * row p shows item 2p on the left and item 2p+1 on the right. getView fills each slot's image,
 * name and price from the item's Goods, stores that Goods as the slot's tag, and hides the right
 * slot when the row has no second item. Each bind ends by attaching click listeners that read the
 * tag back in startActivity and open the ProductReviews screen with the Goods in the extras under
 * "goods".
 */
package com.selrivio.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.ProductReviews;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.selrivio.global.Si;
import com.selrivio.model.Goods;
import com.selrivio.model.ShoppingMallItem;

import java.util.List;

/**
 * 商城adapter
 */
public class ShoppingMallAdapter extends BaseAdapter {
	/**
	 * Currency mark loaded from a string resource in the constructor and put in front of every
	 * formatted price.
	 */
	public String MARK_MONEY = "";
	private int imgWidth;
	private LayoutInflater mInflater;
	private List<ShoppingMallItem> mData;
	private BaseActivity mContext;
	private boolean isNightMode;
	private float scale;
	private int bgLoading = R.color.gray_f0f0f0;

	/**
	 * The context is cast to View.OnClickListener when a row is inflated, so the activity passed
	 * in must implement it or the first getView throws ClassCastException.
	 */
	public ShoppingMallAdapter(BaseActivity context,
			List<ShoppingMallItem> data) {
		mContext = context;
		mData = data;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgWidth = mContext.getResources().getDimensionPixelOffset(
				R.dimen.img_group_header_normal);
		// Uses the dpi divided by the 160 baseline when a dpi is known, else the stored density; a
		// 320 dpi screen gives 2.
		if (Si.si().sDpi > 0) {// 获取设备屏幕像素密度scale
			scale = Si.si().sDpi / 160;
		} else {
			scale = Si.si().sDensity;
		}
		MARK_MONEY = mContext.getString(R.string.mark_money);
	}

	@Override
	public int getCount() {
		// Two items per row: 5 items give ceil(2.5) = 3 rows, and the last row holds only a left
		// item; an empty list gives 0 rows.
		return (int) Math.ceil(mData.size() / 2.0);
	}

	@Override
	public Object getItem(int position) {
		// Indexes mData with the position as given.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row replaces this new holder with the one stored in its tag.
		ViewHolder3 holder3 = new ViewHolder3();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_shopping_mall, parent, false);
			holder3.imgLeft = (SimpleDraweeView) convertView
					.findViewById(R.id.image_left);
			holder3.textLeft = (TextView) convertView
					.findViewById(R.id.text_left);
			holder3.imgRight = (SimpleDraweeView) convertView
					.findViewById(R.id.image_right);
			holder3.textRight = (TextView) convertView
					.findViewById(R.id.text_right);
			holder3.priceLeft = (TextView) convertView
					.findViewById(R.id.left_price);
			holder3.priceRight = (TextView) convertView
					.findViewById(R.id.right_price);
			holder3.rl = (RelativeLayout) convertView
					.findViewById(R.id.content_left);
			// Both listeners set here are replaced by setItemClick at the end of every getView.
			holder3.rl.setOnClickListener((View.OnClickListener) mContext);
			holder3.rr = (RelativeLayout) convertView
					.findViewById(R.id.content_right);
			holder3.rr.setOnClickListener((View.OnClickListener) mContext);
			convertView.setTag(holder3);
		} else {
			holder3 = (ViewHolder3) convertView.getTag();
		}
		try {
			// Row 2 shows item 4 on the left; the check keeps a short list from being indexed past
			// its end.
			if (position * 2 < mData.size()) {
				Log.d("test", "333");
				ShoppingMallItem shopitem = mData.get(position * 2);
				// With no images the slot is painted transparent, so a recycled row does not keep
				// the previous picture; otherwise the first image's URL is loaded.
				if (shopitem.goods.images.isEmpty()) {
					holder3.imgLeft.setImageResource(R.color.transparent);
				} else {
					ImageDisplayTools.displayImage(shopitem.goods.images.get(0).getUrl(), holder3.imgLeft);
				}
				holder3.textLeft.setText(shopitem.goods.name);
				holder3.priceLeft.setText(MARK_MONEY+mContext.moneyFormatChange(shopitem.goods.price));
				// startActivity reads this tag to know which Goods was tapped.
				holder3.rl.setTag(shopitem.goods);
			}
			// For 5 items, row 2 tests 5 < 5, which is false, so the right slot is hidden.
			if (position * 2 + 1 < mData.size()) {
				// 0 is View.VISIBLE; this shows a right slot that a recycled row may have hidden.
				holder3.rr.setVisibility(0);
				ShoppingMallItem shopitem = mData.get(position * 2 + 1);
				holder3.textRight.setText(shopitem.goods.name);
				if (shopitem.goods.images.isEmpty()) {
					holder3.imgRight.setImageResource(R.color.transparent);
				} else {
					ImageDisplayTools.displayImage(shopitem.goods.images.get(0).getUrl(), holder3.imgRight);
				}
				holder3.priceRight.setText(MARK_MONEY+mContext.moneyFormatChange(shopitem.goods.price));
				holder3.rr.setTag(shopitem.goods);
				holder3.rr.setClickable(true);
			} else {
				// INVISIBLE keeps the slot's space in the layout; its text and image are cleared
				// so a recycled row shows nothing from an earlier item.
				holder3.rr.setVisibility(View.INVISIBLE);
				holder3.textRight.setText("");
				holder3.priceRight.setText("");
				holder3.imgRight.setImageResource(R.color.transparent);
				holder3.rr.setClickable(false);
			}
		} catch (Exception e) {
		}
		setItemClick(holder3);
		return convertView;
	}

	/**
	 * Gives both slots a listener that opens the details screen for whatever Goods the slot holds.
	 */
	private void setItemClick(ViewHolder3 holder3) {
		holder3.rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(v);
			}
		});
		holder3.rr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(v);
			}
		});
	}

	/**
	 * A slot with no Goods tag does nothing; otherwise the Goods is sent as a Serializable extra
	 * named "goods".
	 */
	private void startActivity(View v) {
		Goods goods = (Goods) v.getTag();
		if (goods != null) {
			Intent in = new Intent(mContext, ProductReviews.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("goods", goods);
			in.putExtras(mBundle);
			mContext.startActivity(in);
		}
	}

	/**
	 * Caches the left and right slot views of one row; it is stored as the row view's tag.
	 */
	static class ViewHolder3 {
		SimpleDraweeView imgLeft;
		TextView textLeft;
		TextView priceLeft;
		RelativeLayout rl;
		SimpleDraweeView imgRight;
		TextView textRight;
		TextView priceRight;
		RelativeLayout rr;
	}

	/**
	 * Holds three product slots with a title and a "more" label.
	 */
	static class ViewHolder1 {
		RelativeLayout rl1;
		SimpleDraweeView img1;
		TextView goodtitle1;
		TextView goodprice1;

		RelativeLayout rl2;
		SimpleDraweeView img2;
		TextView goodtitle2;
		TextView goodprice2;

		RelativeLayout rl3;
		SimpleDraweeView img3;
		TextView goodtitle3;
		TextView goodprice3;

		TextView more;
		TextView categorytitle;
	}
}
