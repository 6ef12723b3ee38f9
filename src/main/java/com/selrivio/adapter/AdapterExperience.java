/*
 * Binds a list of Topic objects into list rows, each showing title, content, author name, latest
 * post time, counts, a praise button and up to three images. getView reuses a recycled row's
 * ViewHolder or builds a new one. setData then fills the holder from the topic at that position,
 * and setImgs loads the images and decides which image slots show. Tapping a row's parent view
 * reaches onClick, which reads the Topic stored as that view's tag and opens PostDetailActivity
 * for a result. The context must be an Activity, because onClick casts it in order to start the
 * activity.
 */
package com.selrivio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.ac.PostDetailActivity;
import com.selrivio.global.TimeFormating;
import com.selrivio.model.image.Image;
import com.selrivio.model.topic.Topic;
import com.selrivio.upload.localphoto.util.UniversalImageLoadTool;
import com.selrivio.view.BtnPraise;

import java.util.List;

public class AdapterExperience extends BaseAdapter implements View.OnClickListener {

	/**
	 * Held by reference, so getCount, getItem and getView all index into the caller's list;
	 * changes to it show after notifyDataSetChanged.
	 */
	private List<Topic> data;
	private Context mContext;

	public AdapterExperience(List<Topic> datas, Context context) {
		this.data = datas;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holdView;
		if (convertView == null) {
			// The holder and its BtnPraise are made only when a row view is first inflated.
			// Recycled views keep them, so every per-topic value must be set again in setData for
			// each position.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_exprience, null);
			holdView = new ViewHolder();
			convertView.setTag(holdView);
			holdView.lineParent = (View) convertView.findViewById(R.id.lv_parent);
			holdView.title = (TextView) convertView.findViewById(R.id.title);
			holdView.content = (TextView) convertView.findViewById(R.id.content);
			holdView.line1 = (View) convertView.findViewById(R.id.line1);
			holdView.line2 = (View) convertView.findViewById(R.id.line2);
			holdView.line3 = (View) convertView.findViewById(R.id.line3);
			holdView.img1 = (ImageView) convertView.findViewById(R.id.image1);
			holdView.img2 = (ImageView) convertView.findViewById(R.id.image2);
			holdView.img3 = (ImageView) convertView.findViewById(R.id.image3);
			holdView.uname = (TextView) convertView.findViewById(R.id.text_user_name);
			holdView.tPraise = (TextView) convertView.findViewById(R.id.text_praise);
			holdView.msgNum = (TextView) convertView.findViewById(R.id.text_msg_num);
			holdView.iBtnZan = (ImageButton) convertView.findViewById(R.id.btn_praise);
			holdView.time = (TextView) convertView.findViewById(R.id.text_time);
			holdView.lineImgs = (View) convertView.findViewById(R.id.line_imgs);
			
			holdView.praise = new BtnPraise(this, holdView.iBtnZan, holdView.tPraise, mContext);
		} else {
			holdView = (ViewHolder) convertView.getTag();
		}

		setData(holdView, data.get(position));
		return convertView;
	}

	private void setData(ViewHolder holdView, Topic topic) {
		// Any exception while binding, such as a null creator, stat or image list, is printed and
		// the remaining steps for this row are skipped. A recycled row may then keep some values
		// from its previous topic.
		try {
			holdView.lineParent.setOnClickListener(this);
			// The topic rides on the view's tag so onClick can tell which row was tapped without
			// knowing the position.
			holdView.lineParent.setTag(topic);
			holdView.title.setText(topic.title);
			holdView.content.setText(topic.content);
			// An empty nick falls back to the username.
			holdView.uname.setText(topic.creator.nick.length() > 0 ? topic.creator.nick : topic.creator.username);
			holdView.time.setText(TimeFormating.getLocalTime(topic.latest_post_time));
			// Evaluated left to right, so two numeric counts are summed before the empty string
			// turns the result into text: 3 comments and 4 posts show "7", not "34".
			holdView.msgNum.setText(topic.stat.comment_count + topic.stat.post_count +"");
			holdView.tPraise.setText(topic.stat.like_count+"");
			// The filled icon marks a topic the current user has liked.
			if(topic.is_liked){
				holdView.iBtnZan.setImageResource(R.drawable.icon_praise_s);
			}else{
				holdView.iBtnZan.setImageResource(R.drawable.icon_praise);
			}
			// The current topic is stored on both views handed to this row's BtnPraise, because
			// one holder and its BtnPraise serve whatever topic the recycled row shows.
			holdView.tPraise.setTag(topic);
			holdView.iBtnZan.setTag(topic);
			
			//pic
			setImgs(holdView, topic);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setImgs(ViewHolder holdView, Topic topic) {
		List<Image> lstImages = topic.images;
		int n = lstImages.size();
		// Image i goes to slot i+1. The break after the third image stops the loop there, even for
		// longer lists.
		for (int i = 0; i < n; i++) {
			String url = lstImages.get(i).url;
			ImageView iv = null;
			switch (i) {
			case 0:
				iv = holdView.img1;
				break;
			case 1:
				iv = holdView.img2;
				break;
			case 2:
				iv = holdView.img3;
				break;
			default:
				break;
			}

			UniversalImageLoadTool.disPlay(url, iv, IxlazaAPP.getIsNightColor());
			if (i == 2) {
				break;
			}
		}

		// Visibility follows the total count n, not the number of images loaded. A count of 0
		// hides every slot and the image strip, and 1 or 2 show that many slots. Three or more
		// fall to default and show all three; for example, n = 5 loads three images and shows
		// three slots.
		switch (n) {
		case 0:
			holdView.line1.setVisibility(View.GONE);
			holdView.line2.setVisibility(View.GONE);
			holdView.line3.setVisibility(View.GONE);
			holdView.lineImgs.setVisibility(View.GONE);
			break;
		case 1:
			holdView.line1.setVisibility(View.VISIBLE);
			holdView.line2.setVisibility(View.GONE);
			holdView.line3.setVisibility(View.GONE);
			holdView.lineImgs.setVisibility(View.VISIBLE);
			break;
		case 2:
			holdView.line1.setVisibility(View.VISIBLE);
			holdView.line2.setVisibility(View.VISIBLE);
			holdView.line3.setVisibility(View.GONE);
			holdView.lineImgs.setVisibility(View.VISIBLE);
			break;
		default:
			holdView.line1.setVisibility(View.VISIBLE);
			holdView.line2.setVisibility(View.VISIBLE);
			holdView.line3.setVisibility(View.VISIBLE);
			holdView.lineImgs.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the row parent view registers this listener in this adapter, so lv_parent is the
		// only case handled.
		switch (v.getId()) {
		case R.id.lv_parent:
			Log.e("topic", "topic");
			Topic topic = (Topic) v.getTag();
			Intent intent = new Intent(mContext, PostDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", topic.id);
			intent.putExtras(bundle);
			((Activity) mContext).startActivityForResult(intent, 301);
			break;
		}
	}
	
	/**
	 * Caches a row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	static class ViewHolder {
		View line1, line2, line3, lineParent, lineImgs;
		ImageView img1, img2, img3;
		TextView uname, msgNum, content, tPraise, time, title;
		ImageButton iBtnZan;
		BtnPraise praise;
		 
	}
}
