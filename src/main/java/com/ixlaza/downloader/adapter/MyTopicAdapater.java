/*
 * Fills a list of topic rows from listData, one Topic per row, with title, content, latest post
 * time, counters, the group logo and either up to three square thumbnails or a video block. Rows
 * are recycled through a ViewHolder kept in each row's tag. Tapping a row's delete icon opens a
 * confirmation dialog. On confirm the row explodes, and once the animation has run the topic is
 * removed from listData, the list refreshes and the fragment is asked to delete it by id. The
 * context must be an Activity, because the constructor casts it.
 */
package com.ixlaza.downloader.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.fragment.MyTopicFragment;
import com.ixlaza.downloader.util.DialogShowUtil;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.ixlaza.downloader.view.CircleImageView;
import com.ixlaza.downloader.view.explosion.ExplosionAnimator;
import com.ixlaza.downloader.view.explosion.ExplosionField;
import com.selrivio.global.Si;
import com.selrivio.global.TimeFormating;
import com.selrivio.model.image.Image;
import com.selrivio.model.topic.Topic;
import com.selrivio.util.ThumbsGrope;

import java.util.List;

public class MyTopicAdapater extends BaseAdapter {

	private Context context;
	/**
	 * Public and not copied, so a confirmed delete removes the topic from the caller's own list.
	 */
	public List<Topic> listData;
	private int thumbWidth,thumbHeight;
	private MyTopicFragment myTopicFragment;

	private ExplosionField mExplosionField;

	public MyTopicAdapater(Context context,List<Topic> listData,MyTopicFragment myTopicFragment){
		this.context = context;
		this.listData = listData;
		this.myTopicFragment=myTopicFragment;
		// Screen width minus a border on each side, split into three equal columns. For example, a
		// width of 1080 with a border of 15 gives (1080 - 30) / 3 = 350; the height matches, so
		// thumbnails are square.
		thumbWidth = (Si.si().sWidth - this.context.getResources().getDimensionPixelOffset(R.dimen.normal_dimen_border)*2)/3;
		thumbHeight = thumbWidth;
		// Casts the context to Activity; any other Context type throws ClassCastException here.
		mExplosionField = ExplosionField.attach2Window((Activity) context);
	}

