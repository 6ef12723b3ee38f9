/*
 * Shows a paged list of usable, unused coupons fetched from the server and lets the user pick
 * coupons whose summed value stays within the maxDiscount cap passed in the intent. The picked
 * coupons are then returned to the caller. onCreate wires the views and reads the cap and the
 * incoming selection, then starts a refresh after a short delay. getCoupon loads pages of
 * pageSize, replacing the list on a reset and appending otherwise, then re-marks any coupon
 * already in the selected set. The HashSet coupons is shared by setOnCheckd, isToMax, setMoney and
 * setIds, which toggle, limit, total and return the selection.
 */
package com.selrivio.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.adapter.SelectedVoucherAdapter;
import com.selrivio.model.Coupon;
import com.selrivio.util.http.YlRequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 可用的优惠券
 */
public class ActivityCouponUseable extends BaseActivity implements
		OnClickListener, OnRefreshListener {

	private List<Coupon> couponList = null;
	private ListView couponListView = null;

	private SelectedVoucherAdapter couponAdapter = null;

	private LinearLayout empty_view;
	/**
	 * Used both as the request limit and as the test for the last page: a page shorter than this
	 * stops further loading.
	 */
	private int pageSize = 10;

	private View footterView;
	private ObjectAnimator loadMoreRoate;
	private LayoutInflater inflater;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ImageButton loadmore_image;

	private TextView textDetail;

	private float maxDiscount;

	/**
	 * Set from the "isAddCoupon" extra and only used to swap the screen title.
	 */
	private boolean isAddCoupon;
	/**
	 * True while a load-more request is running, so a second scroll to the bottom cannot start
	 * another one.
	 */
	private boolean loading = false;
	/**
	 * Cleared when a page comes back shorter than pageSize, after which scrolling to the bottom
	 * only shows a "no more" toast.
	 */
	private boolean allowLoadMore = true;
	/**
	 * Armed by the first idle stop at the bottom and consumed by the second, so loading needs two
	 * settles at the end of the list.
	 */
	private boolean canLoadMore = false;

	/**
	 * The selected coupons, replaced by the set passed in the intent under "coupon"; membership
	 * tests use Coupon's equals and hashCode.
	 */
	private HashSet<Coupon> coupons = new HashSet<Coupon>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_coupon_useable);

		SystemStatus.setStatus(this, findViewById(R.id.status));
		initView();
		initListView1();
		listViewScrollListener();
		setMoney();
		initData();
	}

	public void initView() {
		isAddCoupon = getIntent().getBooleanExtra("isAddCoupon", false);
		if (isAddCoupon) {
			TextView text_title = ((TextView) findViewById(R.id.text_title));
			text_title.setText(getString(R.string.mall_order_title_19));
		}

		empty_view = ((LinearLayout) findViewById(R.id.empty_view));
		// 设置下拉动画
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);// 设置刷新监听
		swipeRefreshLayout
				.setColorSchemeResources(android.R.color.holo_blue_bright);
		couponListView = ((ListView) findViewById(R.id.mListView));
		// Inflated once and attached only while a load-more request runs; both response paths
		// remove it again.
		footterView = inflater.inflate(R.layout.item_footter_lode_more, null);
		loadmore_image = (ImageButton) footterView
				.findViewById(R.id.footter_loadmore_image);
		// Rotating to 3600 degrees gives ten turns per 2000 ms cycle, repeated until getCoupon
		// cancels it.
		loadMoreRoate = ObjectAnimator.ofFloat(loadmore_image, "rotation",
				new float[] { 3600 });
		loadMoreRoate.setStartDelay(100);
		loadMoreRoate.setDuration(2000);
		loadMoreRoate.setInterpolator(new AccelerateDecelerateInterpolator());
		loadMoreRoate.setRepeatCount(ObjectAnimator.INFINITE);

		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.btn_edit).setOnClickListener(this);
		findViewById(R.id.text_bottom).setOnClickListener(this);

		textDetail = ((TextView) findViewById(R.id.text_detail));
		// If the intent carries no extras bundle, the exception is caught and coupons keeps the
		// empty set it was declared with.
		try {
			maxDiscount = getIntent().getFloatExtra("maxDiscount", 0);
			coupons = (HashSet<Coupon>) getIntent().getExtras().getSerializable(
					"coupon");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only sets flags, never clears them, so it relies on fresh objects from the server starting
	 * unselected; it is called after each page is added.
	 */
	public void setSelect() {
		for (int i = 0; i < couponList.size(); i++) {
			Coupon coupon = couponList.get(i);
			if (coupons.contains(coupon)) {
				coupon.isSelected = true;
			}
		}
	}

	/**
	 * Empties the selection but leaves isSelected flags and the total text as they were.
	 */
	public void clearSelectedCoupon() {
		if (coupons != null)
			coupons.clear();
	}

	/**
	 * 初始化优惠券列表
	 */
	public void initListView1() {
		couponList = new ArrayList<Coupon>();
		couponAdapter = new SelectedVoucherAdapter(ActivityCouponUseable.this,
				couponList, 1, true);
		couponListView.setAdapter(couponAdapter);
	}

	private void initData() {
		// Posting waits until the layout is attached, so the refresh spinner can show before the
		// first request fires 800 ms later.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onRefresh();
			}
		}, 800);
	}

	/**
	 * 异步获取优惠券信息
	 */
	public void getCoupon(final int start, final boolean reset) {
		YlRequestParams params = new YlRequestParams();
		// skip is the offset of the first coupon wanted; for example, after one full page start is
		// 10, asking for coupons 10 to 19.
		String httpUrl = IxlazaCst.HOST + "/mall/coupon_list?limit="
				+ pageSize + "&skip=" + start + "&is_used=false&is_usable=true";
		HttpUtil.newIntance().get(this, httpUrl,
				new RJsonReqHandler(new HashMap<String, Object>()) {
					@Override
					public void ReqYes(Object context, String result) {
						try {
							// Returning here still runs the finally block, so the spinner and the
							// footer are reset even for an empty body.
							if (result.equals("")) {
								return;
							}
							Gson gson = new Gson();
							Type Type = new TypeToken<ArrayList<Coupon>>() {
							}.getType();

							JSONObject json = new JSONObject(result);
							String couponString = json.getString("coupons");
							ArrayList<Coupon> couponsNew = gson.fromJson(
									couponString, Type);
							// A refresh that returns no coupons clears the old list, so deselected
							// or used coupons do not linger.
							if (reset && (couponsNew == null || couponsNew.size() == 0)) {
								couponList.clear();
								couponAdapter.notifyDataSetChanged(couponList);
							}
							if (couponsNew != null && couponsNew.size() > 0) {
								// With pageSize 10, a page of 7 coupons sets allowLoadMore to
								// false, while a page of exactly 10 keeps it true.
								if (couponsNew.size() < pageSize) {
									allowLoadMore = false;
								} else {
									allowLoadMore = true;
								}
								// On a reset the old list is replaced by the new page; an empty
								// refresh clears it above.
								if (reset) {
									couponList.clear();
								}
								couponList.addAll(couponsNew);
								// Runs after addAll so new rows that match an already chosen
								// coupon show as checked.
								setSelect();
								couponAdapter
										.notifyDataSetChanged(couponList);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs on success and on a parse failure alike, so loading is released
							// and the empty view matches the list size.
							swipeRefreshLayout.setRefreshing(false);
							loadMoreRoate.cancel();
							couponListView.removeFooterView(footterView);
							loading = false;
							if (couponList.size() == 0) {
								empty_view.setVisibility(View.VISIBLE);
							} else {
								empty_view.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void ReqNo(Object context, SPException ex) {
						// The failure path shows the error message and repeats the same cleanup as
						// the finally block above.
						ToastUtils.showToast(ex.getMessage(),
								ActivityCouponUseable.this, true);
						swipeRefreshLayout.setRefreshing(false);
						loadMoreRoate.cancel();
						couponListView.removeFooterView(footterView);
						loading = false;
						if (couponList.size() == 0) {
							empty_view.setVisibility(View.VISIBLE);
						} else {
							empty_view.setVisibility(View.GONE);
						}
					}
				});
	}

	public void setIds() {
		Intent mIntent = new Intent();
		Bundle mBundle = new Bundle();
		// Result code 101 carries the whole selected set under the same "coupon" key this screen
		// reads on start.
		mBundle.putSerializable("coupon", coupons);
		mIntent.putExtras(mBundle);
		setResult(101, mIntent);
		couponAdapter.notifyDataSetChanged();
		finish();
	}

	/**
	 * Adds the candidate's value to the values already selected and refuses only when the sum is
	 * strictly over the cap; with a cap of 50 and 30 selected, a 20 coupon is allowed (50) and a
	 * 25 coupon is refused (55).
	 */
	public boolean isToMax(Coupon coupon) {
		float total = 0;
		Iterator<Coupon> i = coupons.iterator();
		while (i.hasNext()) {
			Coupon c = i.next();
			total += c.data.value;
		}
		if ((coupon.data.value + total) > maxDiscount) {
			Log.e("total", maxDiscount + ", " + total);
			return true;
		} else {
			return false;
		}
	}

	public void setMoney() {
		float total = 0;
		Iterator<Coupon> i = coupons.iterator();
		while (i.hasNext()) {
			Coupon coupon = i.next();
			total += coupon.data.value;
		}
		// The cap is printed as a float, while the selected total is truncated to whole units by
		// the int cast.
		textDetail.setText("最多抵用" + maxDiscount + "元" + "(已选" + (int) total + "元)");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_edit:
			setIds();
			break;
		case R.id.text_bottom:
			Intent intent = new Intent(ActivityCouponUseable.this,
					ActivityCouponExchange.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Toggles one coupon: if it is already in the set it is removed, otherwise it is added unless
	 * isToMax refuses it; position must index couponList, and the total text is refreshed after
	 * every change.
	 */
	public void setOnCheckd(Coupon coupon, int position, CheckBox checkBox) {
		if (coupons.contains(coupon)) {
			coupons.remove(coupon);
			couponList.get(position).isSelected = false;
			couponAdapter.notifyDataSetChanged(couponList);
			setMoney();
		} else {
			if (isToMax(coupon)) {
				showToast(getString(R.string.text_coupon_title_2)
						+ (int) maxDiscount
						+ getString(R.string.mall_order_label_5));
				// Unchecks the box so the row does not show a coupon that was refused.
				checkBox.setChecked(false);
			} else {
				coupons.add(coupon);
				couponList.get(position).isSelected = true;
				couponAdapter.notifyDataSetChanged(couponList);
				setMoney();
			}
		}
	}

	@Override
	public void onRefresh() {
		getCoupon(0, true);
	}

	/**
	 * listview 滚动状态监听
	 * */
	private void listViewScrollListener() {
		couponListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 监听的是滑动超过最后一条数据
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& isLastItemVisible() && !loading) {
					if (canLoadMore) {
						if (allowLoadMore) {
							loading = true;
							couponListView.addFooterView(footterView);
							// Jumps past the last coupon so the just-added spinner footer is in
							// view.
							couponListView.setSelection(couponAdapter
									.getCount() + 1);
							loadMoreRoate.start();
							// The current list size is the skip offset, so the next page continues
							// right after the coupons already shown.
							getCoupon(couponList.size(), false);
						} else {
							ToastUtils.showToast(R.string.text_no_more,
									ActivityCouponUseable.this, true);
						}
						canLoadMore = false;
					} else {
						canLoadMore = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 滚动时取消待加载状态
				if (canLoadMore)
					canLoadMore = false;
			}
		});
	}

	/**
	 * 判断是否滑动到最后一项数据
	 * */
	private boolean isLastItemVisible() {
		final int count = couponAdapter.getCount();
		final int lastVisiblePosition = couponListView
				.getLastVisiblePosition(); // 获取 listView 最后一个可视 Item
		// listview 的最后一个可视 Item 已到达 adapter 的倒数第二项或之后
		if (lastVisiblePosition >= count - 1 - 1) {
			final int childIndex = lastVisiblePosition
					- couponListView.getFirstVisiblePosition(); // 最后一个可视 Item 在子视图中的下标
			// Clamps the child index to the children actually present, so getChildAt does not go
			// past the list's last child.
			final int childCount = Math.min(childIndex,
					couponListView.getChildCount() - 1);
			final View lastVisibleChild = couponListView
					.getChildAt(childCount);
			if (lastVisibleChild != null) {
				// 若果 listView 的最后一项数据在它的父类的可视范围内则返回真
				return lastVisibleChild.getBottom() <= couponListView
						.getBottom();
			}
		}
		return false;
	}

}
