/*
 * Lists Poster entries under a single user: every row shows the same mUser's avatar, nick and
 * level badge, with each Poster's time, the title of its topic and its content. Rows are recycled
 * through a ViewHolder stored as the row tag, so every bind sets all visibility and click state
 * again. Up to three post images go into fixed SimpleDraweeViews. Rows whose post has a topic
 * forward clicks to the Context, which must then implement View.OnClickListener, with the Poster
 * as tag.
 */
package com.selrivio.adapter.topic;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixlaza.downloader.R;
import com.selrivio.global.TimeFormating;
import com.selrivio.model.image.Image;
import com.selrivio.model.topic.Poster;
import com.selrivio.model.user.User;
import com.selrivio.util.YlAppData;
import com.selrivio.util.bitmap.ImageDownloader;

import java.util.List;

public class InvitationItemAdapter extends BaseAdapter {

	private static String TAG = "InvitationItemAdapter";
	private static final boolean D = YlAppData.DEBUG;

	private LayoutInflater mInflater;
	private List<Poster> mData;

	private int mResource;
	private Context mContext;

	/**
	 * Loads the header avatar; set up once in the constructor with a fixed 100 by 100 size and
	 * default_head for the error and no-image cases.
	 */
	private ImageDownloader mAbImageDownloader = null;
	/**
	 * Pixel size from the img_floor_header_round dimen, passed as both width and height when the
	 * avatar is displayed.
	 */
	private int radious = 0;
	private User mUser;

	/**
	 * user supplies every row's avatar, nick and grade, so it and its avatar and grade must be
	 * non-null; data is kept by reference.
	 */
	public InvitationItemAdapter(Context context, List<Poster> data,User user,
			int resource) {
		this.mContext = context;
		this.mData = data;
		this.mResource = resource;
		this.mUser = user;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAbImageDownloader = new ImageDownloader(mContext);
		mAbImageDownloader.setWidth(100);
		mAbImageDownloader.setHeight(100);
		mAbImageDownloader.setType(0);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.default_head);
		mAbImageDownloader.setNoImage(R.drawable.default_head);
		radious = mContext.getResources().getDimensionPixelOffset(
				R.dimen.img_floor_header_round);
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
		// Ids equal positions and are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
			holder = new ViewHolder();
			holder.imgHeader = (ImageView) convertView
					.findViewById(R.id.img_header);// 头像
			holder.textUserName = (TextView) convertView
					.findViewById(R.id.text_user_name);
			holder.textTime = (TextView) convertView.findViewById(R.id.text_time);
			holder.title = (TextView) convertView.findViewById(R.id.text_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.text_content);
			holder.level = (TextView) convertView.findViewById(R.id.tv_level);

			holder.lineParent = convertView.findViewById(R.id.line_parent);

			holder.lineImgs = (LinearLayout) convertView
					.findViewById(R.id.ll_image);
			holder.img1 = (SimpleDraweeView) convertView
					.findViewById(R.id.image1);
			holder.img2 = (SimpleDraweeView) convertView
					.findViewById(R.id.image2);
			holder.img3= (SimpleDraweeView) convertView
					.findViewById(R.id.image3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Poster poster = mData.get(position);
		mAbImageDownloader.display(holder.imgHeader, mUser.getAvatar().getUrl(), radious, radious,
				2);
		holder.textUserName.setText(mUser.nick);//用户的姓名
		holder.textTime.setText(TimeFormating.getLocalTime(poster.getCreate_time()));
		// A null topic leaves an empty title after the text_original_topic label and colon, rather
		// than throwing.
		holder.title.setText(mContext.getResources().getString(R.string.text_original_topic)
				+ "：" + (poster.getTopic() != null ? poster.getTopic().title : ""));
		holder.content.setText(mContext.getResources().getString(R.string.text_huifu)+"：" + poster.getContent());
		
		// mUser.grade must be non-null. Backgrounds step in bands of three: 1–3, 4–6, 7–9, 10–12,
		// 13–15, then 16 and above. For example, level 8 uses shape_lv_background9.
		String backStr="LV"+mUser.grade.level;
		holder.level.setText(backStr);
		if(mUser.grade.level<=3){
			holder.level.setBackgroundResource(R.drawable.shape_lv_background3);
		}else if(mUser.grade.level<=6){
			holder.level.setBackgroundResource(R.drawable.shape_lv_background6);
		}else if(mUser.grade.level<=9){
			holder.level.setBackgroundResource(R.drawable.shape_lv_background9);
		}else if(mUser.grade.level<=12){
			holder.level.setBackgroundResource(R.drawable.shape_lv_background12);
		}else if(mUser.grade.level<=15){
			holder.level.setBackgroundResource(R.drawable.shape_lv_background15);
		}else{
			holder.level.setBackgroundResource(R.drawable.shape_lv_background16);
		}

		// image 显示
		List<Image> lsImages = poster.images;
		int imageCount = lsImages.size();
		// Fills at most three views: with five images, i runs 0, 1, 2, fills img1 to img3 and
		// breaks at i == 2, so the default case, where img stays null, is never reached.
		for (int i = 0; i < imageCount; i++) {
			String url = lsImages.get(i).url;
			SimpleDraweeView img = null;
			switch (i) {
			case 0:
				img = holder.img1;
				break;
			case 1:
				img = holder.img2;
				break;
			case 2:
				img = holder.img3;
				break;
			default:
				break;
			}
			img.setImageURI(Uri.parse(url));
			if (i == 2) {
				break;
			}
		}
		// Visibility is set for every count because recycled rows keep old images; only the views
		// filled above are shown, and any count of three or more shows all three.
		switch (imageCount) {
		case 0:
			holder.img1.setVisibility(View.GONE);
			holder.img2.setVisibility(View.GONE);
			holder.img3.setVisibility(View.GONE);
			holder.lineImgs.setVisibility(View.GONE);
			break;

		case 1:
			holder.img1.setVisibility(View.VISIBLE);
			holder.img2.setVisibility(View.GONE);
			holder.img3.setVisibility(View.GONE);
			holder.lineImgs.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.img1.setVisibility(View.VISIBLE);
			holder.img2.setVisibility(View.VISIBLE);
			holder.img3.setVisibility(View.GONE);
			holder.lineImgs.setVisibility(View.VISIBLE);
			break;
		default:
			holder.img1.setVisibility(View.VISIBLE);
			holder.img2.setVisibility(View.VISIBLE);
			holder.img3.setVisibility(View.VISIBLE);
			holder.lineImgs.setVisibility(View.VISIBLE);
			break;
		}

		// Without a topic the listener and tag are cleared and clickability switched off, since a
		// recycled row may still carry an earlier poster's listener; setOnClickListener makes the
		// view clickable again in the topic case.
		if (poster.topic != null) {
			holder.lineParent.setOnClickListener((View.OnClickListener) mContext);
			holder.lineParent.setTag(poster);
		} else {
			holder.lineParent.setOnClickListener(null);
			holder.lineParent.setTag(null);
			holder.lineParent.setClickable(false);
		}

		return convertView;
	}

	static class ViewHolder {

		ImageView imgHeader;
		TextView level;
		TextView textUserName;
		TextView textTime;
		TextView title;
		TextView content;
		View lineParent;
		LinearLayout lineImgs;
		SimpleDraweeView img1;
		SimpleDraweeView img2;
		SimpleDraweeView img3;
	}
}
