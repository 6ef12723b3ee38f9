/*
 * Lays out a flat list of string maps as a grid, five entries per row, for an Android list view.
 * getCount reports the number of rows, and getView maps row n to entries 5n through 5n+4. It reads
 * the first entry with mData.get and the other four through entryAt, which pads past the end of
 * the list. Each entry's "type" decides its cell: "0" is a time header, "1" shows its "content" as
 * a code, and anything else hides the cell but keeps its space. Views are recycled through a
 * ViewHolderCode stored as the row's tag.
 */
package com.selrivio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;

import java.util.HashMap;
import java.util.List;

public class YunGouListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private int timeCount = 0;
	private List<HashMap<String, String>> mData;

	public YunGouListAdapter(Context context, List<HashMap<String, String>> data) {
		mContext = context;
		mData = data;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Rounds up so a partial last group still gets a row: 12 entries give ceil(2.4) = 3 rows.
		return (int) Math.ceil(mData.size() / 5.0);
	}

	/**
	 * Indexes the flat list, so this position is an entry index, not the row index that getView
	 * uses.
	 */
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Past the end of the list this returns a new map with an empty type, which getView shows as a
	 * hidden cell. With 12 entries, row 2 reads entries 10 and 11 and gets three of these maps for
	 * 12 to 14.
	 */
	private HashMap<String, String> entryAt(int index) {
		if (index < mData.size()) {
			return mData.get(index);
		}
		HashMap<String, String> empty = new HashMap<String, String>();
		empty.put("type", "");
		return empty;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderCode holder = null;
		if (convertView == null) {
			holder = new ViewHolderCode();
			convertView = mInflater.inflate(R.layout.item_shopping_yun_gou_code,
					parent, false);
			holder.time = (TextView) convertView.findViewById(R.id.tv_buy_time);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			holder.text3 = (TextView) convertView.findViewById(R.id.text3);
			holder.text4 = (TextView) convertView.findViewById(R.id.text4);
			holder.text5 = (TextView) convertView.findViewById(R.id.text5);
			holder.llCode = (LinearLayout) convertView.findViewById(R.id.ll_code);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolderCode) convertView.getTag();
		}
		// Because getCount rounds up, this first entry always exists. It is the only slot that may
		// be a time header, and a time header hides the whole code row.
		HashMap<String, String> selectedData = mData.get(position * 5);
		if (selectedData.get("type").equals("0")) {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(String.valueOf(selectedData.get("content")));
			holder.llCode.setVisibility(View.GONE);
		} else if (selectedData.get("type").equals("1")) {
			holder.time.setVisibility(View.GONE);
			holder.llCode.setVisibility(View.VISIBLE);
			holder.text1.setVisibility(View.VISIBLE);
			holder.text1.setText(String.valueOf(selectedData.get("content")));
		} else {
			holder.time.setVisibility(View.GONE);
			holder.llCode.setVisibility(View.VISIBLE);
			holder.text1.setVisibility(View.INVISIBLE);
		}

		selectedData = entryAt(position * 5 + 1);
		// In slots two to five, a type "0" entry leaves the cell's visibility and text as they
		// were.
		if (!selectedData.get("type").equals("0")) {
			if (selectedData.get("type").equals("1")) {
				holder.text2.setVisibility(View.VISIBLE);
				holder.text2.setText(String.valueOf(selectedData.get("content")));
			} else {
				holder.text2.setVisibility(View.INVISIBLE);
			}
		}
		selectedData = entryAt(position * 5 + 2);
		if (!selectedData.get("type").equals("0")) {
			if (selectedData.get("type").equals("1")) {
				holder.text3.setVisibility(View.VISIBLE);
				holder.text3.setText(String.valueOf(selectedData.get("content")));
			} else {
				holder.text3.setVisibility(View.INVISIBLE);
			}
		}
		selectedData = entryAt(position * 5 + 3);
		if (!selectedData.get("type").equals("0")) {
			if (selectedData.get("type").equals("1")) {
				holder.text4.setVisibility(View.VISIBLE);
				holder.text4.setText(String.valueOf(selectedData.get("content")));
			} else {
				holder.text4.setVisibility(View.INVISIBLE);
			}
		}
		selectedData = entryAt(position * 5 + 4);
		if (!selectedData.get("type").equals("0")) {
			if (selectedData.get("type").equals("1")) {
				holder.text5.setVisibility(View.VISIBLE);
				holder.text5.setText(String.valueOf(selectedData.get("content")));
			} else {
				holder.text5.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	static class ViewHolderCode {
		TextView time;
		TextView text1;
		TextView text2;
		TextView text3;
		TextView text4;
		TextView text5;
		LinearLayout llCode;
	}
}
