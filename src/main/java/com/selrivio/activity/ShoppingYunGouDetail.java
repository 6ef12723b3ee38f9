/*
 * Loads one cloud through getCloud each time the screen resumes and draws it in showCloud, which
 * also stores the cloud's own number in cloud_num. onClick routes each button: buying posts an
 * order through makeOrder and opens payment from the reply. The claim button appears only for the
 * announced winner with an unclaimed reward. The other entries open their screens through open,
 * which passes the good id and cloud_num.
 */
package com.selrivio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.util.Json;
import com.selrivio.global.Si;
import com.selrivio.model.Cloud;
import com.selrivio.model.Order;
import com.selrivio.model.UserCloud;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.bitmap.ImageDownloader;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Opened from the choose and code screens with "id" and "cloud_num" extras (the mall and the "try again" button give
 * only "id"; cloud_num then reads 0 and the loaded cloud's own number is used). Shows one cloud: its picture, name,
 * intro, the copies bought and left, and the winner once announced; buys copies and leads to the other cloud screens.
 */
public class ShoppingYunGouDetail extends BaseActivity implements View.OnClickListener {
	private String mGoodId = "";
	/**
	 * Starts as the extra and is replaced by the loaded cloud's number, so screens opened after
	 * loading always get a real number.
	 */
	private int cloud_num;
	private Cloud cloud;
	private ImageDownloader imgLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_shopping_yungou_detail);
		mGoodId = getIntent().getExtras().getString("id");
		cloud_num = getIntent().getExtras().getInt("cloud_num");
		// Each listed view sends its click to onClick, which tells them apart by id.
		for (int id : new int[] { R.id.btn_return, R.id.btn_action_add, R.id.btn_action_get, R.id.tv_count, R.id.tv_choose,
				R.id.tv_record, R.id.tv_report, R.id.tv_calculator }) {
			findViewById(id).setOnClickListener(this);
		}
		imgLoader = new ImageDownloader(this);
		imgLoader.setType(0);
		imgLoader.setLoadingImage(R.drawable.image_loading);
		imgLoader.setErrorImage(R.drawable.bg_user_no_squre_116);
		imgLoader.setNoImage(R.drawable.bg_user_no_squre_116);
		// This dialog is removed by the first getCloud's onFinish; later reloads from onResume run
		// without one.
		showProgressDialog();
	}

	/** Loaded again on every return, so copies bought elsewhere show. */
	@Override
	public void onResume() {
		super.onResume();
		getCloud();
	}

	public void getCloud() {
		String url = IxlazaCst.HOST + "/mall/my_cloud_info?cloud_num=" + cloud_num + "&good_id=" + mGoodId;
		HttpUtil.getInstance(this).get(url, new YlRequestParams(), new YlStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				CheckResult.deal(statusCode, content, ShoppingYunGouDetail.this, new DoResult() {
					@Override
					public void deal(String result) {
						try {
							// The reply's "cloud" object is parsed and drawn; a parse or draw
							// error is only printed and the previous view stays.
							cloud = new Gson().fromJson(new JSONObject(result).getString("cloud"), Cloud.class);
							showCloud();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A failure only shows a toast; the dialog goes away in onFinish.
				showToast(error.getMessage());
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}
		});
	}

	/**
	 * Throws when the announce time can't be parsed; getCloud's catch then stops drawing there,
	 * after the header and counts are set.
	 */
	private void showCloud() throws Exception {
		cloud_num = cloud.cloud_num;
		// E.g. 320 dpi gives 2.0, so the picture is requested at 200 * 2 + 0.5, cut to 400 px
		// square.
		float scale = Si.si().sDpi > 0 ? Si.si().sDpi / 160f : Si.si().sDensity;
		imgLoader.display((ImageView) findViewById(R.id.images), cloud.image.url, (int) (200 * scale + 0.5f),
				(int) (200 * scale + 0.5f), 0);
		((TextView) findViewById(R.id.tv_yungou_title)).setText("【第" + cloud.cloud_num + "云】" + cloud.name);
		((TextView) findViewById(R.id.tv_intro)).setText(cloud.intro);
		// E.g. max 100 and 30 remaining give 70 bought and the bar at 70 of 100.
		int bought = cloud.max_copies - cloud.book_remain_copies;
		((TextView) findViewById(R.id.tv_bought)).setText(String.valueOf(bought));
		((TextView) findViewById(R.id.tv_max)).setText(String.valueOf(cloud.max_copies));
		((TextView) findViewById(R.id.tv_remain)).setText(String.valueOf(cloud.book_remain_copies));
		ProgressBar bar = (ProgressBar) findViewById(R.id.progress_horizontal);
		bar.setMax(cloud.max_copies);
		bar.setProgress(bought);
		// Sums buy_copies over user_clouds; the total fills the count entry that opens the code
		// screen.
		int mine = 0;
		for (UserCloud uc : cloud.user_clouds) {
			mine += uc.buy_copies;
		}
		((TextView) findViewById(R.id.tv_count)).setText(getString(R.string.yungou_detail_mine, mine));
		// 1 进行中 2 计算中 3 已揭晓: copies are bought only while it runs; the winner shows once announced
		int[] states = { R.string.yungou_detail_going, R.string.yungou_detail_computing, R.string.yungou_detail_announced };
		((TextView) findViewById(R.id.tv_yungou_state)).setText(states[Math.max(0, Math.min(2, cloud.status - 1))]);
		// The state text above uses status minus one held within 0 to 2, so 0 reads as running and
		// 4 as announced; while computing both blocks here are hidden.
		findViewById(R.id.ll_unclose).setVisibility(cloud.status == 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.ll_close).setVisibility(cloud.status == 3 ? View.VISIBLE : View.GONE);
		if (cloud.status == 3) {
			Cloud.CloudReward reward = cloud.cloud_reward;
			((TextView) findViewById(R.id.tv_user_name)).setText(reward.user.nick.equals("") ? reward.user.username : reward.user.nick);
			// the announce time is UTC, shown in local time as the code screen does
			SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			Calendar local = Calendar.getInstance();
			// Same shift as the code screen: cut to 23 characters, parsed in the device zone, then
			// the zone and daylight offsets added.
			Date date = new Date(time.parse(reward.announce_time.substring(0, 23)).getTime()
					+ local.get(Calendar.ZONE_OFFSET) + local.get(Calendar.DST_OFFSET));
			((TextView) findViewById(R.id.tv_unveil_time)).setText(getString(R.string.yungou_detail_announce_time, time.format(date)));
			// only the winner claims, once (reward status 1 = to claim)
			boolean mineToClaim = reward.user.id.equals(IxlazaAPP.user.id) && reward.status == 1;
			findViewById(R.id.btn_action_get).setVisibility(mineToClaim ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 下单: books the copies and opens the payment screen with the order.
	 */
	public void makeOrder() {
		YlRequestParams params = new YlRequestParams();
		params.put("good_id", mGoodId);
		// The amount goes out as the trimmed text from the input field.
		params.put("buy_copies", ((EditText) findViewById(R.id.edit_buy_num)).getText().toString().trim());
		HttpUtil.getInstance(this).post(IxlazaCst.HOST + "/mall/user_cloud_create", params, new YlStringHttpResponseListener() {
			@Override
			public void onStart() {
				showProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CheckResult.deal(statusCode, content, ShoppingYunGouDetail.this, new DoResult() {
					@Override
					public void deal(String result) {
						try {
							// The reply carries "user_cloud", whose extern_order_id becomes the
							// "no" extra, and "order", handed over as a Serializable Order.
							UserCloud order = new Gson().fromJson(new JSONObject(result).getString("user_cloud"), UserCloud.class);
							Intent in = new Intent(ShoppingYunGouDetail.this, ActivityOrderPay.class);
							in.putExtra("no", order.extern_order_id);
							in.putExtra("orderInfo",
									(Serializable) Json.StringToObj(new JSONObject(result).getString("order"), Order.class));
							startActivity(in);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, String error_msg, Throwable t) {
				// Shows only the error's message; onFinish removes the dialog opened in onStart.
				showToast(t.getMessage());
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}
		});
	}

	/** One of the other cloud screens, for this cloud and number. */
	private void open(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		Bundle bundle = new Bundle();
		// "id" and "cloud_num" are the keys the calculator, choose and code screens read in
		// onCreate.
		bundle.putString("id", mGoodId);
		bundle.putInt("cloud_num", cloud_num);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_action_add:
			makeOrder();
			break;
		case R.id.btn_action_get:
			// Visible only when showCloud found an unclaimed reward won by this user.
			open(ShoppingYunGouGet.class);
			break;
		case R.id.tv_count:
			open(ShoppingYunGouCode.class);
			break;
		case R.id.tv_choose:
			open(ShoppingYunGouChooseYun.class);
			break;
		case R.id.tv_record:
			open(ShoppingYunGouRecord.class);
			break;
		case R.id.tv_calculator:
			open(ShoppingYunGouCalculatorDetail.class);
			break;
		case R.id.tv_report:
			// the show-off lists the topics of the good, under "goods_id"
			Intent intent = new Intent(this, ShoppingYunGouReport.class);
			// This screen reads "goods_id" rather than the "id" key that open uses.
			intent.putExtra("goods_id", mGoodId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
