/*
 * Backs a list of fans: each Follow row shows its user's avatar, name and intro, and a button
 * labeled from is_reverse_following. Rows are recycled through a ViewHolder kept as the row's tag.
 * The row area and the button send clicks to the Context, which must implement
 * View.OnClickListener, and carry the Follow as their tag. The button stays visible only when
 * nowUser is the signed-in IxlazaAPP.user and the row's user is someone else.
 */
package com.selrivio.adapter.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.selrivio.model.user.Follow;
import com.selrivio.model.user.User;
import com.selrivio.util.YlAppData;
import com.selrivio.util.bitmap.ImageDownloader;

import java.util.List;

public class FansAdapter extends BaseAdapter {

	private static String TAG = "InvitationItemAdapter";
	private static final boolean D = YlAppData.DEBUG;

	private LayoutInflater mInflater;
	private List<Follow> mData;

	private int mResource;
	private Context mContext;

	private ImageDownloader imgLoader1 = null;

	private int width;
	public boolean isHookVisible = false;
	private String strFans1 = "";
	private String strAtt = "";

	private String strAttCancle = "";
	private User nowUser;

	/**
	 * data is held by reference, not copied; nowUser1 must be non-null since every getView
	 * compares its id.
	 */
	public FansAdapter(Context context, List<Follow> data, int resource,
			User nowUser1) {
		this.mContext = context;
		this.mData = data;
		this.mResource = resource;
		nowUser = nowUser1;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Ids equal positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
			holder = new ViewHolder();

			holder.imgHeader = (ImageView) convertView
					.findViewById(R.id.img_header);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sign = (TextView) convertView.findViewById(R.id.sign);
			holder.btn = (Button) convertView.findViewById(R.id.btn);
			holder.loading = convertView.findViewById(R.id.loading1);

			holder.lineContent = convertView.findViewById(R.id.line_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Follow follow = mData.get(position);
		// Visibility is reset on every bind because either check below may have hidden the button
		// for a previous item in this recycled row.
		holder.btn.setVisibility(View.VISIBLE);
		holder.lineContent.setOnClickListener((View.OnClickListener) mContext);
		holder.lineContent.setTag(follow);
		// Reads follow.user, whereas the attention list reads following_user; user and its avatar,
		// nick and intro must be non-null.
		final User user = follow.user;
		imgLoader1.display(holder.imgHeader, user.avatar.url, width, width,
				0, 2, holder.loading);

		holder.name.setText(user.nick.equals("") ? user.username : user.nick);
		holder.sign.setText(user.intro.equals("") ? strFans1 : user.intro);
		holder.btn.setOnClickListener((View.OnClickListener) mContext);
		holder.btn.setTag(follow);

		// Hides the button on the signed-in user's own row; the label below is still set either
		// way.
		if (IxlazaAPP.user.id.equals(user.id)) {
			holder.btn.setVisibility(View.GONE);
		}
		if (follow.is_reverse_following) {
			holder.btn.setText(strAttCancle);
		} else {
			holder.btn.setText(strAtt);
		}
		// Applied after the label, so on another person's fan list every button is hidden whatever
		// the two checks above did.
		if (!nowUser.id.equals(IxlazaAPP.user.id)) {
			holder.btn.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView imgHeader;
		TextView name;
		TextView sign;
		Button btn;
		View lineContent;// 整一块的消息区域
		View loading;
	}

}
