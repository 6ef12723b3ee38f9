/*
 * Shows plain strings in a grid with the item_list_com layout, filling each row's text view and
 * coloring it from an optional color string set on the adapter.
 */
package com.ixlaza.downloader.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;

/**
 * 社区列表适配器
 * 
 * 
 */

public class GameComAdapter extends GridBaseAdapter<String> {
	
	private String color;

	public GameComAdapter(BaseActivity activity) {
		super(activity);
	}

	@Override
	public View getConvertView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a ViewGroup; otherwise a new row is inflated.
		convertView = convertView == null || (!(convertView instanceof ViewGroup)) ? inflater
				.inflate(R.layout.item_list_com, parent, false) : convertView;
		return convertView;
	}
	
	public void setTextColor(String color){
		this.color = color;
	}

	@Override
	public void bindData(int position, View view, String item) {
		TextView txt = SPViewHodler.get(view, R.id.txt_item_com);
		// A null or empty item shows a fixed placeholder text instead of a blank row.
		if (item == null || item.equals("")) {
			txt.setText("未知");
		} else {
			txt.setText(item);
		} 
		
		// A null or empty color uses the white resource. Otherwise Color.parseColor reads it, for
		// example "#FF0000", and it throws IllegalArgumentException on text it cannot parse.
		if (color == null || color.equals("")) {
			txt.setTextColor(baseActivity.getResources().getColor(R.color.white));
		} else {
			txt.setTextColor(Color.parseColor(color));
		}
		
	}
}
