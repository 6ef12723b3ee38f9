/*
 * Fills list rows with forum topics (Topic) from a layout and view-id array supplied by the
 * caller, with a ViewHolder caching each row's views. Each row shows the group logo, a title
 * coloured by the essence flag, the content with line breaks removed, the author name coloured by
 * whether the user is followed, the time, the counters, up to three thumbnails and an optional
 * video block. Thumbnail size is worked out once in the constructor from the screen width. Row
 * clicks go to the owning fragment, which must implement View.OnClickListener.
 */
package com.ixlaza.downloader.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.view.CircleImageView;
import com.selrivio.global.Si;
import com.selrivio.global.TimeFormating;
import com.selrivio.model.image.Image;
import com.selrivio.model.topic.Topic;
import com.selrivio.util.ThumbsGrope;
import com.selrivio.util.YlAppData;

import java.util.List;

/**适合自己用的基本的 listview的ADAPTER
 * 帖子的Adapter
 */
public class InvitationNormalNoUserAdapter extends BaseAdapter {

	private static String TAG = "InvitationItemAdapter";
	private LayoutInflater mInflater;
	/**
	 * View ids in a fixed order: title, content, user name, time, message count, then three image
	 * views. Only the first eight entries are read, so at least eight are needed.
	 */
	private int[] mTo;
	private int mResource;
	private Fragment mContext;
	private List<Topic> mData;
	public boolean isSaveMode;
	private boolean isNightMode = false;

	private int colorRed;
	private int colorGray;
	private final static boolean D = YlAppData.DEBUG;
	private static final String TAG_LOADING = "TAG_LOADING";

