/*
 * Shows the user's cloud records on three swipeable pages, each a pull-to-refresh list backed by
 * the same /mall/my_clouds endpoint. The first page has no status filter, the second adds status=2
 * and the third adds status=5. Tab buttons and page swipes stay in sync, and each page selection
 * reloads that page from offset 0. Item views route their clicks through onClick, which opens
 * other screens or places an order with makeOrder. The payment screen's reply arrives in
 * onActivityResult, which cancels the stored order unless payment reports success.
 */
package com.selrivio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.util.Json;
import com.selrivio.adapter.YunGouMeItemAdapter;
import com.selrivio.model.Cloud;
import com.selrivio.model.Order;
import com.selrivio.model.UserCloud;
import com.selrivio.model.user.User;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;
import com.selrivio.zero.listener.YlOnListViewListener;
import com.selrivio.zero.pullview.PullListView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Besides the toolbar buttons, onClick also handles item-level ids (rl_item, btn_action,
 * btn_action_add, tv_user_name) and reads the data it needs from each view's tag.
 */
public class ShoppingYunGouMe extends BaseActivity implements
		View.OnClickListener {
	// 适配器
	private YunGouMeItemAdapter adapter1;
	/**
	 * adapter2 and adapter3 render list2 and list3, just as adapter1 renders list.
	 */
	private YunGouMeItemAdapter adapter2;
	private YunGouMeItemAdapter adapter3;
	// 列表
	private PullListView mListView1;
	private PullListView mListView2;
	private PullListView mListView3;
	// 对象
	private List<UserCloud> list = new ArrayList<UserCloud>();
	/**
	 * Each tempN holds the page most recently parsed for listN. It is replaced by the Gson result
	 * on every response and cleared once its items are copied into listN.
	 */
	private List<UserCloud> temp = new ArrayList<UserCloud>();
	private List<UserCloud> list2 = new ArrayList<UserCloud>();
	private List<UserCloud> temp2 = new ArrayList<UserCloud>();
	private List<UserCloud> list3 = new ArrayList<UserCloud>();
	private List<UserCloud> temp3 = new ArrayList<UserCloud>();
	/**
	 * Used both as the request limit and as the load-more threshold: a page with fewer than 10
	 * items disables pull-to-load-more on that list.
	 */
	private int pageSize = 10;
	// 请求参数
	private String extern_order_id = "";
	// toolbar
	private TextView title;
	/**
	 * The three buttons act as tabs; their selected state mirrors the current ViewPager page (left
	 * = 0, middle = 1, right = 2).
	 */
	private Button btnLeft;
	private Button btnMiddle;
	private Button btnRight;
	// viewpager
	private ViewPager viewPager; // viewpager界面
	/**
	 * view1, view2 and view3 are inflated from the same layout, so each contains its own
	 * R.id.mListView.
	 */
	private List<View> views; // viewpager额ArrayList
	private View view1, view2, view3;
	private MyViewPagerAdapter viewPagerAdapter; // viewpager适配器
	private DecimalFormat df00 = new DecimalFormat("00");

	private Message msgSwitch = new Message();
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar is hidden because this layout supplies its own return button and tab
		// buttons.
		setHiddenActionBar(true);
		setContentView(R.layout.activity_shopping_yungou_me);
		findViewById(R.id.btn_return).setOnClickListener(this);
		btnLeft = (Button) findViewById(R.id.btn_left);
		btnMiddle = (Button) findViewById(R.id.btn_middle);
		btnRight = (Button) findViewById(R.id.btn_right);
		btnLeft.setOnClickListener(this);
		btnMiddle.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnLeft.setSelected(true);
		// This dialog is shared by all three first-page fetches. Whichever of them finishes or
		// fails first removes it.
		showProgressDialog();
		// initViewPager must run before the initListView methods, because it inflates view1 to
		// view3 and those methods look up their list views inside them.
		initViewPager();
		initListView1();
		initListView2();
		initListView3();
	}

	@Override
	public void onResume() {
		super.onResume();
		// All three lists are reloaded from the start every time the activity resumes, including
		// on return from the payment or detail screens.
		getYunGouAll(0, true);
		getYunGouNew(0, true);
		getYunGouClose(0, true);
	}

	/**
	 * Builds the three pages and attaches a page listener. That listener fires for swipes and also
	 * for setCurrentItem calls made from onClick.
	 */
	public void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		views = new ArrayList<View>();
		view1 = LayoutInflater.from(ShoppingYunGouMe.this).inflate(
				R.layout.viewpage_listview, null);
		view2 = LayoutInflater.from(ShoppingYunGouMe.this).inflate(
				R.layout.viewpage_listview, null);
		view3 = LayoutInflater.from(ShoppingYunGouMe.this).inflate(
				R.layout.viewpage_listview, null);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		viewPagerAdapter = new MyViewPagerAdapter(views);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Every page selection resets the tab highlight and reloads the chosen page with
				// skip 0. Switching from page 0 to page 2, for example, calls getYunGouClose(0,
				// true).
				switch (position) {
				case 0:
					btnLeft.setSelected(true);
					btnMiddle.setSelected(false);
					btnRight.setSelected(false);
					getYunGouAll(0, true);
					break;
				case 1:
					btnLeft.setSelected(false);
					btnMiddle.setSelected(true);
					btnRight.setSelected(false);
					getYunGouNew(0, true);
					break;
				case 2:
					btnLeft.setSelected(false);
					btnMiddle.setSelected(false);
					btnRight.setSelected(true);
					getYunGouClose(0, true);
					break;
				}
			}
		});
	}

	/**
	 * Serves the fixed list of three views. Each view doubles as its own page key, so
	 * isViewFromObject can compare by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes exactly the view added for this position, so the ViewPager can re-add it
			// later without it already having a parent.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is inserted at child index 0, and the same instance is returned as the key
			// object.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Refreshing requests from offset 0. Loading more uses the current list size as the offset, so
	 * with 20 items loaded the next request is skip=20&limit=10.
	 */
	private void initListView1() {
		adapter1 = new YunGouMeItemAdapter(ShoppingYunGouMe.this, list);
		mListView1 = (PullListView) view1.findViewById(R.id.mListView);
		mListView1.setAdapter(adapter1);
		mListView1.setAbOnListViewListener(new YlOnListViewListener() {

			@Override
			public void onRefresh() {
				getYunGouAll(0, true);
			}

			@Override
			public void onLoadMore() {
				getYunGouAll(list.size(), false);
			}
		});
	}

	/**
	 * Fetches one page of records for the first tab. When isRefresh is true the result replaces
	 * list; when false it is appended after the existing items.
	 */
	public void getYunGouAll(final int skip, final boolean isRefresh) {
		YlRequestParams params = new YlRequestParams();
		// No parameters go in the params object; paging is carried entirely in the query string,
		// e.g. skip=0&limit=10 for a refresh.
		String url = IxlazaCst.HOST + "/mall/my_clouds?skip=" + skip
				+ "&limit=" + pageSize;
		HttpUtil.getInstance(this).get(url, params,
				new YlStringHttpResponseListener() {
					@Override
					public void onStart() {
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						// CheckResult.deal receives the status and body and hands a result string
						// to the DoResult callback. An empty result exits early, leaving list and
						// the adapter untouched.
						CheckResult.deal(statusCode, content,
								ShoppingYunGouMe.this, new DoResult() {

									@Override
									public void deal(String result) {
										try {
											if (result.equals("")) {
												return;
											}
											temp.clear();
											Gson gson = new Gson();
											// The anonymous TypeToken subclass keeps the generic
											// ArrayList<UserCloud> type, which Gson needs in order
											// to build UserCloud elements.
											Type clouds = new TypeToken<ArrayList<UserCloud>>() {
											}.getType();
											// Only the "user_clouds" field of the response object
											// is parsed. If that field is missing,
											// JSONObject.getString throws, and the catch below
											// leaves the list as it was.
											temp = gson.fromJson(
													new JSONObject(result)
															.getString("user_clouds"),
													clouds);
											// Gson returns null when the field holds JSON null, so
											// an empty list is substituted before the size checks.
											if (temp == null)
												temp = new ArrayList<UserCloud>();
											// A short page means no more data: 7 items disables
											// load-more. A full page of 10 keeps it enabled, and
											// if nothing follows, the next request returns 0 items
											// and disables it then.
											if (temp.size() < pageSize) {
												mListView1
														.setPullLoadEnable(false);
											} else {
												mListView1
														.setPullLoadEnable(true);
											}

											// On refresh the adapter is notified even when no
											// items came back, so an emptied list is actually
											// redrawn as empty.
											if (isRefresh) {
												list.clear();
												if (temp != null
														&& temp.size() > 0) {
													list.addAll(temp);
													temp.clear();
												}
												adapter1.notifyDataSetChanged();
												mListView1.stopRefresh();
											} else {
												if (temp != null
														&& temp.size() > 0) {
													list.addAll(temp);
													adapter1.notifyDataSetChanged();
													temp.clear();
												}
												mListView1.stopLoadMore();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					}

					@Override
					public void onFailure(int statusCode, String error_msg,
							Throwable t) {
						// The failure path removes the shared progress dialog, just as onFinish
						// does.
						showToast(t.getMessage());
						removeProgressDialog();
					}

					@Override
					public void onFinish() {
						// Both indicators are stopped whichever one started the request, so a
						// refresh and a load-more end the same way.
						removeProgressDialog();
						mListView1.stopRefresh();
						mListView1.stopLoadMore();
					}
				});
	}

	private void initListView2() {
		adapter2 = new YunGouMeItemAdapter(ShoppingYunGouMe.this, list2);
		mListView2 = (PullListView) view2.findViewById(R.id.mListView);
		mListView2.setAdapter(adapter2);
		mListView2.setAbOnListViewListener(new YlOnListViewListener() {

			@Override
			public void onRefresh() {
				getYunGouNew(0, true);
			}

			@Override
			public void onLoadMore() {
				getYunGouNew(list2.size(), false);
			}
		});
	}

	/**
	 * Same flow as getYunGouAll, but the query adds status=2 and the results feed list2, adapter2
	 * and mListView2.
	 */
	public void getYunGouNew(final int skip, final boolean isRefresh) {
		YlRequestParams params = new YlRequestParams();
		String url = IxlazaCst.HOST + "/mall/my_clouds?skip=" + skip
				+ "&limit=" + pageSize + "&status=2";
		HttpUtil.getInstance(this).get(url, params,
				new YlStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						CheckResult.deal(statusCode, content,
								ShoppingYunGouMe.this, new DoResult() {

									@Override
									public void deal(String result) {
										try {
											if (result.equals("")) {
												return;
											}
											temp2.clear();
											Gson gson = new Gson();
											Type clouds = new TypeToken<ArrayList<UserCloud>>() {
											}.getType();
											temp2 = gson.fromJson(
													new JSONObject(result)
															.getString("user_clouds"),
													clouds);
											if (temp2 == null)
												temp2 = new ArrayList<UserCloud>();
											if (temp2.size() < pageSize) {
												mListView2
														.setPullLoadEnable(false);
											} else {
												mListView2
														.setPullLoadEnable(true);
											}
											if (isRefresh) {
												list2.clear();
												if (temp2 != null
														&& temp2.size() > 0) {
													list2.addAll(temp2);
													temp2.clear();
												}
												adapter2.notifyDataSetChanged();
												mListView2.stopRefresh();
											} else {
												if (temp2 != null
														&& temp2.size() > 0) {
													list2.addAll(temp2);
													adapter2.notifyDataSetChanged();
													temp2.clear();
												}
												mListView2.stopLoadMore();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					}

					@Override
					public void onFailure(int statusCode, String error_msg,
							Throwable t) {
						showToast(t.getMessage());
						removeProgressDialog();
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
						mListView2.stopRefresh();
						mListView2.stopLoadMore();
					}
				});
	}

	private void initListView3() {
		adapter3 = new YunGouMeItemAdapter(ShoppingYunGouMe.this, list3);
		mListView3 = (PullListView) view3.findViewById(R.id.mListView);
		mListView3.setAdapter(adapter3);
		mListView3.setAbOnListViewListener(new YlOnListViewListener() {

			@Override
			public void onRefresh() {
				getYunGouClose(0, true);
			}

			@Override
			public void onLoadMore() {
				getYunGouClose(list3.size(), false);
			}
		});
	}

	/**
	 * Same flow as getYunGouAll, but the query adds status=5 and the results feed list3, adapter3
	 * and mListView3.
	 */
	public void getYunGouClose(final int skip, final boolean isRefresh) {
		YlRequestParams params = new YlRequestParams();
		String url = IxlazaCst.HOST + "/mall/my_clouds?skip=" + skip
				+ "&limit=" + pageSize + "&status=5";
		// Writes the full request URL to the debug log under the tag "test".
		Log.d("test", url);
		HttpUtil.getInstance(this).get(url, params,
				new YlStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						CheckResult.deal(statusCode, content,
								ShoppingYunGouMe.this, new DoResult() {

									@Override
									public void deal(String result) {
										try {
											if (result.equals("")) {
												return;
											}
											temp3.clear();
											Gson gson = new Gson();
											Type clouds = new TypeToken<ArrayList<UserCloud>>() {
											}.getType();
											temp3 = gson.fromJson(
													new JSONObject(result)
															.getString("user_clouds"),
													clouds);
											if (temp3 == null)
												temp3 = new ArrayList<UserCloud>();
											if (temp3.size() < pageSize) {
												mListView3
														.setPullLoadEnable(false);
											} else {
												mListView3
														.setPullLoadEnable(true);
											}
											if (isRefresh) {
												list3.clear();
												if (temp3 != null
														&& temp3.size() > 0) {
													list3.addAll(temp3);
													temp3.clear();
												}
												adapter3.notifyDataSetChanged();
												mListView3.stopRefresh();
											} else {
												if (temp3 != null
														&& temp3.size() > 0) {
													list3.addAll(temp3);
													adapter3.notifyDataSetChanged();
													temp3.clear();
												}
												mListView3.stopLoadMore();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					}

					@Override
					public void onFailure(int statusCode, String error_msg,
							Throwable t) {
						showToast(t.getMessage());
						removeProgressDialog();
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
						mListView3.stopRefresh();
						mListView3.stopLoadMore();
					}
				});
	}

	/**
	 * 下单
	 */
	public void makeOrder(Cloud cloud) {
		// Posts the cloud's id as good_id and its add_count as buy_copies, then opens the payment
		// screen with the order the server returns.
		String url = IxlazaCst.HOST + "/mall/user_cloud_create";
		YlRequestParams params = new YlRequestParams();
		params.put("good_id", cloud.id);
		params.put("buy_copies", String.valueOf(cloud.add_count));
		HttpUtil.getInstance(this).post(url, params,
				new YlStringHttpResponseListener() {

					@Override
					public void onStart() {
						showProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						CheckResult.deal(statusCode, content,
								ShoppingYunGouMe.this, new DoResult() {

									@Override
									public void deal(String result) {
										try {
											Gson gson = new Gson();
											Type getOrder = new TypeToken<UserCloud>() {
											}.getType();
											// The response carries two objects: "user_cloud", read
											// with Gson for its extern_order_id, and "order",
											// converted through Json.StringToObj and passed on as
											// a Serializable extra.
											UserCloud order = gson.fromJson(
													new JSONObject(result)
															.getString("user_cloud"),
													getOrder);
											Intent in = new Intent(
													ShoppingYunGouMe.this,
													ActivityOrderPay.class);
											// Kept in the field so that cancelOrder can cancel
											// this same order if the payment screen reports
											// anything other than success.
											extern_order_id = order.extern_order_id;
											in.putExtra("no",
													order.extern_order_id);
											in.putExtra(
													"orderInfo",
													(Serializable) Json
															.StringToObj(
																	new JSONObject(
																			result).getString("order"),
																	Order.class));
											// Request code 8888 is the value onActivityResult
											// checks for before it reads the payment result.
											startActivityForResult(in, 8888);

										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					}

					@Override
					public void onFailure(int statusCode, String error_msg,
							Throwable t) {
						showToast(t.getMessage());
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
					}
				});
	}

	/**
	 * 取消订单
	 */
	public void cancelOrder() {
		// Does nothing until makeOrder has stored an order id. The id is not cleared here, so it
		// always refers to the most recent order.
		if (!TextUtils.isEmpty(extern_order_id)) {
			String url = IxlazaCst.HOST + "/mall/order_cancel";
			YlRequestParams params = new YlRequestParams();
			params.put("extern_order_id", extern_order_id);
			HttpUtil.getInstance(this).post(url, params,
					new YlStringHttpResponseListener() {

						@Override
						public void onStart() {
							showProgressDialog();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							CheckResult.deal(statusCode, content,
									ShoppingYunGouMe.this, new DoResult() {

										@Override
										public void deal(String result) {
											// After a successful cancel, only the first tab is
											// reloaded from offset 0.
											getYunGouAll(0, true);
										}
									});
						}

						@Override
						public void onFailure(int statusCode, String error_msg,
								Throwable t) {
							showToast(t.getMessage());
						}

						@Override
						public void onFinish() {
							removeProgressDialog();
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request 8888 is handled. Any other result code, such as the
		// user backing out of the screen, neither shows a toast nor cancels the order.
		if (requestCode == 8888 && resultCode == Activity.RESULT_OK) {
			String result = data.getExtras().getString("pay_result");
			// 处理返回参数
			if (!result.equals("success")) {
				if (result.equals("cancel")) {
					showToast("支付已取消");
				} else if (result.equals("invalid")) {
					showToast("支付无效");
				} else if (result.equals("fail")) {
					showToast("支付失败");
				}
				cancelOrder();
			} else {
				showToast("支付成功");
				// After payment succeeds, the first tab is reloaded to show the new record.
				getYunGouAll(0, true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tab cases only change the page; the reload then happens in onPageSelected.
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_left:
			btnLeft.setSelected(true);
			btnMiddle.setSelected(false);
			btnRight.setSelected(false);
			viewPager.setCurrentItem(0);
			break;
		case R.id.btn_middle:
			btnLeft.setSelected(false);
			btnMiddle.setSelected(true);
			btnRight.setSelected(false);
			viewPager.setCurrentItem(1);
			break;
		case R.id.btn_right:
			btnLeft.setSelected(false);
			btnMiddle.setSelected(false);
			btnRight.setSelected(true);
			viewPager.setCurrentItem(2);
			break;
		// Opens the personal-center screen, but only when the view's tag holds a User; any other
		// tag is ignored.
		case R.id.tv_user_name:
			if (v.getTag() != null && v.getTag() instanceof User) {
				User user = (User) v.getTag();
				Intent in = new Intent(this, SetPersonCenter.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				in.putExtras(bundle);
				startActivity(in);
			}
			break;
		// 列表项
		case R.id.rl_item:
			// Opens the code screen with the cloud id (stored with putSerializable) and its
			// cloud_num.
			if (v.getTag() != null && v.getTag() instanceof Cloud) {
				Cloud cloud = (Cloud) v.getTag();
				Intent in = new Intent(this, ShoppingYunGouCode.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("id", cloud.id);
				bundle.putInt("cloud_num", cloud.cloud_num);
				in.putExtras(bundle);
				startActivity(in);
			}
			break;
		// 继续抽
		case R.id.btn_action_add:
			// Places a new order for the tagged cloud, which leads into the payment flow handled
			// in onActivityResult.
			if (v.getTag() != null && v.getTag() instanceof Cloud) {
				Cloud cloud = (Cloud) v.getTag();
				makeOrder(cloud);
			}
			break;
		case R.id.btn_action:
			// btn_action serves two kinds of tag: a Cloud opens the get screen, while a plain
			// String id opens the detail screen. A tag holds only one object, so at most one of
			// the two branches runs.
			if (v.getTag() != null && v.getTag() instanceof Cloud) {
				Cloud cloud = (Cloud) v.getTag();
				Intent in = new Intent(this, ShoppingYunGouGet.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", cloud.id);
				bundle.putInt("cloud_num", cloud.cloud_num);
				in.putExtras(bundle);
				startActivity(in);
			}
			if (v.getTag() != null && v.getTag() instanceof String) {
				String id = (String) v.getTag();
				Intent in = new Intent(this, ShoppingYunGouDetail.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				in.putExtras(bundle);
				startActivity(in);
			}
			break;

		default:
			break;
		}

	}

}
