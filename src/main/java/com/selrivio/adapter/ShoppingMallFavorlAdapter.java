/*
 * Shows the user's favourite goods one per row, with picture, half-star rating image, price to two
 * decimals and name. notifyDataSetChanged(boolean) switches an edit mode that shows a checkbox on
 * each row, and ticking it writes into the item's select flag, so the list itself holds the
 * selection. The adapter is its own click listener: a tap on the row opens the details screen for
 * the Goods, and a tap on the buy button goes by the tag set in getView. A URL string, set for
 * platform "1", opens the shopping web page, while a Goods, set for platform "2", opens the
 * details screen.
 */
package com.selrivio.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.ProductReviews;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.selrivio.activity.ShoppingProductActivity;
import com.selrivio.global.Si;
import com.selrivio.model.Favor;
import com.selrivio.model.Goods;
import com.selrivio.util.bitmap.ImageDownloader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 商城-收藏夹适配器
 */
public class ShoppingMallFavorlAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Public so callers can read the selection flags that the checkboxes write into each item's
	 * Goods.
	 */
	public List<Favor> mData;
	private Context mContext;
	private int mResource;
	private LayoutInflater mInflater;
	private static String TAG = "MyWorkAdapter";
	private ImageDownloader loader = null;
	/**
	 * Always two decimals: 12.5 shows as "12.50" and 3 as "3.00".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	public String MARK_MONEY = "";

	public ShoppingMallFavorlAdapter(Context context, List<Favor> data,
			int resource) {
		mContext = context;
		mData = data;
		mResource = resource;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		editModel = false;
		// 64 by 80 dp in pixels; at scale 2 that is 128 by 160.
		width = dip2px(64);
		height = dip2px(80);
		loader = new ImageDownloader(mContext);
		loader.setType(0);
		loader.setLoadingImage(R.drawable.image_loading);
		loader.setErrorImage(R.drawable.image_error);
		loader.setNoImage(R.drawable.image_error);
		loader.radian = 4;
		MARK_MONEY = mContext.getString(R.string.mark_money);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * true 是编辑模式，false 普通模式
	 */
	private boolean editModel;

	/**
	 * Sets the mode before redrawing, so every row that is bound again shows or hides its checkbox
	 * by the new mode.
	 */
	public void notifyDataSetChanged(boolean editModel) {
		this.editModel = editModel;
		notifyDataSetChanged();
	}

	private int radious = 0;
	private int width;
	private int height;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// The layout passed to the constructor must contain every id looked up below.
			convertView = mInflater.inflate(mResource, parent, false);
			holder = new ViewHolder();
			holder.mFavorImage = (ImageView) convertView.findViewById(R.id.m_favor_image);
			holder.mFavorStar = (ImageView) convertView.findViewById(R.id.m_favor_star);
			holder.mFavorPrice = (TextView) convertView.findViewById(R.id.m_favor_price);
			holder.mFavorName = (TextView) convertView.findViewById(R.id.m_favor_name);
			holder.noRate = (TextView) convertView.findViewById(R.id.text_no_rate);
			holder.root = convertView.findViewById(R.id.rv_root);
			holder.loading = convertView.findViewById(R.id.img_loading);
			holder.itemCheck = (CheckBox) convertView
					.findViewById(R.id.item_check);
			holder.mTextviewBuy = (TextView) convertView
					.findViewById(R.id.m_textview_buy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set on every bind because a recycled row keeps the state it was last
		// given.
		if (editModel) {
			holder.itemCheck.setVisibility(View.VISIBLE);
		} else {
			holder.itemCheck.setVisibility(View.GONE);
		}

		final Favor favor = mData.get(position);

		// The listener for this position is attached before setChecked, so the change callback
		// that setChecked fires writes into this item and not into the item the recycled checkbox
		// showed before.
		setCheckBox(holder.itemCheck, position);
		holder.itemCheck.setChecked(favor.good.select);

		// 设置商品图片
		String url = (favor.good.images != null && favor.good.images.size() > 0)
				? favor.good.images.get(0).url : null;
		// A missing or empty URL shows the no-info drawable instead.
		if (url != null && !"".equals(url)) {// 有照片
			ImageDisplayTools.displayImage(url, holder.mFavorImage);
		} else {
			holder.mFavorImage
					.setImageResource(R.drawable.image_no_vedio_info);
		}

		// 星级评分
		getStarRate(favor.good.stat.avg_score, holder.mFavorStar,
				holder.noRate);

		// 设置商品价格
		holder.mFavorPrice.setText(MARK_MONEY + df.format(favor.good.price));

		// 设置商品名称
		holder.mFavorName.setText(favor.good.name);

		// Both views share this adapter as listener; onClick tells them apart by id and reads the
		// tag.
		holder.root.setOnClickListener(this);
		holder.root.setTag(favor.good);
		holder.mTextviewBuy.setOnClickListener(this);
		// The buy button's tag type picks the screen it opens: the details URL string for platform
		// "1", the Goods for platform "2".
		if (favor.good.platform.equals("1")) {
			holder.mTextviewBuy.setTag(favor.good.details_url);
		} else if (favor.good.platform.equals("2")) {
			holder.mTextviewBuy.setTag(favor.good);
		}
		return convertView;
	}

	/**
	 * A CompoundButton holds one change listener, so this replaces the one from the row's previous
	 * position.
	 */
	private void setCheckBox(CheckBox item_check, final int position) {
		item_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The flag lives on the item's Goods, so it survives scrolling and getView reads
				// it back with setChecked.
				mData.get(position).good.select = isChecked;
			}
		});
	}

	/**
	 * Caches one row's views; stored as the row view's tag.
	 */
	static class ViewHolder {
		public View root;
		public ImageView mFavorImage;
		public ImageView mFavorStar;
		public TextView mFavorPrice;
		public TextView mFavorName;
		public TextView noRate;
		public View loading;
		public CheckBox itemCheck;
		public TextView mTextviewBuy;
	}

	/**
	 * Rounds the score up to the next half star: 3.2 shows small3_5 and exactly 0.5 shows
	 * small0_5. A score of zero or less, or above 5, hides the image and shows the no-rating text.
	 * Every branch sets both visibilities because rows are recycled.
	 */
	public void getStarRate(float count, ImageView mStarImg, TextView nostar) {
		if (count <= 0) {
			mStarImg.setVisibility(View.GONE);
			nostar.setVisibility(View.VISIBLE);
		} else if (count <= 0.5f) {
			mStarImg.setImageResource(R.drawable.small0_5);
			mStarImg.setVisibility(View.VISIBLE);
			nostar.setVisibility(View.GONE);
		} else if (count <= 1.0f) {
			mStarImg.setImageResource(R.drawable.small1_0);
			mStarImg.setVisibility(View.VISIBLE);
			nostar.setVisibility(View.GONE);
		} else if (count <= 1.5f) {
			mStarImg.setImageResource(R.drawable.small1_5);
			mStarImg.setVisibility(View.VISIBLE);
			nostar.setVisibility(View.GONE);
		} else if (count <= 2.0f) {
			mStarImg.setImageResource(R.drawable.small2_0);
			mStarImg.setVisibility(View.VISIBLE);
			nostar.setVisibility(View.GONE);
		} else if (count <= 2.5f) {
			mStarImg.setImageResource(R.drawable.small2_5);
			mStarImg.setVisibility(View.VISIBLE);
			nostar.setVisibility(View.GONE);
		} else if (count <= 3.0f) {
			mStarImg.setImageResource(R.drawable.small3_0);
			mStarImg.setVisibility(View.VISIBLE);
			nostar.setVisibility(View.GONE);
		} else if (count <= 3.5f) {
			mStarImg.setImageResource(R.drawable.small3_5);
			mStarImg.setVisibility(View.VISIBLE);
			nostar.setVisibility(View.GONE);
		} else if (count <= 4.0f) {
			mStarImg.setImageResource(R.drawable.small4_0);
			mStarImg.setVisibility(View.VISIBLE);
			nostar.setVisibility(View.GONE);
		} else if (count <= 4.5f) {
			mStarImg.setImageResource(R.drawable.small4_5);
			mStarImg.setVisibility(View.VISIBLE);
			nostar.setVisibility(View.GONE);
		} else if (count <= 5.0f) {
			mStarImg.setImageResource(R.drawable.small5_0);
			mStarImg.setVisibility(View.VISIBLE);
			nostar.setVisibility(View.GONE);
		} else {
			mStarImg.setVisibility(View.GONE);
			nostar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds 0.5 before truncating, which rounds to the nearest pixel: 64 dp at scale 1.5 gives 96 +
	 * 0.5 = 96.5, which becomes 96.
	 */
	public static int dip2px(float dpValue) {
		float scale = 0;
		if (Si.si().sDpi > 0) {// 获取设备屏幕像素密度scale
			scale = Si.si().sDpi / 160;
		} else {
			scale = Si.si().sDensity;
		}
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped view.
		int id = v.getId();
		if (id == R.id.rv_root) {
			// getView always tags the root with the item's Goods.
			Goods goods = (Goods) v.getTag();
			Intent in = new Intent(this.mContext, ProductReviews.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("goods", goods);
			in.putExtras(mBundle);
			mContext.startActivity(in);
		} else if (id == R.id.m_textview_buy) {
			Object tag = v.getTag();
			// A String tag opens ShoppingProductActivity with the URL under "url", a Goods tag
			// opens ProductReviews under "goods", and any other tag does nothing.
			if (tag instanceof String) {
				// 第三方购买跳转
				Intent in = new Intent(this.mContext, ShoppingProductActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("url", (String) v.getTag());
				in.putExtras(mBundle);
				mContext.startActivity(in);
			} else if (tag instanceof Goods) {
				// 详情试图跳转
				Intent in = new Intent(this.mContext, ProductReviews.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("goods", (Serializable) tag);
				in.putExtras(mBundle);
				mContext.startActivity(in);
			}
		}
	}
}