	/**
	 * Thumbnails are square, each a third of the screen width minus a border on both sides. With a
	 * 1080 px screen and a 30 px border, w2 is 1020 and w1 = h1 = 340.
	 */
	public InvitationNormalNoUserAdapter(Fragment context, List<Topic> data,
			int resource, int[] to, boolean isSaveMode) {
		mContext = context;
		mData = data;
		mResource = resource;
		this.isSaveMode = isSaveMode;
		mTo = to;
		mInflater = (LayoutInflater) mContext.getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		Resources res = mContext.getResources();

		int s2 = res.getDimensionPixelOffset(R.dimen.normal_dimen_border);
		int w2 = Si.si().sWidth - s2 * 2;

		// Night mode is read from the FieldUser preferences and defaults to false.
		isNightMode = mContext.getActivity()
				.getSharedPreferences("FieldUser", 0)
				.getBoolean("night_mode", false);
		w1 = w2 / 3;
		h1 = w1;
		colorRed = res.getColor(R.color.red_main);
		colorGray = res.getColor(R.color.text_small_time);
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its views. Recycled rows take the holder from the
		// tag, so every value set below is assigned again on each call to overwrite the previous
		// topic's data.
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
			holder = new ViewHolder();
			holder.adapter = this;

			holder.textTitle = (TextView) convertView.findViewById(mTo[0]);
			holder.content = (TextView) convertView.findViewById(mTo[1]);
			holder.textuserName = (TextView) convertView.findViewById(mTo[2]);
			holder.textTime = (TextView) convertView.findViewById(mTo[3]);
			holder.textMsgNum = (TextView) convertView.findViewById(mTo[4]);
			holder.img1 = (SimpleDraweeView) convertView.findViewById(mTo[5]);
			holder.img2 = (SimpleDraweeView) convertView.findViewById(mTo[6]);
			holder.img3 = (SimpleDraweeView) convertView.findViewById(mTo[7]);
			holder.group_ic = (CircleImageView) convertView
					.findViewById(R.id.group_ic);
			holder.tPraise = (TextView) convertView
					.findViewById(R.id.text_praise);
			holder.textViewsNum = (TextView) convertView
					.findViewById(R.id.text_views_num);
			holder.lineParent = convertView.findViewById(R.id.line_parent);
			holder.llImage = (LinearLayout) convertView.findViewById(R.id.ll_image);

			holder.video = (RelativeLayout) convertView.findViewById(R.id.video);
			holder.video_title = (TextView) convertView.findViewById(R.id.video_title);
			holder.video_content = (TextView) convertView.findViewById(R.id.video_content);
			holder.video_img = (ImageView)convertView.findViewById(R.id.video_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		final Topic data = mData.get(position);
		com.ixlaza.downloader.util.image.ImageDisplayTools.displayImage(data.group.getLogo().getUrl(), holder.group_ic);

		if (data.is_following_user){
			holder.textuserName.setTextColor(colorRed);}
		else
			holder.textuserName.setTextColor(colorGray);

		if(data.is_essence)
			holder.textTitle.setText(data.title);
		else
			holder.textTitle.setText(data.title);


		// The title colour is set on both paths, so a recycled row never keeps the previous
		// topic's colour.
		if(data.is_essence)
			holder.textTitle.setTextColor(mContext.getResources().getColor(R.color.essence));

		else
			holder.textTitle.setTextColor(mContext.getResources().getColor(R.color.notessence));
		String content=data.content;
		// Every newline character is removed from the content before it is shown.
		holder.content.setText(content.replaceAll("\n",""));
		holder.textuserName.setText(data.creator.nick);
		holder.textTime.setText(TimeFormating.getLocalTime(data.latest_post_time));
		// The message counter is comments plus posts, so 3 comments and 5 posts show 8.
		holder.textMsgNum.setText(""+(data.stat.comment_count+data.stat.post_count));
		holder.textViewsNum.setText(String.valueOf(data.stat.view_count));
		holder.tPraise.setText(data.stat.like_count  + "");
		holder.tPraise.setTag(data);

		// The fragment is cast to View.OnClickListener, so it must implement it. The Topic is
		// stored as the tag here and on the praise view so the listener can tell which row was
		// clicked.
		holder.lineParent.setOnClickListener((View.OnClickListener) mContext);
		holder.lineParent.setTag(data);

		// Images are set before the video block because a shown video hides the image row again;
		// in the other order, setImgs would make the row visible once more.
		setImgs(position, holder, data.images);



		// Any exception while reading the video fields, such as a null video_url, hides the video
		// block instead of failing the whole row.
		try {
			if(data.video_id == null){
				holder.video.setVisibility(View.GONE);
			} else if(data.video_id.video_url.isEmpty()){
				holder.video.setVisibility(View.GONE);
			} else{
				holder.video.setVisibility(View.VISIBLE);
				holder.video_title.setText(data.video_id.display_name);
				holder.video_content.setText(data.video_id.summary);
				com.ixlaza.downloader.util.image.ImageDisplayTools.displayImage(data.video_id.image_url,holder.video_img);
				holder.llImage.setVisibility(View.GONE);
			}


		}catch (Exception e){
			e.printStackTrace();
			holder.video.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	private int w1,h1;
	/**
	 * An empty list hides the image row. Unused slots are made INVISIBLE rather than GONE, so they
	 * still take up space and the shown thumbnails keep their third-width places. Only the first
	 * three images are shown, each requested at w1 by h1.
	 */
	public void setImgs(int position, final ViewHolder holder, List<Image> urls) {
		int len = urls.size();
		if (len < 1) {
			holder.llImage.setVisibility(View.GONE);
			return;
		}
		
		if (len == 1) {
			holder.llImage.setVisibility(View.VISIBLE);
			Image u = urls.get(0);
			String url1 = ThumbsGrope.getURL(w1, h1, u);
			holder.img1.setVisibility(View.VISIBLE);
			com.ixlaza.downloader.util.image.ImageDisplayTools.displayImage(url1, holder.img1);
			holder.img2.setVisibility(View.INVISIBLE);
			holder.img3.setVisibility(View.INVISIBLE);
				
		} else if (len == 2) {
			holder.llImage.setVisibility(View.VISIBLE);
			String url1 = ThumbsGrope.getURL(w1, h1, urls.get(0));
			holder.img1.setVisibility(View.VISIBLE);
			com.ixlaza.downloader.util.image.ImageDisplayTools.displayImage(url1, holder.img1);
			String url2 = ThumbsGrope.getURL(w1, h1, urls.get(1));
			holder.img2.setVisibility(View.VISIBLE);
			com.ixlaza.downloader.util.image.ImageDisplayTools.displayImage(url2, holder.img2);
			holder.img3.setVisibility(View.INVISIBLE);

		} else if (len > 2) {
			holder.llImage.setVisibility(View.VISIBLE);
			String url1 = ThumbsGrope.getURL(w1, h1, urls.get(0));
			holder.img1.setVisibility(View.VISIBLE);
			com.ixlaza.downloader.util.image.ImageDisplayTools.displayImage(url1, holder.img1);
			String url2 = ThumbsGrope.getURL(w1, h1, urls.get(1));
			holder.img2.setVisibility(View.VISIBLE);
			com.ixlaza.downloader.util.image.ImageDisplayTools.displayImage(url2, holder.img2);
			String url3 = ThumbsGrope.getURL(w1, h1, urls.get(2));
			String TAG="test";
			Log.d(TAG,url3);
			holder.img3.setVisibility(View.VISIBLE);
			com.ixlaza.downloader.util.image.ImageDisplayTools.displayImage(url3, holder.img3);
		}
	}

	/**
	 * Cached on the row's tag so each view is looked up only once per inflated row.
	 */
	static class ViewHolder {
		TextView textTitle;
		TextView content;
		TextView textuserName;
		SimpleDraweeView img1,img2,img3;
		CircleImageView group_ic;
		TextView textTime;
		TextView textMsgNum;
		TextView tPraise;
		TextView textViewsNum;
		InvitationNormalNoUserAdapter adapter;
		View lineParent;
		LinearLayout llImage;
		RelativeLayout video;
		TextView video_title,video_content;
		ImageView video_img;
	}

}
