/*
 * Renders forum topics as list rows in one of two forms. A pinned topic shows only a compact title
 * bar. A normal topic shows its title, a text preview, the author, the time, counters, up to three
 * thumbnails and, when it has one, a video card in place of the thumbnails. The thumbnail size is
 * computed once in the constructor and used for every image URL that setImgs builds. Row taps go
 * to the Context as a View.OnClickListener and long presses go to it as a ForumActivity, so the
 * Context must be both, and each tapped view carries its Topic as a tag.
 */
package com.selrivio.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.ForumActivity;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.selrivio.global.Si;
import com.selrivio.global.TimeFormating;
import com.selrivio.model.image.Image;
import com.selrivio.model.topic.Topic;
import com.selrivio.util.ThumbsGrope;
import com.selrivio.util.YlAppData;
import com.selrivio.util.bitmap.ImageDownloader;
import com.selrivio.view.BtnPraise;

import java.util.List;

public class GroupDetailAdapter extends BaseAdapter {

	private static String TAG = "InvitationItemAdapter";
	private static final boolean D = YlAppData.DEBUG;

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Topic> mData;

	private int w1, h1;
	private ImageDownloader imgLoader=null;
	private boolean isNightMode;

	public GroupDetailAdapter(Context cxt, List<Topic> data) {
		mContext = cxt;
		mData = data;
		mInflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imgLoader = new ImageDownloader(mContext);
		Resources res = cxt.getResources();
		// The usable width is sWidth less one border on each side, and a third of it sets the
		// square thumbnail size. For example, 1080 minus 2 × 30 is 1020, so w1 = h1 = 340.
		int width = Si.si().sWidth
				- (res.getDimensionPixelOffset(R.dimen.normal_dimen_border) * 2);

		SharedPreferences sp = mContext.getSharedPreferences("FieldUser", 0);
		isNightMode = sp.getBoolean("night_mode", false);
		if(isNightMode){
			imgLoader.setLoadingImage(R.drawable.image_loading);
		}else{
			imgLoader.setLoadingImage(R.drawable.image_loading);
		}
		imgLoader.setErrorImage(R.drawable.image_error);
		imgLoader.setNoImage(R.drawable.image_error);
		w1 = width / 3;
		h1 = w1;
	}
	
	/**
	 * Passes the scroll listener through to the ImageDownloader built in the constructor.
	 */
	public void setScrollState(ImageDownloader.OnScrollLis onScrollListeners){
		imgLoader.setScrollListener(onScrollListeners);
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_group_topic, parent, false);
			holder = new ViewHolder();

