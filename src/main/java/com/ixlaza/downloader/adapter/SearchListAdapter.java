/*
 * Shows search results in the shared row layout with alternating backgrounds and counters. A click
 * on a bound row opens a web view built from the base web URL, the item's URL and the user's id. A
 * click on a row with no URL shows a toast.
 */
package com.ixlaza.downloader.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.WebViewActivty;
import com.ixlaza.downloader.po.SearchBean;
import com.ixlaza.downloader.po.UserDetailBean;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends SpBaseAdapter<SearchBean> implements AdapterView.OnItemClickListener {
	/**
	 * Filled only as rows are bound, indexed by position so that onItemClick can find the clicked
	 * result.
	 */
	private List<SearchBean> searchBean = new ArrayList<SearchBean>();
	private UserDetailBean userDetailBean;
	/**
	 * A BaseActivity-typed copy of the context, kept so that showToast and startActivity can be
	 * called without a cast.
	 */
	private BaseActivity baseActivity;

	public SearchListAdapter(BaseActivity baseActivity, UserDetailBean userDetailBean) {
		super(baseActivity);
		this.baseActivity = baseActivity;
		this.userDetailBean = userDetailBean;
	}

	@Override
	public void bindData(int index, View convertView, SearchBean data) {
		// Items are stored at their bound index, and onItemClick looks up the clicked position in this
		// list.
		while (searchBean.size() <= index) {
			searchBean.add(null);
		}
		searchBean.set(index, data);
		// Even rows use item_bg_one and odd rows white, which gives striped rows.
		if (index % 2 == 0) {
			convertView.setBackgroundColor(baseActivity.getResources().getColor(R.color.item_bg_one));
		} else {
			convertView.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
		}
		holder.item_layout_linear.setVisibility(View.VISIBLE);
		holder.item_notice_txt.setText(data.getTitle());
		holder.item_txt_likenum.setText(data.getSupport());
		holder.item_txt_looknum.setText(data.getRead_count());
		holder.item_txt_time.setText(data.getTime());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks past the item count, such as on a footer, are ignored.
		if (position >= getCount()) {
			return;
		}
		// Without a URL nothing is opened, and the user sees a failure toast.
		if (searchBean.get(position).getUrl() == null) {
			baseActivity.showToast("获取内容失败");
		} else {
			Intent intent = new Intent(baseActivity, WebViewActivty.class);
			intent.putExtra("TAG_URL", IxlazaCst.WEB_URL + searchBean.get(position).getUrl() + "&user_id=" + userDetailBean.getId());
			intent.putExtra("title_value", "最新资讯");
			baseActivity.startActivity(intent);
		}
	}
}
