/*
 * Adapts a list of chat messages to a ListView with two row layouts. Messages whose mine field is
 * 0 use the left layout with the other party's avatar from the hosting ChatActivity; all others
 * use the right layout with the signed-in user's avatar. getItemViewType picks the layout, getView
 * inflates or reuses a row and its holder for that type, and setLeftData or setRightData fills it.
 * The context must be a ChatActivity, because left rows cast it to read its message.
 */
package com.ixlaza.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.ac.ChatActivity;
import com.ixlaza.downloader.po.ChatBean;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.ixlaza.downloader.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话聊天界面
 * 
 */

public class ChatAdapater extends BaseAdapter {
	
	/**
	 * Both view type values must lie between 0 and getViewTypeCount() - 1, as ListView requires.
	 */
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	public List<ChatBean.MsgInfo> listData;
	private Context context;

	public ChatAdapater(Context context) {
		this.context = context;
		listData = new ArrayList<ChatBean.MsgInfo>();
	}
	
	
	@Override
	public int getItemViewType(int position) {
		ChatBean.MsgInfo bean = listData.get(position);
		if (bean.mine == 0) {
			return TYPE_1;
		} else {
			return TYPE_2;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * Inserts the new batch at the front and keeps its order: holding [c, d], setData([a, b])
	 * gives [a, b, c, d]. It does not notify the list, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void setData(List<ChatBean.MsgInfo> data) {
		listData.addAll(0, data);
	}
	
	@Override
	public int getCount() {
		if (listData != null && listData.size() > 0) {
			return listData.size();
		}
		return 0; 
	}

	@Override
	public Object getItem(int posiiton) {
		return listData.get(posiiton);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatBean.MsgInfo mData = listData.get(position);
		if (getItemViewType(position) == TYPE_1) {
			LeftViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.chat_left_item, null);
				holder = new LeftViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				// ListView only hands back a recycled row of the same view type, so this tag cast
				// matches the holder created for the left layout.
				holder = (LeftViewHolder) convertView.getTag();
			}
			setLeftData(position, holder, mData);
		} else {
			RightViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.chat_right_item, null);
				holder = new RightViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (RightViewHolder) convertView.getTag();
			}
			setRightData(position, holder, mData);
		}
		
		return convertView;
	}

	
	private void setLeftData(int position, LeftViewHolder holder, ChatBean.MsgInfo msgInfo) {
		// The peer avatar is loaded only when the activity's message carries send_info; the time
		// and text are set either way.
		if (((ChatActivity)context).message.send_info != null) {
			ImageDisplayTools.displayImage(((ChatActivity)context).message.send_info.avatar, holder.head);
		}
		holder.datetime.setText(msgInfo.send_time);
		holder.content.setText(msgInfo.content);
	}
	
	private void setRightData(int position, RightViewHolder holder, ChatBean.MsgInfo msgInfo) {
		// Your own avatar comes from IxlazaAPP.user. It is skipped when the url is empty.
		if (!IxlazaAPP.user.avatar.url.isEmpty()) {
			ImageDisplayTools.displayImage(IxlazaAPP.user.avatar.url, holder.head);
		}
		holder.datetime.setText(msgInfo.send_time);
		holder.content.setText(msgInfo.content);
	}
	
	
	/**
	 * Caches the three child views of a row, so findViewById runs once per inflated row instead of
	 * on every bind.
	 */
	private class LeftViewHolder {
		private CircleImageView head;
		private TextView datetime;
		private TextView content;
		
		public LeftViewHolder(View v) {
			head = (CircleImageView) v.findViewById(R.id.head);
			datetime = (TextView) v.findViewById(R.id.datetime);
			content = (TextView) v.findViewById(R.id.content);
		}
	}
	
	private class RightViewHolder {
		private CircleImageView head;
		private TextView datetime;
		private TextView content;
		
		public RightViewHolder(View v) {
			head = (CircleImageView) v.findViewById(R.id.head);
			datetime = (TextView) v.findViewById(R.id.datetime);
			content = (TextView) v.findViewById(R.id.content);
		}
	}

}