			holder.adapter = this;
			holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
			holder.content = (TextView) convertView.findViewById(R.id.text_content);
			holder.textuserName = (TextView) convertView.findViewById(R.id.text_user_name);
			holder.textTime = (TextView) convertView.findViewById(R.id.text_time);
			holder.textMsgNum = (TextView) convertView.findViewById(R.id.text_msg_num);
			holder.img1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.image3);
			
			holder.lineTop = (LinearLayout) convertView.findViewById(R.id.line_top);
			holder.lineNormal = (LinearLayout) convertView.findViewById(R.id.line_topic);
			holder.textTop = (TextView) convertView.findViewById(R.id.text_top_title);
			
			
			holder.textViewsNum = (TextView) convertView.findViewById(R.id.text_views_num);
			holder.tPraise = (TextView) convertView.findViewById(R.id.text_praise);
			holder.lineParent = convertView.findViewById(R.id.line_parent);
			holder.llImage = (LinearLayout) convertView.findViewById(R.id.ll_image);
			
			holder.video = (RelativeLayout) convertView.findViewById(R.id.video);
			holder.video_title = (TextView) convertView.findViewById(R.id.video_title);
			holder.video_content = (TextView) convertView.findViewById(R.id.video_content);
			holder.video_img = (ImageView) convertView.findViewById(R.id.video_img);

			convertView.setTag(holder);
		} else {
			holder =  (ViewHolder) convertView.getTag();
		}
		Topic data = mData.get(position);
		// A pinned topic binds only the top bar and returns early, so the hidden normal-row fields
		// keep whatever a recycled view last held.
		if (data.is_top) {
			holder.lineTop.setVisibility(View.VISIBLE);
			holder.lineNormal.setVisibility(View.GONE);
			holder.textTop.setText(data.title);
			holder.lineTop.setOnClickListener((View.OnClickListener) mContext);
			holder.lineTop.setTag(data);
			return convertView;
		} else {
			holder.lineTop.setVisibility(View.GONE);
			holder.lineNormal.setVisibility(View.VISIBLE);
		}

		// The color is set in both branches because a recycled row would otherwise keep the
		// previous topic's essence color.
		if (data.is_essence) {
			holder.textTitle.setTextColor(mContext.getResources().getColor(R.color.essence));
		} else {
			holder.textTitle.setTextColor(mContext.getResources().getColor(R.color.notessence));
		}
		holder.textTitle.setText(data.title);
		
		String str=data.content;
		// Newlines are stripped so the preview reads as one line; for example, "a\nb" shows as
		// "ab".
		str = str.replaceAll("\n", "");
		holder.content.setText(str);
		holder.textuserName.setText(data.creator.getName());
		holder.textTime.setText(TimeFormating.getLocalTime(data.latest_post_time));
		// The message count adds comments and posts; for example, 3 comments and 4 posts show "7".
		holder.textMsgNum.setText(""+(data.stat.comment_count+data.stat.post_count));
		holder.tPraise.setText(""+data.stat.like_count);
		holder.textViewsNum.setText(String.valueOf(data.stat.view_count));
		
		holder.tPraise.setTag(data);
		holder.lineParent.setOnClickListener((View.OnClickListener) mContext);
		holder.lineParent.setTag(data);
		// A long press opens the group page's topic menu (hide, pin).
		holder.lineParent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((ForumActivity) mContext).showDialog(v);
				return true;
			}
		});

		// setImgs must run before the video block, because a video topic then hides the image
		// strip that setImgs may have just made visible.
		setImgs(holder, data.images);

		//视频帖子
		 try {  
			// A video card appears only when video_id is non-null and video_url is non-empty. Any
			// exception here, such as a null video_url, leaves the card hidden instead of breaking
			// the row.
			if(data.video_id!=null&&!data.video_id.video_url.isEmpty()){
				holder.video.setVisibility(View.VISIBLE);
				holder.video_title.setText(data.video_id.display_name);
				holder.video_content.setText(data.video_id.summary);
				ImageDisplayTools.displayImage(data.video_id.image_url, holder.video_img);
				holder.llImage.setVisibility(View.GONE);
			}else{
				holder.video.setVisibility(View.GONE);
			}   
	      } catch (Exception e) {  
	    	  holder.video.setVisibility(View.GONE);
	      } 
		

		return convertView;
	}

	/**
	 * Shows up to three thumbnails, each URL built by ThumbsGrope.getURL at the w1 × h1 size.
	 * Images past the third are ignored, so five images fill the three slots with the first three.
	 * With no images the whole strip is hidden. With one or two images, the unused slots become
	 * INVISIBLE rather than GONE, so they still take up their space in the strip.
	 */
	public void setImgs(ViewHolder holder, List<Image> images) {
		int size = images.size();
		if (size < 1) {
			holder.llImage.setVisibility(View.GONE);
			return;
		}
		if (size == 1) {
			holder.llImage.setVisibility(View.VISIBLE);
			String url = ThumbsGrope.getURL(w1, h1, images.get(0));
			holder.img1.setVisibility(View.VISIBLE);
			ImageDisplayTools.displayImage(url, holder.img1);
			holder.img2.setVisibility(View.INVISIBLE);
			holder.img3.setVisibility(View.INVISIBLE);
		} else if (size == 2) {
			holder.llImage.setVisibility(View.VISIBLE);
			String url = ThumbsGrope.getURL(w1, h1, images.get(0));
			holder.img1.setVisibility(View.VISIBLE);
			ImageDisplayTools.displayImage(url, holder.img1);
			url = ThumbsGrope.getURL(w1, h1, images.get(1));
			holder.img2.setVisibility(View.VISIBLE);
			ImageDisplayTools.displayImage(url, holder.img2);
			holder.img3.setVisibility(View.INVISIBLE);
		} else if (size > 2) {
			holder.llImage.setVisibility(View.VISIBLE);
			String url = ThumbsGrope.getURL(w1, h1, images.get(0));
			holder.img1.setVisibility(View.VISIBLE);
			ImageDisplayTools.displayImage(url, holder.img1);
			url = ThumbsGrope.getURL(w1, h1, images.get(1));
			holder.img2.setVisibility(View.VISIBLE);
			ImageDisplayTools.displayImage(url, holder.img2);
			url = ThumbsGrope.getURL(w1, h1, images.get(2));
			holder.img3.setVisibility(View.VISIBLE);
			ImageDisplayTools.displayImage(url, holder.img3);
		}
	}
	
	static class ViewHolder {
		LinearLayout lineTop;
		LinearLayout lineNormal;
		TextView textTop;
		
		View lineParent;
		BtnPraise praise;
		GroupDetailAdapter adapter;
		TextView textTitle;

		TextView content;
		TextView textuserName;
		TextView textTime;
		TextView textMsgNum;
		TextView textViewsNum;
		TextView tPraise;
		ImageView img1, img2, img3;
		LinearLayout llImage;
		
		RelativeLayout video;
		TextView video_title;
		TextView video_content;
		ImageView video_img;
	}

}
