/*
 * Binds the topics of one Star to list rows, choosing the row type by position. When the list
 * holds exactly one element, that row becomes an add-new-topic view that opens PostCreateActivity
 * for the star's group. Otherwise the last position becomes a footer view. Every other position
 * inflates a fresh topic row, sizes its six image slots from widths computed in the constructor,
 * and fills the text, counters and praise icon. It then passes the images to setImgs, which picks
 * one of three layouts and loads the pictures through the shared ImageDownloader. Clicks on the
 * row and on the group name go to the Context, which must implement View.OnClickListener.
 */
package com.selrivio.adapter.topic.normal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.PostCreateActivity;
import com.selrivio.global.Si;
import com.selrivio.global.TimeFormating;
import com.selrivio.model.image.Image;
import com.selrivio.model.star.Star;
import com.selrivio.model.topic.Group;
import com.selrivio.model.topic.Topic;
import com.selrivio.util.ThumbsGrope;
import com.selrivio.util.YlAppData;
import com.selrivio.util.bitmap.ImageDownloader;
import com.selrivio.view.BtnPraise;

import java.util.List;

public class TopicForStarAdapter extends BaseAdapter {
	private static String TAG = "InvitationItemAdapter";
	private static final boolean D = YlAppData.DEBUG; // 开发者模式

	/**
	 * One downloader serves every row. The constructor sets its loading and error drawables, and
	 * setScrollState hands it a scroll listener.
	 */
	private ImageDownloader imgLoader = null;
	private Context mContext;
	private List<Topic> mData;
	private int mResource;
	
	// 所属明星，发帖时提供圈子id
	private Star star;
	
	private LayoutInflater mInflater;
	/**
	 * Four sizes derived from the available width. Size 1 is full width by half width. Size 2 is a
	 * half-width square. Size 3 is two thirds wide by half width. Size 4 is a third wide by a
	 * quarter tall.
	 */
	private int thumbWidth1,thumbHeight1 ,  thumbWidth2,thumbHeight2 ,thumbWidth3,thumbHeight3,thumbWidth4,thumbHeight4;
	/**
	 * View ids in a fixed order: bar name, title, content, user name, time, message count, then
	 * six image views. It needs at least twelve entries.
	 */
	private int[] mTo;
	private int radious;// 圆角半径
	
	private boolean isNightMode;

	/**
	 * @param context
	 * @param star
	 * @param data
	 * @param resource
	 *            itemlayout
	 * @param to
	 *            存放item中的哪个控件
	 */
	public TopicForStarAdapter(Context context, Star star,List<Topic> data, int resource, int[] to) {
		mContext = context;
		mData = data;
		mResource = resource;
		this.star = star;

		mTo = to;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = new ImageDownloader(mContext);

		// 图片大小
		Resources res = mContext.getResources();
		// For example, an sWidth of 1080 with a 15 px border gives w = 1050. The sizes are then
		// 1050x525, 525x525, 700x525 and 350x262, since 1050/4 truncates.
		int w = Si.si().sWidth - res.getDimensionPixelOffset(R.dimen.normal_dimen_border) * 2;
		imgLoader.setLoadingImage(R.drawable.image_loading);
		imgLoader.setErrorImage(R.drawable.image_error);
		radious = mContext.getResources().getDimensionPixelOffset(R.dimen.img_floor_header_round);
		thumbWidth1 = w;
		thumbHeight1 = w / 2;
		thumbWidth2 = thumbHeight1;
		thumbHeight2 = thumbHeight1;
		thumbWidth3 = w*2/3;
		thumbHeight3 = thumbHeight1;
		thumbWidth4 = w/3 ;
		thumbHeight4 = w/4 ;
		
		SharedPreferences sp = mContext.getSharedPreferences("FieldUser", 0);
		isNightMode = sp.getBoolean("night_mode", false);
	}
	
