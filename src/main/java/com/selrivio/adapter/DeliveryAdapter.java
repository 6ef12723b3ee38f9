/*
 * Shows a PreOrder's delivery options as rows with a name, a price and a selection mark, reusing
 * row views through a tagged ViewHolder. The free label and the money prefix are read from
 * resources once, in the constructor, and shared by every row. Row taps go to the Context, which
 * must implement View.OnClickListener. Each row's tag holds its Delivery so the handler can tell
 * which option was tapped.
 */
package com.selrivio.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.selrivio.model.PreOrder;
import com.selrivio.util.YlAppData;

import java.text.DecimalFormat;
import java.util.List;

public class DeliveryAdapter extends BaseAdapter implements View.OnClickListener {

	private static String TAG = "InvitationItemAdapter";
	private static final boolean D = YlAppData.DEBUG;
	public static int TYPE_NOTIFICATION = 0;
	public static int TYPE_MESSAGE = 1;

	private Context mContext;
	private LayoutInflater mInflater;
	private List<PreOrder.Delivery> mData;
	
	private String strFree = "";
	
	String strMoney = "";

	public DeliveryAdapter(Context cxt, List<PreOrder.Delivery> data) {
		mContext = cxt;
		mData = data;
		mInflater = LayoutInflater.from(cxt);
		Resources res = cxt.getResources();
		strFree = res.getString(R.string.mall_order_label_1);
		strMoney = res.getString(R.string.mark_money);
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


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_delivery, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.imgSelected = (ImageView) convertView.findViewById(R.id.img_select);
			holder.lvParrent = convertView.findViewById(R.id.lv_parent);
			convertView.setTag(holder);
		} else {
			holder =  (ViewHolder) convertView.getTag();
		}
		PreOrder.Delivery data=mData.get(position);
		holder.name.setText(data.name);
		// A price of exactly 0 shows the free label instead of an amount; any other value gets the
		// money prefix and is formatted by paseFloat.
		if(data.price==0){
			holder.price.setText(strFree);
		}else{
			holder.price.setText(strMoney+paseFloat(data.price));
		}
		holder.lvParrent.setOnClickListener((View.OnClickListener) mContext);
		holder.lvParrent.setTag(data);
		// Both branches are needed because a recycled row keeps the visibility from its last
		// binding; GONE also removes the mark's space.
		if(data.isSelected){
			holder.imgSelected.setVisibility(View.VISIBLE);
		}else{
			holder.imgSelected.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	static class ViewHolder {
		View lvParrent;
		TextView name;
		TextView price;
		ImageView imgSelected;
	}

	/**
	 * Formats an amount with exactly two decimals, so 5f gives "5.00" and 0.5f gives "0.50", while
	 * zero returns the bare string "0". A new DecimalFormat is built on each call, so rows share
	 * no formatter state.
	 */
	public String paseFloat(float pay_amout) {
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		if (pay_amout == 0) {
			return "0";
		} else {
			return decimalFormat.format(pay_amout);// format 返回的是字符串

		}
	}
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			default:

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
