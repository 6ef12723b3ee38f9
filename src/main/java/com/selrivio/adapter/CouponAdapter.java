/*
 * Binds coupons into list rows showing name, value, validity period and a status look chosen by
 * the adapter-wide type. getView reuses the ViewHolder and sets the name. setContent then applies
 * the colours, backgrounds, stamp image and period text for the type. Last, the value is formatted
 * with paseFloat2. notifyDataSetChanged(List) swaps in a new list and refreshes the rows.
 */
package com.selrivio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.selrivio.model.Coupon;

import java.text.DecimalFormat;
import java.util.List;

public class CouponAdapter extends BaseAdapter implements View.OnClickListener {

	private List<Coupon> mData;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Fixed at construction and applied to every row: 1 styles coupons as usable, 2 as used and 3
	 * as expired. Any other value leaves the row's styling and period text as inflated or
	 * recycled.
	 */
	private int type;
	private String strExpired = "";
	private String strTimeString = "";
	private String strMoney = "";
	private boolean isFromOrder;
	public CouponAdapter(Context mContext, List<Coupon> mData, int type, boolean isFromOrder) {
		super();
		this.mContext = mContext;
		this.mData = mData;
		this.type = type;
		this.isFromOrder = isFromOrder;
		mInflater = LayoutInflater.from(mContext);
		Resources res = mContext.getResources();
		strExpired = res.getString(R.string.mall_coupon_title_6);
		strMoney = res.getString(R.string.mark_money);
		// Labels are read once here; strTimeString prefixes every period line.
		strTimeString = res.getString(R.string.mall_coupon_title_7);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int index) {
		return mData.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Replaces the list reference rather than copying into it, so later getView calls index into
	 * totalData.
	 */
	public void notifyDataSetChanged(List<Coupon> totalData) {
		this.mData = totalData;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_coupon_with_top_space, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.describe = (TextView) convertView.findViewById(R.id.describe);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.unusable = (ImageView) convertView.findViewById(R.id.unusable);
			holder.money_parent = (LinearLayout) convertView.findViewById(R.id.money_parent);
			holder.describe_parent = (LinearLayout) convertView.findViewById(R.id.describe_parent);
			holder.line = (View) convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Coupon coupon = mData.get(index);
		holder.title.setText(coupon.name);
		setContent(holder, coupon);
		// A coupon without data shows an empty value instead of keeping the text of a recycled
		// row.
		if (coupon.data != null)
			holder.money.setText(paseFloat2(coupon.data.value));
		else
			holder.money.setText("");

		return convertView;
	}

	/**
	 * setBackground exists only from API level 16; the annotation silences lint's warning about
	 * it.
	 */
	@SuppressLint("NewApi")
	private void setContent(ViewHolder holder, Coupon coupon) {
		switch (type) {
		case 1: // 有效
			holder.money_parent.setBackground(mContext.getResources().getDrawable(R.drawable.money_bg));
			holder.title.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.describe_parent.setBackgroundColor(mContext.getResources().getColor(R.color.proprietary_products));
			holder.time.setTextColor(mContext.getResources().getColor(R.color.use_period));
			holder.unusable.setVisibility(View.GONE);
			holder.line.setVisibility(View.VISIBLE);
			// Period text is the label, then the start and end times, each cut before its first
			// space, joined by "至".
			holder.time.setText(strTimeString + pT(coupon.valid_begin_time) + "至" + pT(coupon.valid_end_time));
			break;
		case 2: // 无效 已使用
			holder.money_parent.setBackground(mContext.getResources().getDrawable(R.drawable.money_bg_nor));
			holder.title.setTextColor(mContext.getResources().getColor(R.color.unusable));
			holder.describe_parent.setBackgroundColor(mContext.getResources().getColor(R.color.unusable));
			holder.time.setTextColor(mContext.getResources().getColor(R.color.unusable));
			holder.unusable.setImageDrawable(mContext.getResources().getDrawable(R.drawable.has_been_used));
			holder.unusable.setVisibility(View.VISIBLE);
			// INVISIBLE hides the divider but keeps its space, so the row layout does not shift
			// between states.
			holder.line.setVisibility(View.INVISIBLE);
			// Joined with "-" here, while the usable and expired cases use "至".
			holder.time.setText(strTimeString + pT(coupon.valid_begin_time) + "-" + pT(coupon.valid_end_time));
			break;
		case 3: // 过期
			holder.money_parent.setBackground(mContext.getResources().getDrawable(R.drawable.money_bg_nor));
			holder.title.setTextColor(mContext.getResources().getColor(R.color.unusable));
			holder.describe_parent.setBackgroundColor(mContext.getResources().getColor(R.color.unusable));
			holder.time.setTextColor(mContext.getResources().getColor(R.color.unusable));
			holder.unusable.setImageDrawable(mContext.getResources().getDrawable(R.drawable.expired));
			holder.unusable.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.INVISIBLE);
			holder.time.setText(strTimeString + pT(coupon.valid_begin_time) + "至" + pT(coupon.valid_end_time));
			break;
		}
	}

	private static String pT(String time) {
		// Keeps the text before the first space, so "A B" gives "A". The string must contain a
		// space: with none, indexOf returns -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException, which getView does not catch.
		int last = time.indexOf(" ");
		return time.substring(0, last);
	}

	/**
	 * Formats with two decimals using the default locale's symbols and HALF_EVEN rounding. For
	 * example, 12.3 gives "12.30". "#.00" drops the integer zero, so 0 would print ".00" and 0.5
	 * ".50"; such output gets "0" prepended to read "0.00" or "0.50".
	 */
	public String paseFloat2(float v) {
		String vv = "";
		vv = new DecimalFormat("#.00").format(v);
		if (vv.startsWith("."))
			vv = "0" + vv;
		return vv;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		TextView money, time, title;
		TextView describe;
		LinearLayout money_parent, describe_parent;
		View line;
		ImageView unusable;
	}
}
