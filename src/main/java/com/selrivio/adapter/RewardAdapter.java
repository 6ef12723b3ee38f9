/*
 * Feeds a list view with one row per post reward, showing the rewarding user's avatar, display
 * name and a sentence built around the reward amount. The constructor sets up one shared image
 * downloader sized to a square header dimension. getView reuses row views through a ViewHolder
 * kept as the row's tag. Row clicks go to the hosting Context, which must implement
 * View.OnClickListener. Each clickable row carries its User as the view tag, so the listener can
 * tell rows apart.
 */
package com.selrivio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.selrivio.model.topic.Poster;
import com.selrivio.model.user.User;
import com.selrivio.util.YlAppData;
import com.selrivio.util.bitmap.ImageDownloader;

import java.util.List;

public class RewardAdapter extends BaseAdapter {

	private static String TAG = "InvitationItemAdapter";
	private static final boolean D = YlAppData.DEBUG;
	private Context mContext;
	private List<Poster.PostReward> mData;
	private LayoutInflater mInflater;
	private int mResource;

	private ImageDownloader imgLoader1 = null;
	public boolean isHookVisible = false;

	private String strFans1 = "";
	private String strAtt = "";
	private String strAttCancle = "";
	private int width;

	public RewardAdapter(Context context, List<Poster.PostReward> data,
			int resource) {
		super();
		this.mContext = context;
		this.mData = data;
		this.mResource = resource;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header dimension in pixels is used both as the downloader's default size and as the
		// width and height passed on each display call, so avatars come out square.
		width = mContext.getResources().getDimensionPixelOffset(
				R.dimen.img_group_header_normal);

		imgLoader1 = new ImageDownloader(mContext);
		imgLoader1.setWidth(width);
		imgLoader1.setHeight(width);
		imgLoader1.setType(0);
		imgLoader1.setLoadingImage(R.drawable.image_loading);
		imgLoader1.setErrorImage(R.drawable.default_head);
		imgLoader1.setNoImage(R.drawable.default_head);

		strFans1 = mContext.getString(R.string.fans_10);
		strAtt = mContext.getString(R.string.text_attention);
		strAttCancle = mContext.getString(R.string.fans_3);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			// Inflating against parent with attachToRoot false gives the row the parent's layout
			// params without adding it, since the list adds the row itself.
			convertView = mInflater.inflate(mResource, parent, false);
			holder = new ViewHolder();
			holder.imgHeader = (ImageView) convertView
					.findViewById(R.id.img_header);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sign = (TextView) convertView.findViewById(R.id.sign);
			holder.loading = (View) convertView.findViewById(R.id.loading1);
			holder.lineContent = convertView.findViewById(R.id.line_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Poster.PostReward item = mData.get(position);

		// The listener is set on every bind, not only on inflation. The cast throws
		// ClassCastException if the Context does not implement View.OnClickListener.
		holder.lineContent.setOnClickListener((View.OnClickListener) mContext);
		
		// The tag is rewritten on each bind, so a recycled row reports the user it now shows
		// rather than the one it held before.
		holder.lineContent.setTag(item.user);
		
		final User user = item.user;

		// The avatar is requested only when the user has an avatar object. The loading view is
		// handed to the downloader along with the image view.
		if (user != null && user.avatar != null) {
			 imgLoader1.display(holder.imgHeader, user.avatar.url, width, width,
			 0, 2, holder.loading);

		}

		// An empty nick falls back to the username, e.g. nick "" with username "u1" shows "u1".
		holder.name.setText(user.nick.equals("") ? user.username : user.nick);
		// The line is three localized strings with item.amount inserted before the last one, e.g.
		// an amount of 5 lands between text_reward_3 and text_reward_4.
		holder.sign.setText(mContext.getString(R.string.text_reward_6) + mContext.getString(R.string.text_reward_3)
				+ item.amount + mContext.getString(R.string.text_reward_4));

		return convertView;
	}

	static class ViewHolder {
		ImageView imgHeader;
		TextView name, sign;
		View loading;
		View lineContent;
	}

}
