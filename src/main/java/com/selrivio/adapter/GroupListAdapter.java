/*
 * Lays out recommended groups two per row, placing items 2n and 2n+1 of the list in the left and
 * right cells of item_group_list. getCount and getItem count rows, not items, and getView hides
 * the right cell when the list has an odd length. Each visible cell shows the group's logo, title,
 * intro and topic count, and carries its Recommend as a tag. Tapping a cell opens ForumActivity
 * with that Recommend's object_no passed as the "group" extra.
 */
package com.selrivio.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.ForumActivity;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.selrivio.model.topic.Group;
import com.selrivio.model.topic.Recommend;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	private List<Recommend> data;
	private Context context;

	public GroupListAdapter(List<Recommend> datas, Context context) {
		this.data = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The row count is the item count halved and rounded up, so 5 items give 3 rows and 0
		// items give 0.
		return (int) Math.ceil(data.size() / 2.0);
	}

	@Override
	public Object getItem(int position) {
		// Returns that row's slice of at most two items; for example, row 2 of 5 items is
		// subList(4, 5) with one element. The slice is a view backed by the list.
		return data.subList(position * 2, Math.min(position * 2 + 2, data.size()));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The left cell shows item position × 2; the right cell, handled next, shows the item
		// after it.
		int last = position * 2;
		if (last < data.size()) {
			holder.rl.setVisibility(View.VISIBLE);
			// object_no is cast to Group, so every Recommend shown here must hold a Group, or the
			// bind throws ClassCastException.
			Group group = (Group) data.get(last).object_no;
			ImageDisplayTools.displayImage(group.getLogo().getUrl(),holder.imgLeft);
			holder.textLeft.setText(group.title);
			holder.priceLeft.setText(group.getIntro());
			holder.textTopicNumLeft.setText("话题"+group.stat.topic_count);
			holder.rl.setOnClickListener((View.OnClickListener)context);
			holder.rl.setTag(data.get(last));
		} else {
			holder.rl.setVisibility(View.INVISIBLE);
		}
		last = last + 1;
		if (last < data.size()) {
			holder.rr.setVisibility(View.VISIBLE);
			Group group = (Group) data.get(last).object_no;
			ImageDisplayTools.displayImage(group.getLogo().getUrl(),holder.imgRight);
			holder.textTopicNumRight.setText("话题"+group.stat.topic_count);
			holder.textRight.setText(group.title);
			holder.priceRight.setText(group.getIntro());
			holder.rr.setOnClickListener((View.OnClickListener)context);
			holder.rr.setTag(data.get(last));
		} else {
			// The right cell is missing only in the last row of an odd-length list; INVISIBLE
			// keeps it occupying its place in the row.
			holder.rr.setVisibility(View.INVISIBLE);
		}
		// setItemClick runs after the context listeners set above, and a view holds only one click
		// listener, so the listeners set in setItemClick are the ones that take effect.
		setItemClick(holder);
		return convertView;
	}
	
	private void setItemClick(ViewHolder holder){
		holder.rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(v);
			}
		});
		
		holder.rr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(v);
			}
		});
	}
	
	/**
	 * Reads the Recommend that getView set as the cell's tag, so it relies on getView having bound
	 * that cell first.
	 */
	private void startActivity(View v){
		Recommend recommend = (Recommend) v.getTag();
		Intent intent = new Intent(context, ForumActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("group", recommend.object_no);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	static class ViewHolder {

		public ViewHolder(View view) {
			imgLeft = (SimpleDraweeView) view.findViewById(R.id.image_left);
			textLeft = (TextView) view.findViewById(R.id.text_left);
			imgRight = (SimpleDraweeView) view.findViewById(R.id.image_right);
			textRight = (TextView) view.findViewById(R.id.text_right);
			priceLeft = (TextView) view.findViewById(R.id.left_price);
			priceRight = (TextView) view.findViewById(R.id.right_price);
			textTopicNumLeft = (TextView)view.findViewById(R.id.tv_topic_num_left);
			textTopicNumRight = (TextView)view.findViewById(R.id.tv_topic_num_right);
			rl = (RelativeLayout) view.findViewById(R.id.content_left);
			rr = (RelativeLayout) view.findViewById(R.id.content_right);
		}

		RelativeLayout rl;
		RelativeLayout rr;
		SimpleDraweeView imgLeft;
		SimpleDraweeView imgRight;
		TextView textLeft;
		TextView textRight;
		TextView priceLeft;
		TextView priceRight;
		TextView textTopicNumLeft;
		TextView textTopicNumRight;
	}
}
