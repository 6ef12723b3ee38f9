/*
 * Feeds a list view with the messages of a one-to-one chat, reading the backing list from its end
 * so that position 0 shows the last element. Each row is typed by comparing the message's
 * sender_id with the logged-in user's id. Type 1 uses the sender layout and the current user's
 * avatar, and type 0 uses the receiver layout and the partner's avatar. getView inflates a layout
 * and caches its child views in a holder tag only when no view is recycled, then fills text, coin
 * notice, image and avatar on every call.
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
import com.ixlaza.downloader.IxlazaAPP;
import com.selrivio.model.ImP2p;
import com.selrivio.model.user.User;
import com.selrivio.upload.localphoto.util.UniversalImageLoadTool;
import com.selrivio.util.bitmap.ImageDownloader;

import java.util.List;

public class ImP2pAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<ImP2p> list;
	private Context mContext;
	private ImageDownloader imgLoader = null;
	/**
	 * Pixel size read from a dimension resource and passed as both width and height when loading
	 * either avatar.
	 */
	private int imgWidth;
	/**
	 * The other party in the chat; its avatar is shown on every received row.
	 */
	private User parter;

	public ImP2pAdapter(Context context, List<ImP2p> list, User parter) {
		this.list = list;
		this.mContext = context;
		layoutInflater = LayoutInflater.from(context);
		imgLoader = new ImageDownloader(mContext);
		Resources resources = context.getResources();
		this.parter = parter;
		imgWidth = resources
				.getDimensionPixelOffset(R.dimen.img_group_header_normal);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions run backwards over the list: with 5 items, position 0 returns index 4 and
		// position 4 returns index 0.
		return list.get(list.size() - 1 - position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the raw position, not the reversed list index that getItem uses.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types make the list hand a recycled view only to a row of the same type, which the
		// holder casts in getView rely on.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A message is sent (1) when its sender id equals the logged-in user's id; any other
		// sender makes it received (0).
		if (list.get(list.size() - 1 - position).sender_id
				.equals(IxlazaAPP.user.id)) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每个子项View
		ViewHolderReceiver vh1 = new ViewHolderReceiver();
		ViewHolderSender vh2 = new ViewHolderSender();
		// 得到内容列表Item的类型（0为接收的消息，1为发送的消息）
		int type = getItemViewType(position);
		View view = convertView;
		if (convertView == null) {
			// 将接收方视图和发送方视图初始化
			switch (type) {
			case 0: {
				// 接受的消息
				view = layoutInflater.inflate(R.layout.item_imp2p_receiver,
						null);
				vh1.msgText = (TextView) view.findViewById(R.id.tv_group_item);
				vh1.imgHeader = (ImageView) view
						.findViewById(R.id.chatlist_image_other);
				vh1.imgLoading = (ImageView) view.findViewById(R.id.img_loading);
				vh1.nameText = (TextView) view.findViewById(R.id.tv_name);
				vh1.imgMessage = (ImageView) view.findViewById(R.id.iv_message);
				view.setTag(vh1);
			}
				break;

			case 1: {
				// 发送的消息
				view = layoutInflater
						.inflate(R.layout.item_imp2p_sender, null);
				vh2.msgText = (TextView) view.findViewById(R.id.tv_group_item);
				vh2.imgHeader = (ImageView) view
						.findViewById(R.id.chatlist_image_other);
				vh2.imgLoading = (ImageView) view.findViewById(R.id.img_loading);
				vh2.imgMessage = (ImageView) view.findViewById(R.id.iv_message);
				vh2.nameText = (TextView) view.findViewById(R.id.tv_name);
				view.setTag(vh2);
			}
				break;
			}
		}
		// 如果convertView不为空
		else {
			// A recycled view was inflated for this same type, so its tag is the matching holder
			// set when it was first created.
			switch (type) {
			case 0:
				vh1 = (ViewHolderReceiver) view.getTag();
				break;
			case 1:
				vh2 = (ViewHolderSender) view.getTag();
				break;
			}
		}

		switch (type) {
		case 0: {
			ImP2p imp2p = list.get(list.size() - 1 - position);
			vh1.msgText.setText(imp2p.msg.text);
			// A nonzero coin amount replaces the text with a received-coins notice; the text is
			// set first so a recycled coin row gets plain text back.
			if (imp2p.msg.coin_amount != 0) {
				vh1.msgText.setText("你收到了" + "对方" + imp2p.msg.coin_amount
						+ "个金币");
			}
			// Visibility is reset both ways because the row may be reused from the other kind of
			// message.
			if (imp2p.msg.image != null) {
				vh1.msgText.setVisibility(View.GONE);
				vh1.imgMessage.setVisibility(View.VISIBLE);
				UniversalImageLoadTool.disPlay(imp2p.msg.image.getUrl(),
						vh1.imgMessage, R.drawable.image_loading);
			} else {
				vh1.imgMessage.setVisibility(View.GONE);
				vh1.msgText.setVisibility(View.VISIBLE);
			}
			imgLoader.display(vh1.imgHeader, parter.avatar.getUrl(),
					imgWidth, imgWidth, 0, 2, vh1.imgLoading);
			// The placeholder is applied after the display request whenever the partner's avatar
			// URL is empty.
			if(parter.avatar.getUrl().isEmpty()){
				vh1.imgHeader.setImageResource(R.drawable.bg_user_no_150);
				
			}
		}
			break;
		case 1: {
			ImP2p imp2p = list.get(list.size() - 1 - position);
			vh2.msgText.setText(imp2p.msg.text);
			if (imp2p.msg.coin_amount != 0) {
				vh2.msgText.setText("你打赏了" + "对方" + imp2p.msg.coin_amount
						+ "个金币");
			}
			// Sent rows show the logged-in user's avatar instead of the partner's.
			imgLoader.display(vh2.imgHeader, IxlazaAPP.user.avatar.getUrl(),
					imgWidth, imgWidth, 0, 2, vh2.imgLoading);
			if (imp2p.msg.image != null) {
				vh2.msgText.setVisibility(View.GONE);
				vh2.imgMessage.setVisibility(View.VISIBLE);
				// Sent images show a gray color resource while loading, where received ones show
				// the image_loading drawable.
				UniversalImageLoadTool.disPlay(imp2p.msg.image.getUrl(),
						vh2.imgMessage, R.color.gray_f0f0f0);
			} else {
				vh2.imgMessage.setVisibility(View.GONE);
				vh2.msgText.setVisibility(View.VISIBLE);
			}
			if(IxlazaAPP.user.avatar.getUrl().isEmpty()){
				vh2.imgHeader.setImageResource(R.drawable.bg_user_no_150);
			}
		}
			break;
		default:
			break;
		}

		return view;
	}

	// 接收方视图
	static class ViewHolderReceiver {
		TextView msgText;
		ImageView imgHeader, imgLoading, imgMessage;
		TextView nameText;
	}

	// 发送方视图
	static class ViewHolderSender {
		TextView msgText;
		ImageView imgHeader, imgLoading, imgMessage;
		TextView nameText;
	}
}
