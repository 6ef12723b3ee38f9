/*
 * Lists ShoppingCart entries as selectable order lines. Each line shows the chosen style's first
 * image, the product name, the style name, the quantity and the line amount. For each row,
 * getStyle matches the cart's style_index against the product's styles, and the fields are then
 * bound from that Style. The hosting BaseActivity formats the money and, cast to
 * View.OnClickListener, handles row taps. Each row's selection view carries its cart entry as a
 * tag and reflects its isSelected state.
 */
package com.selrivio.adapter;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.model.ShoppingCart;
import com.selrivio.model.Style;
import com.selrivio.upload.localphoto.util.UniversalImageLoadTool;
import com.selrivio.util.YlAppData;

import java.util.List;

public class GoodsReturnAdapter extends BaseAdapter implements View.OnClickListener {

	private static String TAG = "InvitationItemAdapter";
	private static final boolean D = YlAppData.DEBUG;
	public static int TYPE_NOTIFICATION = 0;
	public static int TYPE_MESSAGE = 1;

	private BaseActivity mContext;
	private LayoutInflater mInflater;
	private List<ShoppingCart> mData;
	private int bgLoading= R.drawable.image_loading;
	private boolean isNightMode=false;
	private String strColor="";
	private String strTimeString="";
	private String strMoney="";
	
	public GoodsReturnAdapter(BaseActivity cxt, List<ShoppingCart> data) {
		mContext = cxt;
		mData = data;
		mInflater = LayoutInflater.from(cxt);
		Resources res=cxt.getResources();
		// Night mode is read from the "FieldUser" preferences only once, at construction, so a
		// later change is not seen by this adapter instance.
		SharedPreferences sp = mContext.getSharedPreferences("FieldUser", 0);
		isNightMode = sp.getBoolean("night_mode", false);
		if(isNightMode){
			bgLoading= R.drawable.image_loading;
		}else{
			bgLoading= R.drawable.image_loading;
		}
		strColor=res.getString(R.string.mall_order_title_14);
		strMoney=res.getString(R.string.mark_money);
		strTimeString = res.getString(R.string.mall_coupon_title_7);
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
			convertView = mInflater.inflate(R.layout.item_order_list_select, parent, false);
			holder = new ViewHolder();
			holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
			holder.textColor = (TextView) convertView.findViewById(R.id.text_color);
			holder.textNum = (TextView) convertView.findViewById(R.id.text_num);
			holder.textAmount = (TextView) convertView.findViewById(R.id.text_amount);
			holder.imgSmallDesc = (ImageView) convertView.findViewById(R.id.img_small_desc);
			
			holder.lvParrent=convertView.findViewById(R.id.lv_parent);

			holder.imgSelected=convertView.findViewById(R.id.img_selected);
			// The listener is attached only when a row is first inflated; it is the same activity
			// for every position and stays on the view when the view is recycled.
			holder.lvParrent.setOnClickListener((View.OnClickListener) mContext);
			convertView.setTag(holder);
		} else {
			holder =  (ViewHolder) convertView.getTag();
		}
		// Any exception while binding, such as a product with no styles, is printed, and the view
		// is returned with only the fields set before the failure.
		try {
			ShoppingCart data=mData.get(position);
			Style style=data.good.styles.get(getStyle(data));
	        if (style.images.isEmpty()) {
	        	holder.imgSmallDesc.setImageResource(bgLoading);
	        } else {
	        	UniversalImageLoadTool.disPlay(style.images.get(0).url, holder.imgSmallDesc, bgLoading);
	        }
	        holder.textTitle.setText(data.good.name);
	        holder.textColor.setText(strColor+style.name);
	        holder.textNum.setText("x"+data.num);
	        // The line amount is unit price times quantity; for example, price 12.5 and num 3 give
	        // 37.5, which the activity then formats.
	        holder.textAmount.setText(strMoney+mContext.moneyFormatChange(style.price*data.num));
	        holder.imgSelected.setTag(data);
	        // The selection state is reapplied on every bind, so a recycled row shows the current
	        // entry's state and not the previous one's.
	        holder.imgSelected.setSelected(data.isSelected);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Returns the index of the first Style whose style_index equals the cart's, or 0 when none
	 * match. For example, indices [3, 7, 9] with cart index 7 give 1, and with 5 give 0. With an
	 * empty style list the fallback 0 makes the caller's get throw, and getView's catch absorbs
	 * it.
	 */
	private int getStyle(ShoppingCart cart){
		List<Style> styles = cart.good.styles;
		for (int i = 0; i < styles.size(); i++) {
			if (styles.get(i).style_index==cart.style_index) {
				return i;
			}
		}
		return 0;
	}
	
	static class ViewHolder {
		View lvParrent;
		TextView textTitle;
		TextView textColor;
		TextView textNum;
		TextView textAmount;
		ImageView imgSmallDesc;
		View imgSelected;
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
