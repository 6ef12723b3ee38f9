/*
 * Binds a list of ExchangeVouchersBean items into item_coupon_exchange rows, reusing row views
 * through a ViewHolder kept as each view's tag. notifyDataSetChanged(List) can swap the list, and
 * the rows then redraw from the new one. Row taps go to the supplied Context, which must implement
 * View.OnClickListener. Each row carries its bean as a tag so the handler can tell which voucher
 * was chosen.
 */
package com.selrivio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.po.ExchangeVouchersBean;

import java.util.List;

public class CouponExchangeAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ExchangeVouchersBean> listData;
	

	public CouponExchangeAdapter(Context cxt, List<ExchangeVouchersBean> data) {
		mContext = cxt;
		listData = data;
		mInflater = LayoutInflater.from(cxt);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the list reference rather than copying it, then triggers the base refresh so
	 * getCount and getView read the new list.
	 */
	public void notifyDataSetChanged(List<ExchangeVouchersBean> data) {
		listData = data;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_coupon_exchange, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.money = (TextView) convertView.findViewById(R.id.text_money);
			holder.lvParrent = convertView.findViewById(R.id.lv_parent);
			holder.use_scope = (TextView) convertView.findViewById(R.id.use_scope);
			holder.valid_time = (TextView) convertView.findViewById(R.id.valid_time);
			convertView.setTag(holder);
		} else {
			holder =  (ViewHolder) convertView.getTag();
		}
		ExchangeVouchersBean itemData = listData.get(position);
		// The title joins the coupon value, a fixed label and the cash value; for example, coupon
		// 100 and cash 2 give "100" + label + "2".
		holder.title.setText(itemData.getData().getCoupon()+"积分兑换船票 X "+itemData.getData().getCash());
		holder.money.setText(itemData.getData().getCoupon()+"");
		holder.valid_time.setText(itemData.getData().getDate()+"天内有效");
		holder.lvParrent.setTag(itemData);
		// The cast throws ClassCastException if the Context does not implement
		// View.OnClickListener.
		holder.lvParrent.setOnClickListener((View.OnClickListener)mContext);
		return convertView;
	}
	static class ViewHolder {
		TextView title;
		TextView money;
		TextView use_scope;
		TextView valid_time;
		View lvParrent;
	}
}
