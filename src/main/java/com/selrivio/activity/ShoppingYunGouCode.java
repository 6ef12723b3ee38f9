/*
 * Shows the user's purchase codes for one cloud of a good. onCreate binds the header and list
 * views, works out the image scale and calls getTopicHot, which fetches the cloud together with
 * its purchases. The reply fills the header with the picture, name, bought and remaining copies
 * and progress, sets the state text, and shows the winner block once the cloud is announced. Each
 * purchase then becomes a run of list entries: its buy time, then its codes padded to a multiple
 * of five, handed to YunGouListAdapter.
 */
package com.selrivio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.adapter.YunGouListAdapter;
import com.selrivio.global.Si;
import com.selrivio.model.Cloud;
import com.selrivio.model.user.User;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.bitmap.ImageDownloader;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShoppingYunGouCode extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private ImageDownloader imgLoader = null;
	private TextView textView, txtBought, txtMax, txtRemain, txtPrice, textRewardNameNow, textUnveilTimeNow,
			textYunTitle,textBuyCopies;
	private LinearLayout llUnClose, llClose,llCodeDetail;
	private DecimalFormat df = new DecimalFormat("0.00");
	private ImageView imgGoods;
	private RelativeLayout hlistview;
	private ProgressBar mProgressBar;
	private ImageView imageView;
	private String strGoodsId = "";
	private String strCouldNum = "";
	private int numGoods = 1;
	/**
	 * Pixels per density-independent unit, used to size the picture.
	 */
	private float scale;
	private ListView listView;
	private YunGouListAdapter adapter;
	private Date start;
	private Cloud cloud;
	private int cloud_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_shopping_yungou_code);
		title = (TextView) findViewById(R.id.text_title);
		title.setText("云购码");
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.ll_yungou_detail).setOnClickListener(this);
		imgLoader = new ImageDownloader(this);
		imgLoader.setType(0);
		imgLoader.setLoadingImage(R.drawable.image_loading);
		imgLoader.setErrorImage(R.drawable.bg_user_no_squre_116);
		imgLoader.setNoImage(R.drawable.bg_user_no_squre_116);
		textView = (TextView) findViewById(R.id.tv_yungou_title);
		imageView = (ImageView) findViewById(R.id.images);
		hlistview = (RelativeLayout) findViewById(R.id.hlistview_item);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
		txtBought = (TextView) findViewById(R.id.tv_bought);
		txtMax = (TextView) findViewById(R.id.tv_max);
		txtRemain = (TextView) findViewById(R.id.tv_remain);
		txtPrice = (TextView) findViewById(R.id.tv_yungou_state);
		llUnClose = (LinearLayout) findViewById(R.id.ll_unclose);
		// 已经开奖
		llClose = (LinearLayout) findViewById(R.id.ll_close);
		// 姓名
		textRewardNameNow = (TextView) findViewById(R.id.tv_user_name2);
		// The name's tag is the winner's User, set once the cloud is announced; tapping it opens
		// that user's page.
		textRewardNameNow.setOnClickListener(this);
		// 开奖时间
		textUnveilTimeNow = (TextView) findViewById(R.id.tv_unveil_time2);
		// 作品名称
		textYunTitle = (TextView) findViewById(R.id.tv_yungou_title2);
		// 云购次数
		textBuyCopies = (TextView) findViewById(R.id.tv_count);
		listView = (ListView) findViewById(R.id.lv_code);
		llCodeDetail = (LinearLayout) findViewById(R.id.ll_code_detail);
		// Good id and cloud number from the extras key the request in getTopicHot and are passed
		// on to the detail screen.
		mGoodId = getIntent().getExtras().getString("id");
		cloud_num = getIntent().getExtras().getInt("cloud_num");
		if (Si.si().sDpi > 0) {
			// A positive sDpi is divided by the 160 baseline, e.g. 320 gives 2.0; otherwise
			// sDensity is used as is.
			scale = Si.si().sDpi / 160f;
		} else {
			scale = Si.si().sDensity;
		}
 
		showProgressDialog();
		getTopicHot();
	}

	/**
	 * Field initializers run when the activity is constructed, before onCreate assigns this, so
	 * declaring it below onCreate changes nothing.
	 */
	private String mGoodId = "";

	public void getTopicHot() {
		YlRequestParams params = new YlRequestParams();
		String URL = IxlazaCst.HOST + "/mall/my_cloud_info?cloud_num=" + cloud_num + "&good_id=" + mGoodId;
		Log.d("test", URL);
		HttpUtil.getInstance(this).get(URL, params, new YlStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CheckResult.deal(statusCode, content, ShoppingYunGouCode.this, new DoResult() {
					@Override
					public void deal(String result) {
						try {
							if (result.equals(""))
								return;
							Gson gson = new Gson();
							Type entityType = new TypeToken<Cloud>() {
							}.getType();
							// Server times are read with this pattern; its 23 characters are why
							// each time string is cut with substring(0, 23) first.
							SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
							Calendar localTime = Calendar.getInstance();
							// Device zone and daylight offsets in milliseconds; parsing in the
							// device zone and then adding both moves a UTC wall time into the
							// device's zone, e.g. by 28,800,000 for a zone eight hours ahead.
							int z = localTime.get(Calendar.ZONE_OFFSET);
							int s = localTime.get(Calendar.DST_OFFSET);
							// The status checks below are independent; a status other than 1, 2 or
							// 3 sets no state text.
							cloud = gson.fromJson(new JSONObject(result).getString("cloud"), entityType);
							// 3:已开奖 2：计算中 1：进行中

							// 已开奖
							if (3 == cloud.status) {
								// Announced: the open-purchase block is hidden and the result
								// block shown.
								llUnClose.setVisibility(View.GONE);
								llClose.setVisibility(View.VISIBLE);
								// 开奖时间
								String revealtime = cloud.cloud_reward.announce_time.substring(0, 23);
								// If the time can't be parsed, the date keeps the current time and
								// that is what is shown.
								Date date = new Date();
								try {
									date.setTime(time.parse(revealtime).getTime() + (z + s));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// The formatted time is cut at the date and rejoined with one
								// space, giving the date followed by the time with milliseconds.
								textUnveilTimeNow.setText(
										"揭晓时间：" + time.format(date).substring(0, 10) + " " + time.format(date).substring(11, 23));
								// 购买时间
								String buytime = cloud.cloud_reward.create_time;
								Date buyDate = new Date();
								try {
									buyDate.setTime(time.parse(buytime).getTime() + (z + s));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// 昵称
								textRewardNameNow.setTag(cloud.cloud_reward.user);
								textRewardNameNow.setText(cloud.cloud_reward.user.nick.equals("")
										? cloud.cloud_reward.user.username : cloud.cloud_reward.user.nick);
								// Titles read "【第N云】" followed by the name, N being the cloud
								// number.
								textYunTitle.setText("【第" + cloud.cloud_num + "云】" + cloud.name);
								txtPrice.setText("已揭晓");
							}
							// 计算中
							if (2 == cloud.status) {
								// start is set to when the computing ends, e.g. 90 remaining
								// seconds put it 90,000 ms after now.
								long date = System.currentTimeMillis() + cloud.cloud_reward.remain_seconds * 1000;
								start = new Date(date);
								txtPrice.setText("计算中");
							}
							// 进行中
							if (1 == cloud.status) {
								txtPrice.setText("进行中");
							}
				
							// Each map is one list entry with a "type" and a "content": 0 a buy
							// time, 1 a code, 3 an empty filler.
							List<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
							int nums = 0;
							for (int i = 0; i < cloud.user_clouds.size(); i++) {
								// nums adds up the copies of every purchase and becomes the count
								// text under the list.
								nums += cloud.user_clouds.get(i).buy_copies;
								HashMap<String, String> map = null;
								map = new HashMap<String, String>();
								map.put("type", "0");
								String buytime = cloud.user_clouds.get(i).buy_time.substring(0, 23);
								Date buyDate = new Date();
								try {
									buyDate.setTime(time.parse(buytime).getTime() + (z + s));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								map.put("content",
										time.format(buyDate).substring(0, 10) + " " + time.format(buyDate).substring(11, 23));
								// The same time entry goes in five times, so it takes five slots,
								// the same count the codes are padded to.
								arr.add(map);
								arr.add(map);
								arr.add(map);
								arr.add(map);
								arr.add(map);
								for (int j = 0; j < cloud.user_clouds.get(i).codes.length; j++) {
									HashMap<String, String> map1 = null;
									map1 = new HashMap<String, String>();
									map1.put("type", "1");
									map1.put("content", cloud.user_clouds.get(i).codes[j]);
									Log.d("test", "type1" + cloud.user_clouds.get(i).codes[j]);
									arr.add(map1);
								}
								// Pads the codes to a multiple of five: 7 codes leave 7 % 5 = 2,
								// so 3 fillers follow; 10 codes give 5 - 0 = 5, which this test
								// skips, so none are added.
								if (5 - cloud.user_clouds.get(i).codes.length % 5 != 5) {
									for (int k = 0; k < 5 - cloud.user_clouds.get(i).codes.length % 5; k++) {
										HashMap<String, String> map2 = null;
										map2 = new HashMap<String, String>();
										map2.put("type", "3");
										map2.put("content", "");
										arr.add(map2);
									}
								}
							}
							// A new adapter is built for each reply, replacing the list's
							// contents.
							adapter = new YunGouListAdapter(ShoppingYunGouCode.this, arr);
							listView.setAdapter(adapter);
							//计算次数
							textBuyCopies.setText(String.valueOf(nums));
							// 加载图片
							imgLoader.display(imageView, cloud.image.url, (int) (115 * scale + 0.5f),
									(int) (115 * scale + 0.5f), 0);
							textView.setText("【第" + cloud.cloud_num + "云】" + cloud.name);
							// 计算已购次数
							txtBought.setText(String.valueOf(cloud.max_copies - cloud.book_remain_copies));
							// Bought copies are max minus remaining, e.g. 100 and 30 give 70; the
							// progress bar uses the same two numbers.
							txtMax.setText(String.valueOf(cloud.max_copies));
							txtRemain.setText(String.valueOf(cloud.book_remain_copies));
							mProgressBar.setMax(cloud.max_copies);
							mProgressBar.setProgress(cloud.max_copies - cloud.book_remain_copies);
							String closingtime = cloud.closing_time;
							Date closing = new Date();
							try {
								closing.setTime(time.parse(closingtime).getTime() + (z + s));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							// A failure while parsing or filling, such as a missing field, leaves
							// the views as far as they were filled.
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast(error.getMessage());
				removeProgressDialog();
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.ll_yungou_detail:
			// The detail screen gets the same good id and cloud number this screen was opened
			// with.
			Intent intent = new Intent(ShoppingYunGouCode.this, ShoppingYunGouDetail.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("id", mGoodId);
			bundle.putInt("cloud_num", cloud_num);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.tv_user_name2:
			Object tag = v.getTag();
			if(null != tag && tag instanceof User){
				User user= (User) tag;
				Intent in=new Intent(ShoppingYunGouCode.this,SetPersonCenter.class);
				Bundle bu=new Bundle();
				bu.putSerializable("user", user);
				in.putExtras(bu);
				startActivity(in);
			} 
			break;
		default:
			break;

		}
	}
}
