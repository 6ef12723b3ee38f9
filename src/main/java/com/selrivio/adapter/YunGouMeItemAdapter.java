/*
 * Binds a user's UserCloud purchase records to rows of one layout, choosing what to show from the
 * wrapped Cloud's status. Status 1 shows progress and an append control with an editable count,
 * status 2 shows progress only, and status 3 shows the announced result with the winner, an action
 * button and the local announce time. Every getView inflates a new row and stores its sub-views in
 * the adapter's own fields. Clicks on the title area, the name, and the append and action buttons
 * go to the Context, which must implement View.OnClickListener. The clicked view's tag carries the
 * Cloud, its id or the winning user.
 */
package com.selrivio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.selrivio.global.Si;
import com.selrivio.model.Cloud;
import com.selrivio.model.UserCloud;
import com.selrivio.util.bitmap.ImageDownloader;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class YunGouMeItemAdapter extends BaseAdapter {

	/**
	 * Records are shown one per row, and getCount and getItem index this list directly.
	 */
	private List<UserCloud> mData;

	LayoutInflater mInflater;

	/**
	 * These fields are overwritten on each getView call with the views of the newly inflated row,
	 * so they refer only to the row built last.
	 */
	public TextView textView, textView1, textView2;
	public ImageView imageView;
	public RelativeLayout hlistview;
	public LinearLayout llAll, llClose;
	public TextView textYunGouState, txtTotal, txtBuyTime, txtUserName;
	public Button btnAction, btnActionAdd;
	public TextView textButCount;
	public EditText editAddCout;

	ProgressBar mProgressBar;
	TextView txtBought, txtMax, txtRemain;

	private ImageDownloader imgLoader = null;
	private int imgWidth;
	/**
	 * Pixels per dp, used to size the thumbnail and computed once in the constructor.
	 */
	private float scale;
	private Context mContext;
	private DecimalFormat df = new DecimalFormat("0.00");
	private DecimalFormat df00 = new DecimalFormat("00");
	/**
	 * Read once in the constructor from the "FieldUser" preferences, so a later change only
	 * affects a new adapter.
	 */
	private boolean isNightMode;

	public String MARK_MONEY = "";

	public YunGouMeItemAdapter(Context c, List<UserCloud> arrData) {
		this.mInflater = LayoutInflater.from(c);
		mContext = c;
		mData = arrData;
		imgLoader = new ImageDownloader(c);
		imgLoader.setType(0);
		imgLoader.setLoadingImage(R.drawable.image_loading);
		imgLoader.setErrorImage(R.drawable.bg_user_no_squre_116);
		imgLoader.setNoImage(R.drawable.bg_user_no_squre_116);
		imgWidth = c.getResources().getDimensionPixelOffset(
				R.dimen.img_group_header_normal);
		isNightMode = mContext.getSharedPreferences("FieldUser",
				Context.MODE_PRIVATE).getBoolean("night_mode", false);
		// A positive sDpi is divided by the 160 dpi baseline, so 320 dpi gives a scale of 2.0.
		// Otherwise the density value from Si is used as it is.
		if (Si.si().sDpi > 0)
			scale = (float) Si.si().sDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
		else
			scale = (float) Si.si().sDensity;

		MARK_MONEY = mContext.getString(R.string.mark_money);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Uses the record's hashCode rather than the position, so an id follows its record when the
	 * list is reordered, as long as that hashCode does not change.
	 */
	public long getItemId(int position) {
		return getItem(position).hashCode();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public int getCount() {
		return mData.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is never reused. Each binding
		// therefore starts from the layout's default visibilities and listeners, and the
		// TextWatcher below is attached only once per EditText.
		convertView = mInflater.inflate(R.layout.item_shopping_yun_gou_me,
				parent, false);

		textView1 = (TextView) convertView.findViewById(R.id.tv_yungou_title1);
		textView2 = (TextView) convertView.findViewById(R.id.tv_yungou_title2);
		imageView = (ImageView) convertView.findViewById(R.id.images);
		hlistview = (RelativeLayout) convertView.findViewById(R.id.rl_item);
		textYunGouState = (TextView) convertView
				.findViewById(R.id.tv_yungou_state);
		llClose = (LinearLayout) convertView.findViewById(R.id.ll_close);
		txtTotal = (TextView) convertView.findViewById(R.id.tv_total);
		txtBuyTime = (TextView) convertView.findViewById(R.id.tv_buy_time);
		txtUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
		// Casting the Context throws ClassCastException if it does not implement OnClickListener,
		// and every row's binding depends on this cast.
		txtUserName.setOnClickListener((OnClickListener) mContext);
		llAll = (LinearLayout) convertView.findViewById(R.id.ll_all);
		mProgressBar = (ProgressBar) convertView
				.findViewById(R.id.progress_horizontal);
		txtBought = (TextView) convertView.findViewById(R.id.tv_bought);
		txtMax = (TextView) convertView.findViewById(R.id.tv_max);
		txtRemain = (TextView) convertView.findViewById(R.id.tv_remain);
		btnAction = (Button) convertView.findViewById(R.id.btn_action);
		btnActionAdd = (Button) convertView.findViewById(R.id.btn_action_add);
		textButCount = (TextView) convertView.findViewById(R.id.tv_buy_count);
		editAddCout = (EditText) convertView.findViewById(R.id.edit_buy_num);

		Cloud cloud;

		if (!mData.isEmpty()) {

			cloud = mData.get(position).cloud;

			// Requests a square thumbnail of 115 dp rounded to the nearest pixel: at scale 2.0
			// this is (int)(230 + 0.5) = 230 px per side.
			imgLoader.display(imageView, cloud.image.url,
					(int) (115 * scale + 0.5f), (int) (115 * scale + 0.5f), 0);

			hlistview.setOnClickListener((OnClickListener) mContext);
			hlistview.setTag(cloud);
			// In status 1 the append button, count field and bought-count label are all shown.
			if (cloud.status == 1) {
				llAll.setVisibility(View.VISIBLE);
				llClose.setVisibility(View.GONE);
				textView1.setText("【第" + cloud.cloud_num + "云】" + cloud.name);
				textYunGouState.setText("进行中...");
				// Bought copies are max minus remaining. With 100 max and 30 remaining, the bar
				// reads 70 of 100 and the three labels show 70, 100 and 30.
				txtBought
						.setText(String.valueOf(cloud.max_copies
								- cloud.book_remain_copies));
				txtMax.setText(String.valueOf(cloud.max_copies));
				txtRemain.setText(String.valueOf(cloud.book_remain_copies));
				mProgressBar.setMax(cloud.max_copies);
				mProgressBar.setProgress(cloud.max_copies
						- cloud.book_remain_copies);

				btnActionAdd.setVisibility(View.VISIBLE);
				btnActionAdd.setText("追加");
				// 显示已购买数量
				SpannableString spanString = new SpannableString("已购买"
						+ mData.get(position).total_copies + "份");
				// 截取数量长度
				int numberSize = mData.get(position).total_copies.length();
				// Colors the three parts of the label separately: the 3-character prefix, the
				// number and the final unit character. With total_copies "12" the spans cover
				// [0,3), [3,5) and [5,6), and ++j moves j from 5 to 6 for the last span. Night
				// mode uses a blue number on grey, and day mode an orange number on lighter grey.
				if (isNightMode) {
					ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#666666"));
					int i = 3;
					spanString.setSpan(foregroundColorSpan, 0, i,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#0092ff"));
					int j = i + numberSize;
					spanString.setSpan(foregroundColorSpan, i, j,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#666666"));
					spanString.setSpan(foregroundColorSpan, j, ++j,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#aaaaaa"));
					int i = 3;
					spanString.setSpan(foregroundColorSpan, 0, i,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#ff5800"));
					int j = i + numberSize;
					spanString.setSpan(foregroundColorSpan, i, j,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#aaaaaa"));
					spanString.setSpan(foregroundColorSpan, j, ++j,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				textButCount.setVisibility(View.VISIBLE);
				textButCount.setText(spanString);

				editAddCout.setVisibility(View.VISIBLE);
				// 设置默认数量
				btnActionAdd.setTag(cloud);
				final Button addButton = btnActionAdd;
				// The field starts from the Cloud's add_count, so a count typed earlier shows
				// again when the row is rebuilt.
				editAddCout.setText(String.valueOf(cloud.add_count));
				editAddCout.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					// Writes each non-empty edit back into the shared Cloud and re-tags the append
					// button with it, so the click handler reads the latest count from the tag.
					// Clearing the field leaves the previous count in place.
					@Override
					public void afterTextChanged(Editable s) {
						if (!TextUtils.isEmpty(s.toString())) {
							cloud.add_count = Integer.parseInt(s.toString());
							addButton.setTag(cloud);
						}
					}
				});
				btnActionAdd.setOnClickListener((OnClickListener) mContext);
			} else if (cloud.status == 2) {
				llAll.setVisibility(View.VISIBLE);
				llClose.setVisibility(View.GONE);
				textView1.setText("【第" + cloud.cloud_num + "云】" + cloud.name);
				textYunGouState.setText("计算中...");
				btnActionAdd.setVisibility(View.GONE);

				txtBought
						.setText(String.valueOf(cloud.max_copies
								- cloud.book_remain_copies));
				txtMax.setText(String.valueOf(cloud.max_copies));
				txtRemain.setText(String.valueOf(cloud.book_remain_copies));
				mProgressBar.setMax(cloud.max_copies);
				mProgressBar.setProgress(cloud.max_copies
						- cloud.book_remain_copies);

				// 显示已购买数量
				SpannableString spanString = new SpannableString("已购买"
						+ mData.get(position).total_copies + "份");
				// 截取数量长度
				int numberSize = mData.get(position).total_copies.length();
				// Uses the same three-part coloring as status 1.
				if (isNightMode) {
					ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#666666"));
					int i = 3;
					spanString.setSpan(foregroundColorSpan, 0, i,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#0092ff"));
					int j = i + numberSize;
					spanString.setSpan(foregroundColorSpan, i, j,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#666666"));
					spanString.setSpan(foregroundColorSpan, j, ++j,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#aaaaaa"));
					int i = 3;
					spanString.setSpan(foregroundColorSpan, 0, i,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#ff5800"));
					int j = i + numberSize;
					spanString.setSpan(foregroundColorSpan, i, j,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#aaaaaa"));
					spanString.setSpan(foregroundColorSpan, j, ++j,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				textButCount.setVisibility(View.VISIBLE);
				textButCount.setText(spanString);
			} else if (cloud.status == 3) {
				llAll.setVisibility(View.GONE);
				textYunGouState.setVisibility(View.VISIBLE);
				textYunGouState.setText("已揭晓");
				textView2.setText("【第" + cloud.cloud_num + "云】" + cloud.name);
				if (cloud.cloud_reward.user.id.equals(IxlazaAPP.user.id)) { // current
																			// user
					// is winner, check status
					if (cloud.cloud_reward.status == 1) {
						// Reward status 1 is the only winner case that gets a listener. Any other
						// status swaps in a disabled background for the night or day theme and
						// turns off clicks, and the two cases differ only in the label.
						btnAction.setText("领取");
						btnAction.setOnClickListener((OnClickListener) mContext);
						btnAction.setTag(cloud);
					} else if (cloud.cloud_reward.status == 2) {
						if (isNightMode) {
							btnAction
									.setBackgroundResource(R.drawable.btn_action_disable_night);
						} else {
							btnAction
									.setBackgroundResource(R.drawable.btn_action_disable);
						}
						btnAction.setClickable(false);
						btnAction.setText("已领取");

					} else {
						if (isNightMode) {
							btnAction
									.setBackgroundResource(R.drawable.btn_action_disable_night);
						} else {
							btnAction
									.setBackgroundResource(R.drawable.btn_action_disable);
						}
						btnAction.setClickable(false);
						btnAction.setText("已发货");
					}
				} else { // if current user is not winner, offer to reget this cloud
					btnAction.setOnClickListener((OnClickListener) mContext);
					btnAction.setText("再试一试");
					// The tag here is the Cloud's id rather than the Cloud itself, so the shared
					// click handler must tell the two tag types apart.
					btnAction.setTag(cloud.id);
				}

				// 显示已购买数量
				SpannableString spanString = new SpannableString("共购买"
						+ mData.get(position).total_copies + "份");
				// 截取数量长度
				int numberSize = mData.get(position).total_copies.length();
				if (isNightMode) {
					ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#666666"));
					int i = 3;
					spanString.setSpan(foregroundColorSpan, 0, i,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#0092ff"));
					int j = i + numberSize;
					spanString.setSpan(foregroundColorSpan, i, j,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#666666"));
					spanString.setSpan(foregroundColorSpan, j, ++j,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#aaaaaa"));
					int i = 3;
					spanString.setSpan(foregroundColorSpan, 0, i,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#ff5800"));
					int j = i + numberSize;
					spanString.setSpan(foregroundColorSpan, i, j,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					foregroundColorSpan = new ForegroundColorSpan(
							Color.parseColor("#aaaaaa"));
					spanString.setSpan(foregroundColorSpan, j, ++j,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				txtTotal.setText(spanString);
				// Takes the first 23 characters, the length of the yyyy-MM-dd HH:mm:ss.SSS
				// pattern, so announce_time must be at least that long or substring throws.
				String date = cloud.cloud_reward.announce_time
						.substring(0, 23);// UTC时间
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.SSS");
				// 调用Calendar类的对象，得到当前系统的时区和夏令时差值（以毫秒为单位）
				Calendar cal = Calendar.getInstance();
				// Adds the device's current zone and daylight offsets to the UTC instant. In UTC+8
				// without daylight time that is 28,800,000 ms, so 02:00 UTC shows as 10:00. The
				// offsets are those of the present moment, not of the announce date.
				int zoneoffset = cal.get(Calendar.ZONE_OFFSET);
				int dstoffset = cal.get(Calendar.DST_OFFSET);
				// 调用Date类将UTC时间转换成本地对应的时间
				Date d = new Date();
				try {
					d.setTime(sdf.parse(date).getTime()
							+ (zoneoffset + dstoffset));
				} catch (ParseException e) {
					// On a parse failure d keeps the current time from new Date(), so the label
					// shows the present time.
					e.printStackTrace();
				}

				txtUserName.setTag(cloud.cloud_reward.user);
				// An empty nick falls back to the username, but the nick itself must be non-null
				// for equals to be called.
				txtUserName
						.setText(cloud.cloud_reward.user.nick.equals("") ? cloud.cloud_reward.user.username
								: cloud.cloud_reward.user.nick);
				// The formatted string is 23 characters long, and joining [0,10) and [11,23)
				// around a space rebuilds it as the date, a space, and the time with milliseconds.
				txtBuyTime.setText("揭晓时间："
						+ sdf.format(d).substring(0, 10)
						+ " "
						+ sdf.format(d).substring(11, 23));
				llClose.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

}
