/*
 * Adapter for the private-message conversation list. It draws each entry's sender and last message
 * into a recycled row, and caches the row's views in a ViewHolder stored as the row's tag.
 */
package com.ixlaza.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.po.MessageListBean;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.ixlaza.downloader.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信会话列表
 * 
 */

public class MessageListAdapater extends BaseAdapter {
	
	/**
	 * Created in the constructor and public, so other code can also read or change it; getView
	 * reads it directly by position.
	 */
	public List<MessageListBean.Message> listData;
	private Context context;

	public MessageListAdapater(Context context) {
		this.context = context;
		listData = new ArrayList<MessageListBean.Message>();
	}
	
	/**
	 * 刷新时替换全部数据，加载更多时追加到末尾。调用方负责 notifyDataSetChanged。
	 */
	public void setData(List<MessageListBean.Message> data, boolean isRefresh) {
		if (isRefresh) {
			listData.clear();
		}
		// data must not be null. Duplicates are not filtered, so adding the same page twice
		// without a refresh shows it twice.
		listData.addAll(data);
	}
	
	@Override
	public int getCount() {
		// Returns 0 when the list is null or empty.
		if (listData != null && listData.size() > 0) {
			return listData.size();
		}
		return 0; 
	}

	@Override
	public Object getItem(int posiiton) {
		// No bounds check; position must lie within listData.
		return listData.get(posiiton);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setData(holder, listData.get(position));
		return convertView;
	}

	private void setData(ViewHolder holder, MessageListBean.Message message) {
		// send_info 为空的是系统消息
		if (message.send_info == null) {
			// A row with no sender gets the app icon and a fixed system-message name.
			holder.head.setImageResource(R.drawable.ic_launchers);
			holder.nick.setText("系统消息");
		} else {
			ImageDisplayTools.displayImage(message.send_info.avatar, holder.head);
			holder.nick.setText(message.send_info.nick);
		}
		// 显示最后一条消息
		if (message.record != null) {
			holder.datetime.setText(message.record.send_time);
			holder.content.setText(message.record.content);
		} else {
			// Without a last message the conversation's creation time is shown and the content is
			// cleared, so a recycled row does not keep old text.
			holder.datetime.setText(message.create_time);
			holder.content.setText("");
		}
	}
	
	private class ViewHolder {
		private CircleImageView head;
		private TextView nick;
		private TextView datetime;
		private TextView content;
		
		public ViewHolder(View v) {
			head = (CircleImageView) v.findViewById(R.id.head);
			nick = (TextView) v.findViewById(R.id.nick);
			datetime = (TextView) v.findViewById(R.id.datetime);
			content = (TextView) v.findViewById(R.id.content);
		}
	}

}
