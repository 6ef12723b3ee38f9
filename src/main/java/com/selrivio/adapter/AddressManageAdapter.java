/*
 * Binds shipping addresses into rows showing consignee, phone, full address and a default marker,
 * with set-default, edit and delete controls. Clicks are not handled here. Each clickable view
 * gets the Context, cast to View.OnClickListener, as its listener and the row's Address as its
 * tag, so the hosting screen reads the tag to learn which address was acted on. isManageMode and
 * isVisible decide whether the selection mark and the bottom bar show.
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
import com.selrivio.model.Address;
import com.selrivio.util.YlAppData;

import java.util.List;

public class AddressManageAdapter extends BaseAdapter implements View.OnClickListener {
	private static String TAG = "InvitationItemAdapter";
	private static final boolean D = YlAppData.DEBUG;
	public static int TYPE_MESSAGE = 1;
	public static int TYPE_NOTIFICATION = 0;
	/**
	 * Read in getView only outside manage mode, where true shows each row's bottom bar and divider
	 * line. A change takes effect on the next bind, so notifyDataSetChanged is needed after
	 * setting it.
	 */
	public boolean isVisible;
	/**
	 * In manage mode the selection mark is always hidden and isVisible is not consulted.
	 */
	public boolean isManageMode;
	private List<Address> mData;
	private Context mContext;
	private LayoutInflater mInflater;
	private String isDef = "";
	private String isNotDef = "";
	public AddressManageAdapter(Context mContext, List<Address> mData,boolean ismagerMode) {
		super();
		this.mContext = mContext;
		this.mData = mData;
		this.isManageMode = ismagerMode;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources res = mContext.getResources();
		// Both labels are read once here rather than on every bind.
		isDef = res.getString(R.string.mall_address_label_default_2);
		isNotDef = res.getString(R.string.mall_address_label_default_1);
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

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with the parent and false gives the row layout params from the list
			// without attaching it.
			convertView = mInflater.inflate(R.layout.item_address, parent, false);
			holder = new ViewHolder();
			holder.textUserName = (TextView) convertView.findViewById(R.id.text_user_name);
			holder.textPhone = (TextView) convertView.findViewById(R.id.text_phone);
			holder.textDefault = (TextView) convertView.findViewById(R.id.text_default);
			holder.imgSelect = (ImageView) convertView.findViewById(R.id.btn_select);
			
			holder.textAddress = (TextView) convertView.findViewById(R.id.text_address);

			holder.imgDefault = (ImageView) convertView.findViewById(R.id.img_set_default);
			holder.textSetDefault = (TextView) convertView.findViewById(R.id.text_set_default);
			holder.textEdit = (TextView) convertView.findViewById(R.id.text_edit);
			holder.textDelete = (TextView) convertView.findViewById(R.id.text_delete);
			
			holder.lvParrent = (View) convertView.findViewById(R.id.lv_parent);
			holder.lvDefault = (View) convertView.findViewById(R.id.lv_set_default);
			holder.imgLine = (View) convertView.findViewById(R.id.img_line_bottom);
			holder.lvBottom = (View) convertView.findViewById(R.id.lv_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Address address = mData.get(index);
		holder.textUserName.setText(address.consignee);
		holder.textPhone.setText(address.mobile);
		// is_default is a string compared with "true". Any other value, including "TRUE", counts
		// as not default, and a null value would throw. INVISIBLE keeps the label's space in the
		// layout.
		holder.textDefault.setVisibility(address.is_default.equals("true")?View.VISIBLE:View.INVISIBLE);
		
		holder.textAddress.setText(address.displayAddress);
		// The Context must implement View.OnClickListener, or these casts throw ClassCastException
		// on the first bind.
		holder.lvDefault.setOnClickListener((View.OnClickListener) mContext);
		// Tags are reset on every bind so a recycled row always reports the address it now shows.
		holder.lvDefault.setTag(address);
		holder.textEdit.setOnClickListener((View.OnClickListener) mContext);
		holder.textDelete.setOnClickListener((View.OnClickListener) mContext);
		
		holder.lvParrent.setOnClickListener((View.OnClickListener) mContext);
		holder.lvParrent.setTag(address);
		
		holder.textEdit.setTag(address);
		holder.textDelete.setTag(address);
		// The default-marker image and the label beside it both follow is_default.
		if (address.is_default.equals("true")) {
			holder.imgDefault.setSelected(true);
			holder.textSetDefault.setText(isDef);
		} else {
			holder.imgDefault.setSelected(false);
			holder.textSetDefault.setText(isNotDef);
		}
		
		if(!isManageMode){
			
			// The selection mark follows the Address's own isSelected flag.
			if(address.isSelected){
				holder.imgSelect.setVisibility(View.VISIBLE);
			}else{
				holder.imgSelect.setVisibility(View.GONE);
			}
			
			if(isVisible){
				holder.lvBottom.setVisibility(View.VISIBLE);
				holder.imgLine.setVisibility(View.VISIBLE);
			}else{
				holder.lvBottom.setVisibility(View.GONE);
				holder.imgLine.setVisibility(View.GONE);
			}
		}else{
			holder.imgSelect.setVisibility(View.GONE);
		}

		return convertView;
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

	static class ViewHolder {
		View lvDefault,lvBottom;
		View imgLine;
		ImageView imgDefault,imgSelect;
		TextView textUserName;
		TextView textPhone;
		TextView textAddress,textDefault;
		TextView textEdit;
		TextView textDelete,textSetDefault;
		View lvParrent;
	}
}