	/**
	 * Passes the listener straight to the shared ImageDownloader, so it applies to image loading
	 * for all rows.
	 */
	public void setScrollState(ImageDownloader.OnScrollLis onscroll){
		imgLoader.setScrollListener(onscroll);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// When the list holds exactly one element, that position shows an add-new-topic view
		// instead of the topic. Clicking it opens PostCreateActivity with a Group under the
		// "group" extra.
		if(getCount()==1){
			View v = LayoutInflater.from(mContext).inflate(R.layout.view_add_new_topic, null);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PostCreateActivity.class);
					Bundle bundle = new Bundle();
					// Only id is filled in, taken from star.group_id.
					Group group = new Group();
					group.id = star.group_id;
					bundle.putSerializable("group", group);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			return v;	
		}else if(position == getCount()-1){
			View v = LayoutInflater.from(mContext).inflate(R.layout.view_btn_to_star_group, null);
			Button btnToStar = (Button) v.findViewById(R.id.btn_go_group);
			btnToStar.setVisibility(View.GONE);
			return v;
		}else{
			// convertView is ignored, so every call inflates a new row and builds a new holder.
			// Sizes, text and listeners are therefore set afresh each time.
			convertView = mInflater.inflate(mResource, parent, false);
			ViewHolder holder = new ViewHolder();
			
			holder.adapter = this;
			holder.textBarName = (TextView) convertView.findViewById(mTo[0]);
			holder.textTitle = (TextView) convertView.findViewById(mTo[1]);
			holder.content = (TextView) convertView.findViewById(mTo[2]);
			holder.textuserName = (TextView) convertView.findViewById(mTo[3]);
			holder.textTime = (TextView) convertView.findViewById(mTo[4]);
			holder.textMsgNum = (TextView) convertView.findViewById(mTo[5]);
			
			holder.img1 = (ImageView) convertView.findViewById(mTo[6]);
			holder.img2 = (ImageView) convertView.findViewById(mTo[7]);
			holder.img3 = (ImageView) convertView.findViewById(mTo[8]);
			holder.img4 = (ImageView) convertView.findViewById(mTo[9]);
			holder.img5 = (ImageView) convertView.findViewById(mTo[10]);
			holder.img6 = (ImageView) convertView.findViewById(mTo[11]);
			
			holder.loading1 =  convertView.findViewById(R.id.loading1);
			holder.loading2 =  convertView.findViewById(R.id.loading2);
			holder.loading3 =  convertView.findViewById(R.id.loading3);
			holder.loading4 =  convertView.findViewById(R.id.loading4);
			holder.loading5 =  convertView.findViewById(R.id.loading5);
			holder.loading6 =  convertView.findViewById(R.id.loading6);
			
			holder.line1 = (LinearLayout) convertView.findViewById(R.id.line1);
			holder.line2 = (LinearLayout) convertView.findViewById(R.id.line2);
			holder.line3 = (LinearLayout) convertView.findViewById(R.id.line3);
			
			// img2 and img3 share the square size for the two-image line. img4 takes the wide
			// size, and img5 and img6 share the small size for the three-image line. These match
			// the sizes setImgs requests.
			resetSize(holder.img1,thumbWidth1,thumbHeight1);
			resetSize(holder.img2,thumbWidth2,thumbHeight2);
			resetSize(holder.img3,thumbWidth2,thumbHeight2);
			resetSize(holder.img4,thumbWidth3,thumbHeight3);
			resetSize(holder.img5,thumbWidth4,thumbHeight4);
			resetSize(holder.img6,thumbWidth4,thumbHeight4);
			
			holder.iBtnZan = (ImageButton) convertView.findViewById(R.id.btn_praise);
			holder.tPraise = (TextView) convertView.findViewById(R.id.text_praise);
			holder.praise = new BtnPraise(this, holder.iBtnZan, holder.tPraise, mContext);
			holder.lineParent = convertView.findViewById(R.id.line_parent);

			final Topic topic = (Topic) mData.get(position);

			// Topic.group must be non-null whenever the layout contains this view.
			if (holder.textBarName != null) {// 若该控件存在
				holder.textBarName.setText(topic.group.title);// 设置Bar的名字
				holder.textBarName.setOnClickListener((View.OnClickListener) mContext);
				holder.textBarName.setTag(topic);
			}

			holder.textTitle.setText(topic.title);

			// The content is dereferenced without a check, so it must be non-null.
			String strContent = topic.content;
			holder.content.setText(strContent.replaceAll("\n", ""));
			holder.textuserName.setText(topic.creator.nick);

			holder.textTime.setText(TimeFormating.getLocalTime(topic.latest_post_time));

			int msgNum = topic.stat.comment_count + topic.stat.post_count;// 留言数=评论数+所有帖子数
			holder.textMsgNum.setText(msgNum + "");
			
			holder.tPraise.setText(topic.stat.like_count + "");
			// The icon reflects is_liked. Both the button and the count carry the topic as their
			// tag.
			if (topic.is_liked) {
				holder.iBtnZan.setImageResource(R.drawable.icon_praise_s);
			} else {
				holder.iBtnZan.setImageResource(R.drawable.icon_praise);
			}
			holder.tPraise.setTag(topic);
			holder.iBtnZan.setTag(topic);

			// 帖子点击进入详情
			holder.lineParent.setOnClickListener((View.OnClickListener) mContext);
			holder.lineParent.setTag(topic);

			// 设置3张小图
			setImgs(holder, topic.images);
			return convertView;
		}
	}


	/**
	 * Writes the new width and height into the view's existing layout params. Any exception, such
	 * as from a null view or null params, is printed and leaves the size unchanged.
	 */
	public void resetSize(ImageView view,int w,int h){
		try {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			lp.width = w;
			lp.height = h;
			view.setLayoutParams(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置item中小图的真实尺寸URL
	 * 
	 * @param holder
	 * @param urls
	 */
	public void setImgs(ViewHolder holder, List<Image> urls) {
		// All three image lines are hidden first, and then at most one is shown. One image fills
		// line1. Two images sit side by side as squares in line2. Three or more use line3 with one
		// wide and two small pictures, and anything past the third is ignored. An empty list
		// leaves every line hidden. Each URL is requested from ThumbsGrope at the same size its
		// view was given, and urls must be non-null.
		int imgNum = urls.size();
		
		//一个
		holder.line1.setVisibility(View.GONE);
		//两个
		holder.line2.setVisibility(View.GONE);
		//三个
		holder.line3.setVisibility(View.GONE);

		if (imgNum < 1) {
			return;
		} else if (imgNum == 1) {
			holder.line1.setVisibility(View.VISIBLE);
			String url1 = ThumbsGrope.getURL(thumbWidth1, thumbHeight1, urls.get(0));
			imgLoader.display(holder.img1, url1, thumbWidth1, thumbHeight1, 0, 0,holder.loading1);
		} else if (imgNum == 2) {
			holder.line2.setVisibility(View.VISIBLE);
			String url1 = ThumbsGrope.getURL(thumbWidth2, thumbHeight2, urls.get(0));
			String url2 = ThumbsGrope.getURL(thumbWidth2, thumbHeight2, urls.get(1));
			imgLoader.display(holder.img2, url1, thumbWidth2, thumbHeight2, 0, 0,holder.loading2);
			imgLoader.display(holder.img3, url2, thumbWidth2, thumbHeight2, 0, 0,holder.loading3);
			
		} else if (imgNum > 2) {//三张以上的都显示三张图
			holder.line3.setVisibility(View.VISIBLE);
			String url1 = ThumbsGrope.getURL(thumbWidth3, thumbHeight3, urls.get(0));
			String url2 = ThumbsGrope.getURL(thumbWidth4, thumbHeight4, urls.get(1));
			String url3 = ThumbsGrope.getURL(thumbWidth4, thumbHeight4, urls.get(2));

			imgLoader.display(holder.img4, url1, thumbWidth3, thumbHeight3, 0, 0,holder.loading4);
			imgLoader.display(holder.img5, url2, thumbWidth4, thumbHeight4, 0, 0,holder.loading5);
			imgLoader.display(holder.img6, url3, thumbWidth4, thumbHeight4, 0, 0,holder.loading6);
		}
	}

	/**
	 * Groups a row's views. The loading views go to imgLoader.display alongside their image view,
	 * and praise keeps the BtnPraise built for the row.
	 */
	static class ViewHolder {
		TopicForStarAdapter adapter;
		TextView textBarName, textTitle, content, textuserName, textTime, textMsgNum;
		ImageView img1,img2,img3,img4,img5,img6;
		View loading1,loading2,loading3,loading4,loading5,loading6;
		LinearLayout line1,line2,line3;
		TextView tPraise;
		ImageButton iBtnZan;
		View lineParent;
		BtnPraise praise;
	}

}
