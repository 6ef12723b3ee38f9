/*
 * Shows notices in the shared row layout with only a title and a time; the counter area is hidden
 * for every row.
 */
package com.ixlaza.downloader.adapter;

import android.content.Context;
import android.view.View;

import com.ixlaza.downloader.po.NoticeBean;

public class NoticeAdapter extends SpBaseAdapter<NoticeBean> {
    public NoticeAdapter(Context baseActivity) {
        super(baseActivity);
    }

	@Override
	public void bindData(int index, View convertView, NoticeBean data) {
		holder.item_layout_linear.setVisibility(View.GONE);
		holder.item_notice_txt.setText(data.getTitle());
		holder.item_txt_time.setText(data.getTime());		
	}
}
