/*
 * Shows two swipeable lists, notices and messages, each on a page of a ViewPager whose tab headers
 * and sliding underline follow the current page. Notices are fetched by page number through a
 * parameter map, while messages are fetched by a cursor taken from the last message's create_time.
 * Both lists refresh on pull-down and load more when scrolled to the bottom. onCreate calls init
 * to find and wire the views, then starts a message refresh once the layout is posted and a notice
 * refresh 800 ms later. The two lists share one footer view and one spinning animator, so each
 * load-more start checks both loading flags.
 */
package com.ixlaza.downloader.ac;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.adapter.NoticeAdapter;
import com.ixlaza.downloader.po.NoticeBean;
import com.ixlaza.downloader.po.UserDetailBean;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.adapter.MyMsgAdapter;
import com.selrivio.po.Message;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 这个用于显示通知
 */
public class NoticeActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	private TextView notice_txt_top;
	private TextView message_txt_top;
	private ImageButton notice_img_back;
	/**
	 * Holds the notice rows; its item list is replaced on refresh, appended on load-more, and
	 * indexed by item clicks.
	 */
	private NoticeAdapter adapterNtc;
	/**
	 * Built over the messages list itself, so edits to messages show once notifyDataSetChanged is
	 * called.
	 */
	private MyMsgAdapter adapterMsg;

	private ViewPager viewPager;
	private MyViewPagerAdapter adapters;
	/**
	 * The two page roots, notice first and message second, matching tab positions 0 and 1.
	 */
	private List<View> views;
	/**
	 * 加载更多时候刷新的图标。
	 */
	private ImageButton loadmore_image;
	/**
	 * 加载更多时候用的底部视图
	 */
	private View commtentsFootterView;
	private SwipeRefreshLayout srl_notice;
	private SwipeRefreshLayout srl_message;
	private ListView lstv_notice;
	private ListView lstv_message;
	private LinearLayout ll_button;
	private View line_notice;
	/**
	 * 列表为空时显示的视图
	 */
	private LinearLayout ll_empty_notice;
	private LinearLayout ll_empty_message;
	/**
	 * 加载更多的这个动画
	 */
	private ObjectAnimator loadMoreRoate;

	/**
	 * Only the most recently fetched page of notices, not the whole displayed list.
	 */
	private List<NoticeBean> noticeBeans;
	private UserDetailBean userDetailBean;

	View view_message;
	View view_notice;
	private List<Message> messages = new ArrayList<Message>();
	/**
	 * Cursor for the next message page; null means the next request carries no last_sort and
	 * starts from the first page.
	 */
	private String messageLastSort;

	/**
	 * One-based notice page last requested; it stays 0 until the first fetch.
	 */
	private int noticePage = 0;

	/**
	 * Set when a load-more starts and cleared when its request ends; both scroll listeners check
	 * both flags.
	 */
	private boolean noticeLoading = false;
	private boolean messageLoading = false;

	/**
	 * totalItemCount minus firstVisibleItem from the last onScroll; it equals the visible count
	 * only when the last row is on screen.
	 */
	private int noticeScorllItemCount = 0;
	private int messageScorllItemCount = 0;

	private int noticeVisibleItemCount = 0;
	private int messageVisibleItemCount = 0;
	/**
	 * 是否允许上拉加载更多
	 */
	private boolean noticeAllowLoadMore=true;
	/**
	 * 是否允许上拉加载更多
	 */
	private boolean messageAllowLoadMore=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_notice);
		init();

		notice_img_back.setOnClickListener(this);
		// Message pull-down uses this listener, while the notice list uses the activity's own
		// onRefresh.
		srl_message.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getMessageData(false, true);
			}
		});
		srl_notice.setOnRefreshListener(this);

		lstv_message.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Bottom check example: 20 rows, first visible 12, 8 visible gives 20 - 12 = 8,
				// equal to 8, so the last row is showing and scrolling has stopped.
				if (scrollState == SCROLL_STATE_IDLE
						&& messageScorllItemCount == messageVisibleItemCount
						&& !messageLoading && !noticeLoading && messageAllowLoadMore) {
					messageLoading = true;
					// Created once and shared by both lists: 3600 degrees, ten full turns, per
					// 1000 ms cycle, repeating until cancelled.
					if (loadMoreRoate == null) {
						loadMoreRoate = ObjectAnimator.ofFloat(loadmore_image,
								"rotation", new float[] { 3600 });
						loadMoreRoate.setStartDelay(100);
						loadMoreRoate.setDuration(1000);
						loadMoreRoate.setInterpolator(new AccelerateDecelerateInterpolator());
						loadMoreRoate.setRepeatCount(ValueAnimator.INFINITE);
					}
					// The footer is attached only while a load-more request runs; each response or
					// failure path removes it again.
					lstv_message.addFooterView(commtentsFootterView);

					// Selecting past the last item scrolls the newly added footer into view.
					lstv_message.setSelection(adapterMsg.getCount() + 1);
					loadMoreRoate.start();
					getMessageData(true, false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				messageScorllItemCount = totalItemCount - firstVisibleItem;
				messageVisibleItemCount = visibleItemCount;

			}
		});
		messageAllowLoadMore = true;
		lstv_notice.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE
						&& noticeScorllItemCount == noticeVisibleItemCount
						&& !noticeLoading && !messageLoading && noticeAllowLoadMore) {
					noticeLoading = true;
					if (loadMoreRoate == null) {
						loadMoreRoate = ObjectAnimator.ofFloat(loadmore_image,
								"rotation", new float[] { 3600 });
						loadMoreRoate.setStartDelay(100);
						loadMoreRoate.setDuration(1000);
						loadMoreRoate.setInterpolator(new AccelerateDecelerateInterpolator());
						loadMoreRoate.setRepeatCount(ValueAnimator.INFINITE);
					}
					lstv_notice.addFooterView(commtentsFootterView);

					lstv_notice.setSelection(adapterNtc.getCount() + 1);
					loadMoreRoate.start();
					getNoticeData(true, false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				noticeScorllItemCount = totalItemCount - firstVisibleItem;
				noticeVisibleItemCount = visibleItemCount;
			}
		});
		lstv_notice.setOnItemClickListener(this);
		notice_txt_top.setOnClickListener(this);
		message_txt_top.setOnClickListener(this);

		// Posting waits until the view is attached so the spinner can show; the spinner is the
		// notice page's, while the request started here is the message refresh.
		srl_notice.post(new Runnable() {
			@Override
			public void run() {
				srl_notice.setRefreshing(true);
				getMessageData(false, true);
			}
		});
		// The notice refresh follows 800 ms later on the main thread; its response is what stops
		// the notice spinner set above.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onRefresh();
			}
		}, 800);

	}

	private void init() {
		notice_txt_top = (TextView) findViewById(R.id.txt_notice_top);
		message_txt_top = (TextView) findViewById(R.id.txt_message_top);
		notice_img_back = (ImageButton) findViewById(R.id.imgbtn_notice_back);
		viewPager = (ViewPager) findViewById(R.id.viewPager_notice);
		ll_button = (LinearLayout) findViewById(R.id.ll_button);
		line_notice = findViewById(R.id.line_notice);
		// Both pages inflate the same layout, so identical ids are looked up inside each inflated
		// view, not through the activity.
		view_notice = LayoutInflater.from(this).inflate(
				R.layout.view_pull_list_view, null);
		view_message = LayoutInflater.from(this).inflate(
				R.layout.view_pull_list_view, null);

		srl_notice = (SwipeRefreshLayout) view_notice
				.findViewById(R.id.swipeRefreshLayout_notice);
		srl_message = (SwipeRefreshLayout) view_message
				.findViewById(R.id.swipeRefreshLayout_notice);

		lstv_notice = (ListView) view_notice
				.findViewById(R.id.listview_notice);
		lstv_message = (ListView) view_message
				.findViewById(R.id.listview_notice);
		/**
		 * 是通知的空视图
		 */
		ll_empty_notice = (LinearLayout) view_notice
				.findViewById(R.id.favor_empty_view);
		ll_empty_message = (LinearLayout) view_message
				.findViewById(R.id.favor_empty_view);
		views = new ArrayList<View>();
		views.add(view_notice);
		views.add(view_message);

		// A single footer instance serves both lists, which is why only one list may show it at a
		// time.
		commtentsFootterView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.item_footter_lode_more, null);
		/**
		 * 加载更多的这个图标。
		 */
		loadmore_image = (ImageButton) commtentsFootterView
				.findViewById(R.id.footter_loadmore_image);
		adapterNtc = new NoticeAdapter(this);
		adapterMsg = new MyMsgAdapter(this, messages, R.layout.item_msg, MyMsgAdapter.TYPE_MESSAGE, null);
		// On older platforms a footer added after setAdapter is not shown unless the list already
		// had one when the adapter was set, which wraps the adapter; adding then removing keeps
		// later adds working.
		lstv_message.addFooterView(commtentsFootterView);
		lstv_notice.addFooterView(commtentsFootterView);
		lstv_notice.setAdapter(adapterNtc);
		lstv_message.setAdapter(adapterMsg);
		/**
		 * 在 setAdapter 之前先添加底部视图，随后移除，加载更多时再添加。
		 */
		lstv_message.removeFooterView(commtentsFootterView);
		lstv_notice.removeFooterView(commtentsFootterView);
		lstv_notice.setVerticalScrollBarEnabled(false);
		lstv_message.setVerticalScrollBarEnabled(false);
		srl_notice.setColorSchemeResources(android.R.color.holo_blue_bright);
		srl_message.setColorSchemeResources(android.R.color.holo_blue_bright);

		adapters = new MyViewPagerAdapter(views);
		viewPager.setAdapter(adapters);
		// Keeps the tab selection and underline position in step with the visible page.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					notice_txt_top.setSelected(true);
					message_txt_top.setSelected(false);
					ViewHelper.setTranslationX(line_notice, 0);
					break;
				case 1:
					notice_txt_top.setSelected(false);
					message_txt_top.setSelected(true);
					ViewHelper
							.setTranslationX(
									line_notice,
									(ll_button.getWidth() - line_notice
											.getWidth() * 2)
											/ 2 + line_notice.getWidth());
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// While dragging from page 0 the underline moves in proportion; an offset of 0.5
				// with the 300 px distance above gives 150 px.
				if (position == 0 && positionOffset != 1) {
					ViewHelper
							.setTranslationX(
									line_notice,
									positionOffset
											* ((ll_button.getWidth() - line_notice
													.getWidth() * 2)
													/ 2 + line_notice
													.getWidth()));
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The intent must carry a "userdetail" extra; its id is sent with notice requests and
		// appended to opened notice URLs.
		userDetailBean = (UserDetailBean) getIntent().getExtras().get(
				"userdetail");
		IxlazaAPP.userDetailBean.setMsg_status(0);//代表这个没有未读消息了
		/**
		 * 设置消息标签的字体。
		 */
		setFontType(message_txt_top);
	}

	/**
	 * 加载通知信息
	 * 
	 * @param loadMore
	 *            是否加载更多
	 * @param reFresh
	 *            是否刷新
	 */
	private void getNoticeData(boolean loadMore, final boolean reFresh) {
		// The page number moves before the request is made; failure paths undo a load-more step or
		// reset to page 1.
		if (loadMore) {
			noticePage++;

		} else {
			// 首页，更新的时候会把页数重置为1
			noticePage = 1;
		}
		Map<String, String> map = new HashMap<String, String>();
		if (userDetailBean == null) {
			showToast("获取用户信息失败");
			return;
		}
		map.put("id", userDetailBean.getId());
		map.put("page", "" + noticePage);
		map.put("limit", "" + IxlazaCst.LIMIT_SIZE);
		// GET to the notice endpoint with user id, page and page size as parameters.
		HttpUtil.newIntance().get(this, IxlazaCst.GetData.NOTICE, map,
				new RJsonReqHandler(map) {
					@Override
					public void ReqYes(Object object, String JsonStr) {
						ImbarJsonResp resp = Json.StringToObj(JsonStr,
								ImbarJsonResp.class);
						// An unparseable response undoes a load-more step; a refresh simply keeps
						// the old list.
						if (resp == null) {
							if (loadMore) {
								stopNoticeLoadMore();
							}
							return;
						}
						// errno 200 is the only status treated as success; any other status undoes
						// a load-more step.
						if (resp.getErrno() == 200) {
							noticeBeans = Json.StringToList(resp.getData(),
									NoticeBean.class);
							if (noticeBeans == null) {
								noticeBeans = new ArrayList<NoticeBean>();
							}
							
							// A refresh replaces the whole list after a 1000 ms delay, while a
							// load-more appends immediately.
							if (reFresh) {
								final List<NoticeBean> list = noticeBeans;
								lstv_notice.postDelayed(new Runnable() {
									@Override
									public void run() {
										/**
										 * 返回数据满一页时允许加载更多，否则不允许
										 */
										if (!list.isEmpty()
												&& list.size() >= IxlazaCst.LIMIT_SIZE) {
											noticeAllowLoadMore = true;
											ll_empty_notice
													.setVisibility(View.GONE);
										} else {
											noticeAllowLoadMore = false;
											if (list.isEmpty()) {
												ll_empty_notice
														.setVisibility(View.VISIBLE);
											} else {
												ll_empty_notice
														.setVisibility(View.GONE);
											}
										}
										srl_notice.setRefreshing(false);
										adapterNtc.getItems().clear();
										adapterNtc.getItems().addAll(list);
										adapterNtc.notifyDataSetChanged();
										// Jumps back to the top after the list is replaced.
										if (adapterNtc.getCount() > 1) {
											lstv_notice.setSelection(0);
										}
									}
								}, 1000);
							} else {
								// A full page leaves noticeAllowLoadMore unchanged; only a short
								// page turns it off.
								if (!noticeBeans.isEmpty()
										&& noticeBeans.size() >= IxlazaCst.LIMIT_SIZE) {

								} else {
									noticeAllowLoadMore = false;
									showToast("没有更多数据了");
								}

								noticeLoading = false;
								adapterNtc.getItems().addAll(noticeBeans);
								adapterNtc.notifyDataSetChanged();
								loadMoreRoate.cancel();// 停止加载动画
								srl_notice.setRefreshing(false);
								lstv_notice
										.removeFooterView(commtentsFootterView);
							}
						} else if (loadMore) {
							stopNoticeLoadMore();
						}
						// Runs for every parsed response, so on refresh the spinner stops at once
						// even though the list is swapped one second later.
						srl_notice.setRefreshing(false);
					}

					@Override
					public void ReqNo(Object obj, SPException exception) {
						// A failed load-more reverts the page step; a failed refresh resets to
						// page 1 after the same 1000 ms delay used on success.
						if (loadMore) {
							noticeLoading = false;
							loadMoreRoate.cancel();// 停止加载动画
							lstv_notice
									.removeFooterView(commtentsFootterView);
							noticePage--;
						} else if (reFresh) {
							lstv_notice.postDelayed(new Runnable() {
								@Override
								public void run() {
									srl_notice.setRefreshing(false);
									noticePage = 1;
								}
							}, 1000);
						}

					}
				});
	}

	/**
	 * 获取消息列表
	 * 
	 * @param loadMore
	 *            是否加载更多
	 * @param reFresh
	 *            是否刷新
	 */
	private void getMessageData(boolean loadMore, final boolean reFresh) {
		// The handler gets an empty map because every query value is carried in the URL itself.
		params = new HashMap<String, String>();
		String url = IxlazaCst.HOST + "/message/list?limit=" + IxlazaCst.LIMIT_SIZE;
		url += "&is_official=false";
		// The next page is keyed by the create_time of the last fetched message, kept or not. A
		// refresh, or nothing fetched yet, requests the first page with no last_sort.
		if (loadMore && messageLastSort != null) {
			url += ("&last_sort=" + URLEncoder.encode(messageLastSort));
		}
		HttpUtil.newIntance().get(this, url, new RJsonReqHandler(params) {

			@Override
			public void ReqYes(Object object, String JsonStr) {
				// Load-more UI is stopped as soon as any response arrives, before its contents are
				// checked.
				if (loadMore) {
					messageLoading = false;
					loadMoreRoate.cancel();// 停止加载动画
					lstv_message.removeFooterView(commtentsFootterView);
				}
				// CheckResult.deal receives the raw response and this callback, and parsing
				// happens inside the callback on the string it is given.
				CheckResult.deal(JsonStr, NoticeActivity.this,
						new DoResult() {
							@Override
							public void deal(String JsonStr) {
								try {
									Gson gson = new Gson();
									Type type = new TypeToken<Message>() {
									}.getType();
									JSONObject obj = new JSONObject(JsonStr);
									JSONArray msgs = obj
											.getJSONArray("messages");
									// A refresh clears both the list and the cursor before the new
									// page is added.
									if (reFresh) {
										messages.clear();
										messageLastSort = null;
										srl_message.setRefreshing(false);
									} else {
										messageLoading = false;
										loadMoreRoate.cancel();// 停止加载动画
										srl_message.setRefreshing(false);
										lstv_message
												.removeFooterView(commtentsFootterView);
									}
									
									//如果返回的消息不够一页，则上拉加载的条件会自动跳过请求
									if (msgs.length()<IxlazaCst.LIMIT_SIZE) {
										messageAllowLoadMore=false;
									}else {
										messageAllowLoadMore=true;
									}
									
									for (int i = 0; i < msgs.length(); i++) {
										Message m = gson.fromJson(
												msgs.getString(i), type);
										// The cursor advances for every message, including those
										// not added to the list.
										messageLastSort = m.create_time;
										// Only messages with context and a subtype that
										// MyMsgAdapter supports are shown; others are logged and
										// skipped.
										if (m.context != null
												&& MyMsgAdapter
														.containType(m.subtype)) {
											messages.add(m);
										} else {
											Log.e("message", "not contain this subtype " + m.subtype);
										}
									}
									adapterMsg.notifyDataSetChanged();
									// The empty view is updated only on refresh; load-more leaves
									// it as it was.
									if (reFresh) {
										if (!messages.isEmpty()
												&& messages.size()!=0) {
											ll_empty_message
													.setVisibility(View.GONE);
										} else {
											ll_empty_message
													.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
			}

			@Override
			public void ReqNo(Object obj, SPException exception) {
				// The cursor is left unchanged on failure, so the next bottom scroll retries the
				// same page.
				if (loadMore) {
					messageLoading = false;
					loadMoreRoate.cancel();// 停止加载动画
					lstv_message.removeFooterView(commtentsFootterView);
				} else if (reFresh) {
					lstv_message.postDelayed(new Runnable() {
						@Override
						public void run() {
							srl_message.setRefreshing(false);
						}
					}, 1000);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_notice_back:
			finish();
			break;
		// Tapping a tab header switches the page; onPageSelected then sets the same selection and
		// moves the underline.
		case R.id.txt_notice_top:
			notice_txt_top.setSelected(true);
			message_txt_top.setSelected(false);
			viewPager.setCurrentItem(0);
			break;
		case R.id.txt_message_top:
			notice_txt_top.setSelected(false);
			message_txt_top.setSelected(true);
			viewPager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * Serves both the notice pull-down and the delayed first load in onCreate.
	 */
	@Override
	public void onRefresh() {
		getNoticeData(false, true);
	}

	/**
	 * Undoes one load-more step, for example a failed request for page 3 returns noticePage to 2,
	 * so the next scroll asks for page 3 again.
	 */
	private void stopNoticeLoadMore() {
		noticeLoading = false;
		loadMoreRoate.cancel();// 停止加载动画
		lstv_notice.removeFooterView(commtentsFootterView);
		noticePage--;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 使用列表中显示的全部数据，而不只是最后一次加载的那一页
		if (position >= adapterNtc.getItems().size()) {
			return;
		}
		NoticeBean bean = (NoticeBean) adapterNtc.getItems().get(position);
		// A notice with no URL cannot be opened, so only a toast is shown.
		if (bean.getUrl() == null) {
			showToast("获取内容失败");
		} else {
			Intent intent = new Intent(NoticeActivity.this,
					WebViewActivty.class);
			// Opens the notice in the web view with the user id appended as a user_id query
			// parameter.
			intent.putExtra("TAG_URL", IxlazaCst.WEB_URL
					+ bean.getUrl() + "&user_id="
					+ userDetailBean.getId());
			intent.putExtra("title_value", "通知");
			startActivity(intent);
		}
	}

	/**
	 * ViewPager 的适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		/**
		 * A fixed list of pre-inflated pages; the same view objects are reused and never
		 * re-inflated.
		 */
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view from the container leaves the object in the list for the next
			// instantiateItem.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			// The page view itself is the key, which isViewFromObject matches by identity.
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

}