	@Override
	public int getCount() {
		// A null or empty list both report zero rows, so getItem and getView are never asked for a
		// position.
		if(listData != null && listData.size() > 0){
			return listData.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Inflates and caches child lookups only for new rows; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.topic_collect_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Topic t = listData.get(position);
		setData(position,holder,t);
		// The delete listener captures this row's view, topic and position, so it is rebound on
		// every call; a recycled row would otherwise delete the topic it showed before.
		deleteTopic(convertView,t,holder.delete_icon,position);

		return convertView;
	}

	private void setData(final int position,ViewHolder holder,Topic t){

		holder.text_title.setText(t.title);
		holder.text_content.setText(t.content);
		holder.text_time.setText(TimeFormating.getLocalTime(t.latest_post_time));
		holder.text_views_num.setText(String.valueOf(t.stat.view_count));
		// The message count is comments plus posts; 4 comments and 6 posts show "10".
		holder.text_msg_num.setText(String.valueOf(t.stat.comment_count+t.stat.post_count));
		holder.text_praise.setText(""+t.stat.like_count);
		// Row clicks go to the fragment, which reads the Topic from the tag set on the next line.
		holder.line_parent.setOnClickListener(myTopicFragment);
		holder.line_parent.setTag(t);
		ImageDisplayTools.displayImage(t.group.getLogo().getUrl(),holder.group_ic);
		// Runs before the video check, which may then hide the image strip that this call made
		// visible.
		setImages(holder,t.images);

		try{
			// A non-empty video URL takes precedence: the video block is shown and the image strip
			// is hidden, even when the topic has images.
			if(t.video_id!=null&&!t.video_id.video_url.isEmpty()){
				holder.video.setVisibility(View.VISIBLE);
				holder.video_title.setText(t.video_id.display_name);
				holder.video_content.setText(t.video_id.summary);
				ImageDisplayTools.displayImage(t.video_id.image_url,holder.video_img);
				holder.ll_image.setVisibility(View.GONE);
			}else{
				holder.video.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
			holder.video.setVisibility(View.GONE);

		}

	}

	private void setImages(ViewHolder holder, List<Image> images) {

		if(images!=null && images.size()>0){
			holder.ll_image.setVisibility(View.VISIBLE);

			// Switches on the exact count; four or more images fall through to default and only
			// the first three are shown.
			switch(images.size()){
				case 1:
					holder.image1.setVisibility(View.VISIBLE);
					// INVISIBLE rather than GONE keeps the empty slots' space in the layout, so
					// the visible thumbnails stay where they are.
					holder.image2.setVisibility(View.INVISIBLE);
					holder.image3.setVisibility(View.INVISIBLE);
					ImageDisplayTools.displayImage(ThumbsGrope.getURL(thumbWidth, thumbHeight, images.get(0)),holder.image1);
					break;
				case 2:
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image3.setVisibility(View.INVISIBLE);
					ImageDisplayTools.displayImage(ThumbsGrope.getURL(thumbWidth, thumbHeight, images.get(0)),holder.image1);
					ImageDisplayTools.displayImage(ThumbsGrope.getURL(thumbWidth, thumbHeight, images.get(1)),holder.image2);
					break;
				case 3:
				default:
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image3.setVisibility(View.VISIBLE);
					ImageDisplayTools.displayImage(ThumbsGrope.getURL(thumbWidth, thumbHeight, images.get(0)),holder.image1);
					ImageDisplayTools.displayImage(ThumbsGrope.getURL(thumbWidth, thumbHeight, images.get(1)),holder.image2);
					ImageDisplayTools.displayImage(ThumbsGrope.getURL(thumbWidth, thumbHeight, images.get(2)),holder.image3);
					break;
			}
		}else{
			holder.ll_image.setVisibility(View.GONE);
		}

	}

	/**
	 * Does not delete anything itself; it only wires the delete icon to open the confirmation
	 * dialog.
	 */
	private void deleteTopic(final View view, final Topic topic, final ImageView iv, final int position){
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title=context.getString(R.string.dialog_title);
				String content=context.getString(R.string.dialog_content);
				showDialog(title,content,view,topic, iv,position);
			}
		});

	}

	private void showDialog(String title, String content, final View view, final Topic topic, final ImageView deleteIcon, final int position){
		DialogShowUtil.showWrongDialog(context, title, content, context.getString(R.string.text_cancel), context.getString(R.string.text_queding), true, new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				sDialog.dismissWithAnimation();

				// Plays the explosion on the whole row view; removal is deferred until the
				// animation has had its full duration.
				mExplosionField.explode(view);
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Restores full scale and opacity, because the exploded row view is
						// recycled to show other topics after the refresh.
						view.setScaleX(1.0f);
						view.setScaleY(1.0f);
						view.setAlpha(1.0f);
						// Removes by object, not by the captured position, so the correct topic
						// goes even if the list has changed since the row was bound.
						listData.remove(topic);
						notifyDataSetChanged();
						myTopicFragment.deleteTopic(topic.id);
					}
				}, ExplosionAnimator.DEFAULT_DURATION);
			}
		});
	}

	/**
	 * Holds the row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	private class ViewHolder {

		private TextView text_title;
		private TextView text_content;
		private SimpleDraweeView image1;
		private SimpleDraweeView image2;
		private SimpleDraweeView image3;
		private TextView text_time;
		private TextView text_views_num;
		private TextView text_msg_num;
		private TextView text_praise;
		private LinearLayout ll_image;
		private View line_parent;
		private CircleImageView group_ic;
		private ImageView delete_icon;
		private RelativeLayout video;
		private TextView video_title;
		private TextView video_content;
		private ImageView video_img;

		public ViewHolder(View view) {
			text_title=(TextView) view.findViewById(R.id.text_title);
			text_content=(TextView) view.findViewById(R.id.text_content);
			image1=(SimpleDraweeView) view.findViewById(R.id.image1);
			image2=(SimpleDraweeView) view.findViewById(R.id.image2);
			image3=(SimpleDraweeView) view.findViewById(R.id.image3);
			text_time=(TextView) view.findViewById(R.id.text_time);
			text_views_num=(TextView) view.findViewById(R.id.text_views_num);
			text_msg_num=(TextView) view.findViewById(R.id.text_msg_num);
			text_praise=(TextView) view.findViewById(R.id.text_praise);
			ll_image=(LinearLayout) view.findViewById(R.id.ll_image);
			line_parent=view.findViewById(R.id.line_parent);
			group_ic=(CircleImageView) view.findViewById(R.id.group_ic);
			delete_icon=(ImageView) view.findViewById(R.id.delete_icon);
			video=(RelativeLayout)view.findViewById(R.id.video);
			video_title=(TextView)view.findViewById(R.id.video_title);
			video_content=(TextView)view.findViewById(R.id.video_content);
			video_img=(ImageView)view.findViewById(R.id.video_img);
		}
	}
}
