/*
 * Binds a list of Topic objects to recycled list rows. Each row shows the title, the content on
 * one line, the creator nick, the formatted latest post time, a message count, view and like
 * counts, and up to three square thumbnails. getView inflates mResource only when there is no row
 * to recycle and caches its child views in a ViewHolder. It then fills every field from the topic
 * at that position and passes the images to setImgs. Row clicks go to the Context, which must
 * implement View.OnClickListener, and the Topic is stored as the row's tag.
 */
package com.selrivio.adapter.topic.normal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixlaza.downloader.R;
import com.selrivio.global.Si;
import com.selrivio.global.TimeFormating;
import com.selrivio.model.image.Image;
import com.selrivio.model.topic.Topic;
import com.selrivio.util.ThumbsGrope;
import com.selrivio.util.YlAppData;

import java.util.List;

public class InvitationNormalNoUserActivityAdapter extends BaseAdapter {
	private static String TAG = "InvitationItemAdapter";
	private static final boolean D = YlAppData.DEBUG; // 开发者模式
	private static final String TAG_LOADING = "TAG_LOADING";

	private Context mContext;
	private List<Topic> mData;
	private int mResource;
	private LayoutInflater mInflater;
	/** 3张小画廊 */
	private int itemWidth, itemHeight;
	/**
	 * View ids in a fixed order: title, content, user name, time, message count, then the three
	 * image views. It must hold at least eight entries, or getView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] mTo;
	private int colorRed;
	private int colorGray;
	private boolean isNightMode = false;

	/**
	 * @param context
	 * @param data
	 * @param resource
	 *            itemlayout
	 * @param to
	 *            存放item中的哪个控件
	 */
	public InvitationNormalNoUserActivityAdapter(Context context,List<Topic> data, int resource, int[] to) {
		mContext = context;
		mData = data;
		mResource = resource;
		mTo = to;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 图片大小
		Resources res = mContext.getResources();
		// Subtracts the border dimension from both sides of Si.si().sWidth. For example, 1080 with
		// a 15 px border gives 1050, so each thumbnail is 350 by 350; integer division drops any
		// remainder.
		int w = Si.si().sWidth - res.getDimensionPixelOffset(R.dimen.normal_dimen_border) * 2;
		// Reads night_mode from the FieldUser preferences in private mode (0), defaulting to false
		// when the key is absent.
		SharedPreferences sp = mContext.getSharedPreferences("FieldUser", 0);
		isNightMode = sp.getBoolean("night_mode", false);
		itemWidth = w / 3;
		itemHeight = itemWidth;
		colorRed = res.getColor(R.color.red_main);
		colorGray = res.getColor(R.color.text_small_time);
	}

	@Override
	public int getCount() {
		// The list is held by reference, so the caller's changes appear after
		// notifyDataSetChanged.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they do not stay with a topic across inserts or removals.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row reuses its cached holder, so every field below must be set on each call,
		// or an earlier topic's values stay visible.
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

			holder.tPraise = (TextView) convertView.findViewById(R.id.text_praise);
			holder.textViewsNum = (TextView) convertView.findViewById(R.id.text_views_num);

			holder.lineParent = convertView.findViewById(R.id.line_parent); // 父VIEW
			holder.llImage = (LinearLayout) convertView.findViewById(R.id.ll_image); // 3个小画廊
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The topic's content, creator and stat are dereferenced without checks, so they must be
		// non-null.
		final Topic topic = (Topic) mData.get(position);

		// Names of followed creators are red; all others use the small-time gray.
		if (topic.is_following_user) {
			holder.textuserName.setTextColor(colorRed);
		} else {
			holder.textuserName.setTextColor(colorGray);
		}

		holder.textTitle.setText(topic.title);

		String strContent = topic.content;
		holder.content.setText(strContent.replaceAll("\n", ""));
		holder.textuserName.setText(topic.creator.nick);

		holder.textTime.setText(TimeFormating.getLocalTime(topic.latest_post_time));

		// For example, 4 comments and 6 posts display 10.
		int msgNum = topic.stat.comment_count + topic.stat.post_count;// 留言数=评论数+所有帖子数
		holder.textMsgNum.setText(msgNum + "");

		holder.textViewsNum.setText(String.valueOf(topic.stat.view_count)); // 访问量

		// 点赞数
		holder.tPraise.setText(topic.stat.like_count + "");
		holder.tPraise.setTag(topic);

		// 帖子点击进入详情
		holder.lineParent.setOnClickListener((View.OnClickListener) mContext);
		holder.lineParent.setTag(topic);

		// 设置3张小图
		setImgs(position, holder, topic.images);
		return convertView;
	}

