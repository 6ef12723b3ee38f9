/*
 * Shows news items in the shared row layout with alternating backgrounds and the like, read and
 * time counters. A click on a bound row adds one to that item's read count, refreshes the list and
 * opens a web view. The web view's address is built from the base web URL, the item's URL and the
 * user's id.
 */
package com.ixlaza.downloader.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.WebViewActivty;
import com.ixlaza.downloader.po.NewsBean;
import com.ixlaza.downloader.po.UserDetailBean;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends SpBaseAdapter<NewsBean> implements AdapterView.OnItemClickListener {
	/**
	 * Separate from the adapter's items and filled only as rows are bound, so it holds only
	 * positions that have been shown.
	 */
	private List<NewsBean> newsBeans = new ArrayList<NewsBean>();
	private UserDetailBean userDetailBean;

	public NewsAdapter(BaseActivity baseActivity, UserDetailBean userDetailBean) {
		super(baseActivity);
		this.userDetailBean = userDetailBean;
	}

	@Override
	public void bindData(int index, View convertView, NewsBean data) {
		holder.item_layout_linear.setVisibility(View.VISIBLE);
		// Items are stored at their bound position, and onItemClick indexes this list by the clicked
		// position, not the adapter's items.
		while (newsBeans.size() <= index) {
			newsBeans.add(null);
		}
		newsBeans.set(index, data);
		// Even rows get item_bg_one and odd rows white, so row 0 is tinted and row 1 is plain.
		if (index % 2 == 0) {
			convertView.setBackgroundColor(baseActivity.getResources().getColor(R.color.item_bg_one));
		} else {
			convertView.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
		}
		holder.item_notice_txt.setText(data.getTitle());
		holder.item_txt_likenum.setText(data.getSupport());
		holder.item_txt_looknum.setText(data.getRead_count());
		holder.item_txt_time.setText(data.getTime());

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores clicks past the item count and items that have no URL.
		if (position < getCount() && newsBeans.get(position).getUrl() != null) {
			// The read count is stored as a string, so it is parsed, incremented and written back;
			// "12" becomes "13", and the refresh shows the new value.
			newsBeans.get(position).setRead_count(Integer.toString(Integer.valueOf(newsBeans.get(position).getRead_count()) + 1));
			notifyDataSetChanged();
			Intent intent = new Intent(baseActivity, WebViewActivty.class);
			intent.putExtra("TAG_URL", IxlazaCst.WEB_URL + newsBeans.get(position).getUrl() + "&user_id=" + userDetailBean.getId());
			intent.putExtra("title_value", "最新资讯");
			baseActivity.startActivity(intent);
		}
	}
}