	/**
	 * 设置item中小图的真实尺寸URL
	 * 
	 * @param position
	 * @param holder
	 * @param urls
	 */
	public void setImgs(int position, ViewHolder holder, List<Image> urls) {
		// Only the first three images are used. Each branch sets the visibility of every slot it
		// touches, so a recycled row does not keep an earlier topic's pictures. Unused slots are
		// INVISIBLE rather than GONE, so they keep their layout space. An empty list hides the
		// whole strip, and urls must be non-null.
		int imgNum = urls.size();

		if (imgNum < 1) {
			holder.llImage.setVisibility(View.GONE); // 1张小图也没有
		} else if (imgNum == 1) {
			holder.llImage.setVisibility(View.VISIBLE);
			// Each URL comes from ThumbsGrope at the itemWidth by itemHeight size fixed in the
			// constructor.
			String url1 = ThumbsGrope.getURL(itemWidth, itemHeight, urls.get(0));
			holder.img1.setVisibility(View.VISIBLE);
			holder.img1.setImageURI(Uri.parse(url1));
			
			holder.img2.setVisibility(View.INVISIBLE);
			holder.img3.setVisibility(View.INVISIBLE);
		}else if (imgNum == 2 ) {
			holder.llImage.setVisibility(View.VISIBLE);
			String url1 = ThumbsGrope.getURL(itemWidth, itemHeight, urls.get(0));
			holder.img1.setVisibility(View.VISIBLE);
			holder.img1.setImageURI(Uri.parse(url1));
			
			String url2 = ThumbsGrope.getURL(itemWidth, itemHeight, urls.get(1));
			holder.img2.setVisibility(View.VISIBLE);
			holder.img2.setImageURI(Uri.parse(url2));
			
			holder.img3.setVisibility(View.INVISIBLE);
			
		} else if (imgNum > 2) {
			holder.llImage.setVisibility(View.VISIBLE); // 3个小图
			// 小图1
			String url1 = ThumbsGrope.getURL(itemWidth, itemHeight, urls.get(0));
			Log.d("test", url1);
			holder.img1.setVisibility(View.VISIBLE);
			holder.img1.setImageURI(Uri.parse(url1));

			// 小图2
			String url2 = ThumbsGrope.getURL(itemWidth, itemHeight, urls.get(1));
			Log.d("test", url2);
			holder.img2.setVisibility(View.VISIBLE);
			holder.img2.setImageURI(Uri.parse(url2));

			// 小图3
			String url3 = ThumbsGrope.getURL(itemWidth, itemHeight, urls.get(2));
			Log.d("test", url3);
			holder.img3.setVisibility(View.VISIBLE);
			holder.img3.setImageURI(Uri.parse(url3));
			Log.d("test", "eeee");
		}
	}

	/**
	 * Caches a row's child views so recycled rows skip repeated findViewById lookups.
	 */
	static class ViewHolder {
		InvitationNormalNoUserActivityAdapter adapter;
		TextView textTitle, content, textuserName, textTime, textMsgNum;
		SimpleDraweeView img1,img2,img3;
		TextView tPraise, textViewsNum;
		View lineParent;
		LinearLayout llImage;
	}

}
