/*
 * Builds a scrolling shop home screen: a ListView whose header view holds an auto-advancing banner
 * pager, a timed activity with a live countdown, two topic slots and four groups of three product
 * tiles, while the list body shows recommended goods fetched ten at a time. onRefresh issues two
 * HTTP GETs from the main thread: the mall page request fills the header, and the first goods page
 * replaces the list rows. Further pages are fetched through the item1More task when an idle scroll
 * lands at the bottom, with goods staged in mTempGoods before being appended. Two Handlers run
 * self-repeating loops, one advancing the banner every six seconds and one updating the countdown
 * every second, and onDestroy stops both.
 */
package com.ixlaza.downloader.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.ac.ProductReviews;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.selrivio.activity.ShoppingCartActivity;
import com.selrivio.activity.ShoppingProductCatogoryActivity;
import com.selrivio.activity.ShoppingYunGouDetail;
import com.selrivio.adapter.ShoppingMallAdapter;
import com.selrivio.global.Si;
import com.selrivio.model.Banner;
import com.selrivio.model.Cloud;
import com.selrivio.model.Goods;
import com.selrivio.model.NavigationDetails;
import com.selrivio.model.ShoppingMallItem;
import com.selrivio.model.topic.AdObject;
import com.selrivio.model.topic.Recommend;
import com.selrivio.model.topic.Topic;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;
import com.selrivio.view.SecStatesBarText2;
import com.selrivio.view.SquareChildViewPager;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingMallFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	private RelativeLayout vRecentActivity;
	private ListView mPullListView = null;
	private ShoppingMallAdapter mSimpleAdapter = null;
	/**
	 * The adapter is built with this list, so every change here is followed by
	 * notifyDataSetChanged on mSimpleAdapter for the ListView to show it.
	 */
	private List<ShoppingMallItem> mShoppingItemList = new ArrayList<ShoppingMallItem>();
	/**
	 * Staging buffer: doGuessLike clears and fills it from a response, then a TaskListener update
	 * appends its contents to mShoppingItemList and clears it again.
	 */
	private List<ShoppingMallItem> mTempGoods = new ArrayList<ShoppingMallItem>();
	/**
	 * Banners parsed from ad_recommends; the pager maps its page index onto this list and
	 * onClickBanner reads the entry at viewImgIndex.
	 */
	private List<Recommend> mBannerGoods = new ArrayList<Recommend>();
	private List<NavigationDetails> mNavigation = new ArrayList<NavigationDetails>();
	/**
	 * Index into mBannerGoods of the banner on screen, written by onPageSelected and reset by
	 * loadImg when it falls outside the new banner count.
	 */
	private int viewImgIndex = 0;
	/**
	 * Upper bound on distinct banners the pager cycles through; onPageSelected takes the page
	 * modulo min(bannerCount, Max), in step with the four indicator points and the four-entry
	 * infos array.
	 */
	private int Max = 4;
	private List<Topic> mTopicRecommend = new ArrayList<Topic>();
	/**
	 * Page size sent as the limit parameter; a response shorter than this marks the last page by
	 * clearing allowLoadMore.
	 */
	private int pageSize1 = 10;
	private String mRecommendGroupId = "";
	private SwipeRefreshLayout swipeRefreshLayout;
	private boolean isFirstLoad = false;
	/**
	 * Load-more latch: a first idle-at-bottom event sets it, a second one with no onScroll call in
	 * between starts the load, and any onScroll clears it.
	 */
	private boolean canLoadMore = false;
	/**
	 * Number of adapter positions from the first visible one to the end; when it equals
	 * visibleItemCount the final row is on screen.
	 */
	private int scorllItemCount = 0;
	private int visibleItemCount = 0;
	/**
	 * False once a page came back shorter than pageSize1, so a further bottom reach shows a
	 * no-more toast instead of sending a request.
	 */
	private boolean allowLoadMore = true;
	/**
	 * True while a load-more request is in flight; reset in doGuessLike's finally block and in the
	 * failure callback, and it keeps a second load from starting meanwhile.
	 */
	private boolean loading = false;
	private View commtentsFootterView;
	private ImageButton loadmore_image;
	/**
	 * Spins the footer's image ten full turns per two-second cycle and repeats until one of the
	 * cancel calls that follow a response.
	 */
	private ObjectAnimator loadMoreRoate;
	private Handler handler2 = new Handler();
	private String MARK_MONEY = "";
	private LayoutInflater inflater;
	private TaskQueue mTaskQueue;
	private TaskItem item1Refresh, item1More;
	private TextView mCountDownTag, mCountDownHours, mCountDownMinutes,
			mCountDownSecond;
	private TextView mCountDownWords;
	private TextView sign_message;
	private ImageView meBtn;
	/**
	 * Activity start and end instants; the mall response updates both in place with setTime and
	 * the countdown handler reads them on every tick.
	 */
	Date start = new Date();
	Date end = new Date();
	/**
	 * Milliseconds between automatic banner advances.
	 */
	private static int DURATION = 6000;
	/**
	 * Pads countdown parts to two digits, so 5 minutes shows as 05.
	 */
	private DecimalFormat twoDigitFormat = new DecimalFormat("00");
	/**
	 * Always prints two decimals, so a price of 12.5 shows as 12.50 after the MARK_MONEY prefix.
	 */
	private DecimalFormat priceFormat = new DecimalFormat("0.00");
	private SimpleDraweeView mRecentImage;
	/**
	 * Goods opened by tapping the activity image; it stays an empty Goods until a mall response
	 * with an activity section replaces it.
	 */
	private Goods mGoods = new Goods();
	Gson gson = new Gson();
	/**
	 * Gson type tokens reused when parsing nested JSON strings into model objects.
	 */
	Type cloud = new TypeToken<Cloud>() {
	}.getType();
	Type recommend = new TypeToken<Recommend>() {
	}.getType();
	Type good = new TypeToken<Goods>() {
	}.getType();
	private SimpleDraweeView[] mImgRecommend;
	private TextView[] mTextViewRecommend;
	private RelativeLayout[] mRecommmendItem;
	private TextView mRecommendMore;
	private TextView[] mTextViewTopicReadTimes;
	private LinearLayout llMan1, llMan2, llMan3, llWoMan1, llWoMan2, llWoMan3,
			llCondom1, llCondom2, llCondom3, llOther1, llOther2, llOther3;
	private TextView tvMan1Title, tvMan1Price, tvMan2Title, tvMan2Price,
			tvMan3Title, tvMan3Price;
	private TextView tvWoMan1Title, tvWoMan1Price, tvWoMan2Title,
			tvWoMan2Price, tvWoMan3Title, tvWoMan3Price;
	private TextView tvCondom1Title, tvCondom1Price, tvCondom2Title,
			tvCondom2Price, tvCondom3Title, tvCondom3Price;
	private TextView tvOther1Title, tvOther1Price, tvOther2Title,
			tvOther2Price, tvOther3Title, tvOther3Price;
	private SimpleDraweeView sdvMan1, sdvMan2, sdvMan3, sdvWoMan1, sdvWoMan2,
			sdvWoMan3, sdvCondom1, sdvCondom2, sdvCondom3, sdvOther1,
			sdvOther2, sdvOther3;
	/**
	 * Root view kept across onCreateView calls so the list, header and running loops survive the
	 * fragment's view being recreated; searchTop is the header placed above the list rows.
	 */
	private View mView,searchTop;
	IxlazaAPP app;
	float scale;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call builds the view, starts the banner loop and triggers the first load;
		// later calls reuse mView as it is.
		if (mView == null) {
			mView = inflater.inflate(R.layout.activity_shopping_mall_view_pager,
					container, false);
			mPullListView = (ListView) mView.findViewById(R.id.mListView);

			swipeRefreshLayout = (SwipeRefreshLayout) mView
					.findViewById(R.id.swipeRefreshLayout_mall);
			swipeRefreshLayout.setOnRefreshListener(this);
			swipeRefreshLayout
					.setColorSchemeResources(android.R.color.holo_blue_bright);
			meBtn = (ImageView) mView.findViewById(R.id.me_btn);
			sign_message = (TextView) mView.findViewById(R.id.sign_message);
			searchTop = LayoutInflater.from(getActivity()).inflate(R.layout.view_shopping_mall_search, null);
			app = (IxlazaAPP) getActivity().getApplication();
			if (Si.si().sDpi > 0) {
				scale = Si.si().sDpi / 160F;
			} else {
				scale = Si.si().sDensity;
			}
			mTaskQueue = TaskQueue.getInstance();
			MARK_MONEY = getString(R.string.mark_money);
			initListView();
			meBtnClick();
			// Starts the banner loop; handlers re-posts autoSwitch after each step, so this single
			// post keeps it running until onDestroy.
			handlers.postDelayed(autoSwitch, DURATION);
			commtentsFootterView = inflater.inflate(
					R.layout.item_footter_lode_more, null);
			loadmore_image = (ImageButton) commtentsFootterView
					.findViewById(R.id.footter_loadmore_image);
			// A rotation target of 3600 degrees is ten turns per animation cycle.
			loadMoreRoate = ObjectAnimator.ofFloat(loadmore_image, "rotation",
					3600f);
			loadMoreRoate.setStartDelay(100);
			loadMoreRoate.setDuration(2000);
			loadMoreRoate.setInterpolator(new AccelerateDecelerateInterpolator());
			loadMoreRoate.setRepeatCount(ObjectAnimator.INFINITE);
			// Posted to the view's message queue so the refresh indicator is switched on once the
			// view is attached rather than during inflation.
			swipeRefreshLayout.post(new Runnable() {

				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(true);
				}
			});

			// The first load runs 800 ms after the view is built, while the spinner set above is
			// already showing; the response callbacks hide it again.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					onRefresh();
				}
			}, 800);

		}
		((MainActivity1) getActivity()).smSwitchListener(meBtn);
		// A reused mView may still be attached to the container from the previous call; Android
		// throws when a view that has a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// INVISIBLE rather than GONE keeps the message's space in the layout when the flag is off.
		if (IxlazaCst.firstSigin) {
			sign_message.setVisibility(View.VISIBLE);
		} else {
			sign_message.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns true only when the last or second-to-last adapter position is visible and that row's
	 * bottom does not pass the list's bottom. Example: with 20 rows, last visible position 18
	 * meets the threshold of 18; if the first visible position is 12, childIndex is 6, clamped to
	 * childCount minus one, and that child's bottom is compared. Any other case, including a
	 * missing child, returns false.
	 */
	private boolean isLastItemVisible() {
		final int count = mSimpleAdapter.getCount();

		final int lastVisiblePosition = mPullListView.getLastVisiblePosition();
		if (lastVisiblePosition >= count - 1 - 1) {
			final int childIndex = lastVisiblePosition
					- mPullListView.getFirstVisiblePosition();
			final int childCount = Math.min(childIndex,
					mPullListView.getChildCount() - 1);
			final View lastVisibleChild = mPullListView.getChildAt(childCount);
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= mPullListView
						.getBottom();
			}
		}

		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Removes both self-reposting loops; without this they keep rescheduling themselves and
		// keep touching the fragment's views after it is gone.
		handlers.removeCallbacks(autoSwitch);
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private ViewPagerBanner mViewPagerBanner;

	/**
	 * Needs searchTop and mView to exist; it wires every header view, installs the adapter and
	 * scroll listener, and creates the two TaskItems used for paging.
	 */
	private void initListView() {
		// The four category icons are handled in onClick, which opens the category screen for
		// navigation groups 0 to 3.
		searchTop.findViewById(R.id.iv_man).setOnClickListener(this);
		searchTop.findViewById(R.id.iv_woman).setOnClickListener(this);
		searchTop.findViewById(R.id.iv_condom).setOnClickListener(this);
		searchTop.findViewById(R.id.iv_other).setOnClickListener(this);

		// 第一套
		llMan1 = (LinearLayout) searchTop.findViewById(R.id.ll_man_1);
		// Each product tile's click is handled in onClick using the Goods stored in its tag, which
		// getCatogoryAndDetail sets only when the group has enough goods.
		llMan1.setOnClickListener(this);
		tvMan1Title = (TextView) searchTop.findViewById(R.id.tv_man_1_title);
		tvMan1Price = (TextView) searchTop.findViewById(R.id.tv_man_1_price);
		sdvMan1 = (SimpleDraweeView) searchTop
				.findViewById(R.id.sdv_man_1);
		llMan2 = (LinearLayout) searchTop.findViewById(R.id.ll_man_2);
		llMan2.setOnClickListener(this);
		tvMan2Title = (TextView) searchTop
				.findViewById(R.id.tv_man_2_title);
		tvMan2Price = (TextView) searchTop.findViewById(R.id.tv_man_2_price);
		sdvMan2 = (SimpleDraweeView) searchTop
				.findViewById(R.id.sdv_man_2);
		llMan3 = (LinearLayout) searchTop.findViewById(R.id.ll_man_3);
		llMan3.setOnClickListener(this);
		tvMan3Title = (TextView) searchTop.findViewById(R.id.tv_man_3_title);
		tvMan3Price = (TextView) searchTop.findViewById(R.id.tv_man_3_price);
		sdvMan3 = (SimpleDraweeView) searchTop
				.findViewById(R.id.sdv_man_3);

		// 第二套
		llWoMan1 = (LinearLayout) searchTop.findViewById(R.id.ll_woman_1);
		llWoMan1.setOnClickListener(this);
		tvWoMan1Title = (TextView) searchTop
				.findViewById(R.id.tv_woman_1_title);
		tvWoMan1Price = (TextView) searchTop
				.findViewById(R.id.tv_woman_1_price);
		sdvWoMan1 = (SimpleDraweeView) searchTop
				.findViewById(R.id.sdv_woman_1);
		llWoMan2 = (LinearLayout) searchTop.findViewById(R.id.ll_woman_2);
		llWoMan2.setOnClickListener(this);
		tvWoMan2Title = (TextView) searchTop
				.findViewById(R.id.tv_woman_2_title);
		tvWoMan2Price = (TextView) searchTop
				.findViewById(R.id.tv_woman_2_price);
		sdvWoMan2 = (SimpleDraweeView) searchTop
				.findViewById(R.id.sdv_woman_2);
		llWoMan3 = (LinearLayout) searchTop.findViewById(R.id.ll_woman_3);
		llWoMan3.setOnClickListener(this);
		tvWoMan3Title = (TextView) searchTop
				.findViewById(R.id.tv_woman_3_title);
		tvWoMan3Price = (TextView) searchTop
				.findViewById(R.id.tv_woman_3_price);
		sdvWoMan3 = (SimpleDraweeView) searchTop
				.findViewById(R.id.sdv_woman_3);

		// 第三套
		llCondom1 = (LinearLayout) searchTop.findViewById(R.id.ll_condom_1);
		llCondom1.setOnClickListener(this);
		tvCondom1Title = (TextView) searchTop
				.findViewById(R.id.tv_condom_1_title);
		tvCondom1Price = (TextView) searchTop
				.findViewById(R.id.tv_condom_1_price);
		sdvCondom1 = (SimpleDraweeView) searchTop
				.findViewById(R.id.sdv_condom_1);
		llCondom2 = (LinearLayout) searchTop.findViewById(R.id.ll_condom_2);
		llCondom2.setOnClickListener(this);
		tvCondom2Title = (TextView) searchTop
				.findViewById(R.id.tv_condom_2_title);
		tvCondom2Price = (TextView) searchTop
				.findViewById(R.id.tv_condom_2_price);
		sdvCondom2 = (SimpleDraweeView) searchTop
				.findViewById(R.id.sdv_condom_2);
		llCondom3 = (LinearLayout) searchTop.findViewById(R.id.ll_condom_3);
		llCondom3.setOnClickListener(this);
		tvCondom3Title = (TextView) searchTop
				.findViewById(R.id.tv_condom_3_title);
		tvCondom3Price = (TextView) searchTop
				.findViewById(R.id.tv_condom_3_price);
		sdvCondom3 = (SimpleDraweeView) searchTop
				.findViewById(R.id.sdv_condom_3);

		// 第四套
		llOther1 = (LinearLayout) searchTop.findViewById(R.id.ll_other_1);
		llOther1.setOnClickListener(this);
		tvOther1Title = (TextView) searchTop
				.findViewById(R.id.tv_other_1_title);
		tvOther1Price = (TextView) searchTop
				.findViewById(R.id.tv_other_1_price);
		sdvOther1 = (SimpleDraweeView) searchTop
				.findViewById(R.id.sdv_other_1);
		llOther2 = (LinearLayout) searchTop.findViewById(R.id.ll_other_2);
		llOther2.setOnClickListener(this);
		tvOther2Title = (TextView) searchTop
				.findViewById(R.id.tv_other_2_title);
		tvOther2Price = (TextView) searchTop
				.findViewById(R.id.tv_other_2_price);
		sdvOther2 = (SimpleDraweeView) searchTop
				.findViewById(R.id.sdv_other_2);
		llOther3 = (LinearLayout) searchTop.findViewById(R.id.ll_other_3);
		llOther3.setOnClickListener(this);
		tvOther3Title = (TextView) searchTop
				.findViewById(R.id.tv_other_3_title);
		tvOther3Price = (TextView) searchTop
				.findViewById(R.id.tv_other_3_price);
		sdvOther3 = (SimpleDraweeView) searchTop
				.findViewById(R.id.sdv_other_3);

		// The cart button lives in the fragment's root, not in the list header.
		mView.findViewById(R.id.imgbtn_rl_shopcart).setOnClickListener(this);

		// The same pager that ViewPagerBanner looks up again in loadImg; both places pass it to
		// addIgnoredView on MainActivity1.
		SquareChildViewPager pager = (SquareChildViewPager) searchTop.findViewById(R.id.viewPager);
		((MainActivity1)getActivity()).sm.addIgnoredView(pager);
		// 截取点击事件
		pager
				.setOnSingleTouchListener(new SquareChildViewPager.OnSingleTouchListener() {
					// A single tap on the pager opens the banner at viewImgIndex; any exception
					// from that is printed and dropped.
					@Override
					public void onSingleTouch() {
							try {
								onClickBanner();
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
				});
		// While a finger drags across the pager, swipe-to-refresh is disabled so the horizontal
		// move is not taken as a pull; it comes back on release or cancel. Returning false leaves
		// the event to the pager itself.
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					swipeRefreshLayout.setEnabled(true);
					break;
				case MotionEvent.ACTION_MOVE:
					swipeRefreshLayout.setEnabled(false);
					break;
				}
				return false;
			}
		});
		// Created once; a later initListView call keeps the existing instance.
		if (mViewPagerBanner == null) {
			mViewPagerBanner = new ViewPagerBanner();
		}
		vRecentActivity = (RelativeLayout) searchTop.findViewById(R.id.rl_recent_activity);

		mCountDownTag = (TextView) searchTop.findViewById(R.id.count_down_tag);
		mCountDownHours = (TextView) searchTop.findViewById(R.id.count_down_hour);
		mCountDownMinutes = (TextView) searchTop.findViewById(R.id.count_down_minutes);
		mCountDownSecond = (TextView) searchTop.findViewById(R.id.count_down_second);
		mCountDownWords = (TextView) searchTop.findViewById(R.id.count_down_words);

		mRecentImage = (SimpleDraweeView) searchTop.findViewById(R.id.recent_activity_img);
		// Before a mall response with an activity arrives, this opens ProductReviews with the
		// empty Goods set at field initialisation.
		mRecentImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						ProductReviews.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("goods", mGoods);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Two topic slots; the topic loop in getCatogoryAndDetail stops at
		// mTextViewRecommend.length, so extra topics in the response are ignored.
		mImgRecommend = new SimpleDraweeView[2];
		mTextViewRecommend = new TextView[2];
		mRecommmendItem = new RelativeLayout[2];
		mTextViewTopicReadTimes = new TextView[2];


		mImgRecommend[0] = (SimpleDraweeView) searchTop.findViewById(R.id.topic1_img);
		mImgRecommend[1] = (SimpleDraweeView) searchTop.findViewById(R.id.topic2_img);


		mRecommendMore = (TextView) searchTop.findViewById(R.id.more_topic);
		mRecommendMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		mTextViewRecommend[0] = (TextView) searchTop.findViewById(R.id.topic1_title);
		mTextViewRecommend[1] = (TextView) searchTop.findViewById(R.id.topic2_title);

		mTextViewTopicReadTimes[0] = (TextView) searchTop.findViewById(R.id.topic1_read_times);
		mTextViewTopicReadTimes[1] = (TextView) searchTop.findViewById(R.id.topic2_read_times);

		mRecommmendItem[0] = (RelativeLayout) searchTop.findViewById(R.id.recommend_item1);
		mRecommmendItem[1] = (RelativeLayout) searchTop.findViewById(R.id.recommend_item2);
		for (RelativeLayout item : mRecommmendItem) {
			item.setOnClickListener(this);
		}

		// Built with mShoppingItemList; the code after this point only clears and refills that
		// same list before calling notifyDataSetChanged.
		mSimpleAdapter = new ShoppingMallAdapter(
				(BaseActivity) getActivity(), mShoppingItemList);
		// 列表绑定适配器
		mPullListView.setAdapter(mSimpleAdapter);

		// 查看所有商品（第一部分）
		item1Refresh = new TaskItem();
		// update appends the staged goods once a response is parsed; get re-runs both requests
		// from the main thread through handler, clearing the displayed list first.
		item1Refresh.listener = new TaskListener() {
			@Override
			public void update() {
				if (mTempGoods != null && mTempGoods.size() > 0) {
					mShoppingItemList.addAll(mTempGoods);
					mSimpleAdapter.notifyDataSetChanged();
					mTempGoods.clear();
				}
			}

			@Override
			public void get() {
				try {
					// A fresh buffer so goods staged by an earlier request are not appended again.
					mTempGoods = new ArrayList<ShoppingMallItem>();
					handler.post(new Runnable() {
						@Override
						public void run() {
							mShoppingItemList.clear();
							getCatogoryAndDetail();
							// The nested post queues the goods request behind the mall request on
							// the main thread, so they are issued in that order; their responses
							// can still arrive in either order.
							handler.post(new Runnable() {
								@Override
								public void run() {
									getGuessLike(0, item1Refresh, true);
								}
							});
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		/** 对ListView的滚动状态添加一个监听 */
		mPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// A load is considered only when scrolling stops, the last row is fully visible, no
			// request is running and the last child's bottom lines up with the list's bottom.
			@Override
			public void onScrollStateChanged(
					android.widget.AbsListView absListView, int scrollState) {
				// 判断不在刷新中，且最后一个条目完全显示
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& isLastItemVisible()
						&& (scorllItemCount == visibleItemCount)
						&& !loading
						&& (mPullListView.getBottom() == mPullListView
								.getChildAt(visibleItemCount - 1).getBottom())) {
					// The first qualifying idle event only arms canLoadMore; the next one fires,
					// provided no onScroll call cleared the flag in between.
					if (canLoadMore) {
						if (allowLoadMore) { // 可以加载更多
							loading = true;
							// The footer is added before jumping so setSelection can land past the
							// rows, at count plus one, and bring the spinning footer into view.
							mPullListView.addFooterView(commtentsFootterView);
							mPullListView.setSelection(mSimpleAdapter
									.getCount() + 1);
							loadMoreRoate.start();
							// loading stays true until doGuessLike's finally block or the failure
							// callback resets it.
							mTaskQueue.execute(item1More);
							canLoadMore = false;
						} else { // 不可加载更多
							// A short last page cleared allowLoadMore, so the user gets a toast
							// instead of a request; the latch is cleared, so repeating the toast
							// needs another two idle events.
							ToastUtils.showToast(R.string.text_no_more,
									getActivity(), true);
							canLoadMore = false;
						}

					} else {
						canLoadMore = true;
					}
				}
			}

			@Override
			public void onScroll(
					android.widget.AbsListView absListView, int firtVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Counts rows from the first visible to the end; for example 30 rows with the
				// first visible at 25 gives 5, which equals visibleItemCount when the last row is
				// showing.
				scorllItemCount = totalItemCount - firtVisibleItem;
				ShoppingMallFragment.this.visibleItemCount = visibleItemCount;

				// Any scroll movement disarms the two-step latch.
				if (canLoadMore) {
					canLoadMore = false;
				}
			}
		});

		item1More = new TaskItem();
		// Same staging pattern as item1Refresh, but get only requests the next page and never
		// clears the displayed list.
		item1More.listener = new TaskListener() {
			@Override
			public void update() {
				if (mTempGoods != null && mTempGoods.size() > 0) {
					mShoppingItemList.addAll(mTempGoods);
					Log.d("main", Thread.currentThread().getName());
					mSimpleAdapter.notifyDataSetChanged();
					mTempGoods.clear();
				}
			}

			@Override
			public void get() {
				try {
					mTempGoods = new ArrayList<ShoppingMallItem>();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Load-more offset. With 20 items listed, the request is
							// skip=20&limit=10.
							getGuessLike(mShoppingItemList.size(), item1More,
									false);
						}
					});

				} catch (Exception e) {
					// If scheduling fails, nothing staged is kept and the exception message is
					// shown as a toast.
					mTempGoods.clear();
					ToastUtils.showToast(e.getMessage(), getActivity(), true);
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Null-checked so it can be called at any point of the lifecycle; onPageSelected uses it to
	 * undo the disabling done during a pager drag.
	 */
	protected void enableDisableSwipeRefresh(boolean enable) {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(enable);
		}
	}

	private void meBtnClick() {
		meBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity1) getActivity()).sm.showMenu(true);

			}
		});
	}

	/**
	 * Fetches the mall page and fills the whole header from it: banners, the activity and its
	 * countdown, two topics and the four navigation groups. Parsing runs inside CheckResult.deal's
	 * callback; any exception there stops processing, so views filled before the failing step keep
	 * their new values, and the refresh spinner is hidden.
	 */
	public void getCatogoryAndDetail() {
		String url1 = IxlazaCst.HOST + "/apppage/mall";
		HttpUtil.newIntance().get(getActivity(), url1,
				new RJsonReqHandler(new HashMap()) {
					@Override
					public void ReqYes(Object req0, String data) {
						CheckResult.deal(data, (MainActivity1) getActivity(),
								new DoResult() {

									@Override
									public void deal(String data) {
										try {
											// An empty body leaves the header as it was.
											if (data.equals("")) {
												return;
											}
											JSONObject jsonObject = new JSONObject(
													data);

											// Banners are rebuilt from scratch on every response.
											mBannerGoods.clear();

											JSONArray ad_recommends = jsonObject
													.getJSONArray("ad_recommends");
											for (int i = 0; i < ad_recommends
													.length(); i++) {
												JSONObject json = ad_recommends
														.getJSONObject(i);
												Recommend ad = gson.fromJson(
														ad_recommends
																.getString(i),
														recommend);
												// Only entries of type good get their nested object
												// parsed into Goods and stored in object_no; loadImg
												// and onClickBanner cast that field to Goods.
												if (ad.object_type
														.equals("good")) {
													ad.object_no = (AdObject) gson
															.fromJson(json
																	.getString("object"),
																	good);
												}
												mBannerGoods.add(ad);
											}
											// The header joins the list only once banners exist,
											// and is removed first so a refresh does not add a
											// second copy.
											if (mBannerGoods.size() > 0) {

												mPullListView
														.removeHeaderView(searchTop);
												mPullListView
														.addHeaderView(searchTop);
											}
											// 绑定广告和类别数据
											bannerCount = mBannerGoods.size();
											// loadImg sets bannerCount again from the same list;
											// the pager is rebuilt only when there is at least one
											// banner.
											if (mBannerGoods.size() > 0) {
												mViewPagerBanner
														.loadImg(mBannerGoods);
											}

											// The activity block is optional; without it
											// vRecentActivity keeps its current visibility and no
											// countdown is started.
											if (jsonObject.has("activity")) {
												Type activity = new TypeToken<Banner>() {
												}.getType();

												JSONObject recentActivity = jsonObject
														.getJSONObject("activity");
												JSONArray updateGoods = recentActivity
														.getJSONArray("goods");
												// Only the first goods entry of the activity is
												// kept, for the activity image's click.
												mGoods = gson.fromJson(
														updateGoods.getString(0),
														good);

												String activity_img = recentActivity
														.getString("banner");
												Banner banner = gson.fromJson(
														activity_img, activity);
												Log.d("test", banner.url);
												mRecentImage
														.setImageURI(Uri
																.parse(banner.url));
												String start_time = recentActivity
														.getString("start_time");
												String end_time = recentActivity
														.getString("end_time");
												// The text carries no zone, so after parsing in the
												// default zone the current calendar's zone and DST
												// offsets are added. Example: with a zone offset of
												// 28,800,000 ms and no DST, each parsed instant
												// moves 8 hours later.
												SimpleDateFormat sdf2 = new SimpleDateFormat(
														"yyyy-MM-dd HH:mm:ss");
												Calendar cal = Calendar
														.getInstance();
												int zone = cal.get(Calendar.ZONE_OFFSET);
												int dst = cal.get(Calendar.DST_OFFSET);
												start.setTime(sdf2.parse(
														start_time).getTime()
														+ zone + dst);
												end.setTime(sdf2.parse(end_time)
														.getTime() + zone + dst);
												// Starts the once-a-second countdown one second from
												// now; each tick reposts itself.
												handler.postDelayed(runnable,
														1000);
												vRecentActivity
														.setVisibility(View.VISIBLE);
											}

											mTopicRecommend.clear();
											Type topic = new TypeToken<Topic>() {
											}.getType();
											JSONArray topic_recommends = jsonObject
													.getJSONArray("good_topic_recommends");
											// Fills at most two topic slots; an entry whose type
											// is not topic is skipped but still uses up its slot
											// index.
											for (int i = 0; i < topic_recommends
													.length() && i < mTextViewRecommend.length; i++) {
												JSONObject json = topic_recommends
														.getJSONObject(i);
												Recommend ad = gson.fromJson(
														topic_recommends
																.getString(i),
														recommend);
												if (ad.object_type.equals(
														"topic")) {
													ad.object_no = (AdObject) gson
															.fromJson(json
																	.getString("object"),
																	topic);
													Topic topic2 = (Topic) ad.object_no;
													// Ends up holding the group id of the last topic
													// shown.
													mRecommendGroupId = topic2.group_id;
													mTextViewRecommend[i]
															.setText(topic2.title);
													// Shows the view count followed by the views suffix.
													mTextViewTopicReadTimes[i]
															.setText(topic2.stat.view_count
																	+ "浏览");
													// Each topic image uses the first image of the
													// topic's goods.
													mImgRecommend[i]
															.setImageURI(Uri
																	.parse(topic2.good.images
																			.get(0).url));
													mTopicRecommend
															.add(topic2);

												}
											}

											// Navigation groups 0 to 3 feed the man, woman, condom
											// and other tile sets in that order, and onClick uses
											// the same indices for the category icons.
											mNavigation.clear();
											Type navigationDetails = new TypeToken<ArrayList<NavigationDetails>>() {
											}.getType();

											mNavigation = gson.fromJson(
													jsonObject
															.getString("navigation_details"),
													navigationDetails);

											Log.i("TAG", jsonObject.getString("navigation_details"));
											Log.i("TAG", "size-->" + mNavigation.size());

											// Each group fills up to three tiles: tile k is filled
											// only when the group has at least k recommendations,
											// and its tag receives the Goods for onClick. Tiles
											// beyond the count keep whatever they showed before.
											if (mNavigation.get(0).good_recommends
													.size() >= 1) {
												tvMan1Title
														.setText(mNavigation.get(0).good_recommends
																.get(0).show_words);
												tvMan1Price
														.setText(MARK_MONEY
																+ priceFormat
																		.format(mNavigation
																				.get(0).good_recommends
																				.get(0).object.price));
												ImageDisplayTools
														.displayImage(
																mNavigation
																		.get(0).good_recommends
																		.get(0).object.images
																		.get(0).url,
																sdvMan1);
												llMan1.setTag(mNavigation
														.get(0).good_recommends
														.get(0).object);
											}

											if (mNavigation.get(0).good_recommends
													.size() >= 2) {
												tvMan2Title
														.setText(mNavigation.get(0).good_recommends
																.get(1).show_words);
												tvMan2Price
														.setText(MARK_MONEY
																+ priceFormat
																		.format(mNavigation
																				.get(0).good_recommends
																				.get(1).object.price));
												ImageDisplayTools
														.displayImage(
																mNavigation
																		.get(0).good_recommends
																		.get(1).object.images
																		.get(0).url,
																sdvMan2);
												llMan2.setTag(mNavigation
														.get(0).good_recommends
														.get(1).object);
											}

											if (mNavigation.get(0).good_recommends
													.size() >= 3) {
												tvMan3Title
														.setText(mNavigation.get(0).good_recommends
																.get(2).show_words);
												tvMan3Price
														.setText(MARK_MONEY
																+ priceFormat
																		.format(mNavigation
																				.get(0).good_recommends
																				.get(2).object.price));
												ImageDisplayTools
														.displayImage(
																mNavigation
																		.get(0).good_recommends
																		.get(2).object.images
																		.get(0).url,
																sdvMan3);
												llMan3.setTag(mNavigation
														.get(0).good_recommends
														.get(2).object);
											}

											if (mNavigation.get(1).good_recommends
													.size() >= 1) {
												tvWoMan1Title
														.setText(mNavigation.get(1).good_recommends
																.get(0).show_words);
												tvWoMan1Price
														.setText(MARK_MONEY
																+ priceFormat
																		.format(mNavigation
																				.get(1).good_recommends
																				.get(0).object.price));
												ImageDisplayTools
														.displayImage(
																mNavigation
																		.get(1).good_recommends
																		.get(0).object.images
																		.get(0).url,
																sdvWoMan1);
												llWoMan1.setTag(mNavigation
														.get(1).good_recommends
														.get(0).object);
											}

											if (mNavigation.get(1).good_recommends
													.size() >= 2) {
												tvWoMan2Title
														.setText(mNavigation.get(1).good_recommends
																.get(1).show_words);
												tvWoMan2Price
														.setText(MARK_MONEY
																+ priceFormat
																		.format(mNavigation
																				.get(1).good_recommends
																				.get(1).object.price));
												ImageDisplayTools
														.displayImage(
																mNavigation
																		.get(1).good_recommends
																		.get(1).object.images
																		.get(0).url,
																sdvWoMan2);
												llWoMan2.setTag(mNavigation
														.get(1).good_recommends
														.get(1).object);
											}

											if (mNavigation.get(1).good_recommends
													.size() >= 3) {
												tvWoMan3Title
														.setText(mNavigation.get(1).good_recommends
																.get(2).show_words);
												tvWoMan3Price
														.setText(MARK_MONEY
																+ priceFormat
																		.format(mNavigation
																				.get(1).good_recommends
																				.get(2).object.price));
												ImageDisplayTools
														.displayImage(
																mNavigation
																		.get(1).good_recommends
																		.get(2).object.images
																		.get(0).url,
																sdvWoMan3);
												llWoMan3.setTag(mNavigation
														.get(1).good_recommends
														.get(2).object);
											}

											if (mNavigation.get(2).good_recommends
													.size() >= 1) {
												tvCondom1Title
														.setText(mNavigation.get(2).good_recommends
																.get(0).show_words);
												tvCondom1Price
														.setText(MARK_MONEY
																+ priceFormat
																		.format(mNavigation
																				.get(2).good_recommends
																				.get(0).object.price));
												ImageDisplayTools
														.displayImage(
																mNavigation
																		.get(2).good_recommends
																		.get(0).object.images
																		.get(0).url,
																sdvCondom1);
												llCondom1.setTag(mNavigation
														.get(2).good_recommends
														.get(0).object);
											}

											if (mNavigation.get(2).good_recommends
													.size() >= 2) {
												tvCondom2Title
														.setText(mNavigation.get(2).good_recommends
																.get(1).show_words);
												tvCondom2Price
														.setText(MARK_MONEY
																+ priceFormat
																		.format(mNavigation
																				.get(2).good_recommends
																				.get(1).object.price));
												ImageDisplayTools
														.displayImage(
																mNavigation
																		.get(2).good_recommends
																		.get(1).object.images
																		.get(0).url,
																sdvCondom2);
												llCondom2.setTag(mNavigation
														.get(2).good_recommends
														.get(1).object);
											}

											if (mNavigation.get(2).good_recommends
													.size() >= 3) {
												tvCondom3Title
														.setText(mNavigation.get(2).good_recommends
																.get(2).show_words);
												tvCondom3Price
														.setText(MARK_MONEY
																+ priceFormat
																		.format(mNavigation
																				.get(2).good_recommends
																				.get(2).object.price));
												ImageDisplayTools
														.displayImage(
																mNavigation
																		.get(2).good_recommends
																		.get(2).object.images
																		.get(0).url,
																sdvCondom3);
												llCondom3.setTag(mNavigation
														.get(2).good_recommends
														.get(2).object);
											}

											if (mNavigation.get(3).good_recommends
													.size() >= 1) {
												tvOther1Title
														.setText(mNavigation.get(3).good_recommends
																.get(0).show_words);
												tvOther1Price
														.setText(MARK_MONEY
																+ priceFormat
																		.format(mNavigation
																				.get(3).good_recommends
																				.get(0).object.price));
												ImageDisplayTools
														.displayImage(
																mNavigation
																		.get(3).good_recommends
																		.get(0).object.images
																		.get(0).url,
																sdvOther1);
												llOther1.setTag(mNavigation
														.get(3).good_recommends
														.get(0).object);
											}

											if (mNavigation.get(3).good_recommends
													.size() >= 2) {
												tvOther2Title
														.setText(mNavigation.get(3).good_recommends
																.get(1).show_words);
												tvOther2Price
														.setText(MARK_MONEY
																+ priceFormat
																		.format(mNavigation
																				.get(3).good_recommends
																				.get(1).object.price));
												ImageDisplayTools
														.displayImage(
																mNavigation
																		.get(3).good_recommends
																		.get(1).object.images
																		.get(0).url,
																sdvOther2);
												llOther2.setTag(mNavigation
														.get(3).good_recommends
														.get(1).object);
											}

											if (mNavigation.get(3).good_recommends
													.size() >= 3) {
												tvOther3Title
														.setText(mNavigation.get(3).good_recommends
																.get(2).show_words);
												tvOther3Price
														.setText(MARK_MONEY
																+ priceFormat
																		.format(mNavigation
																				.get(3).good_recommends
																				.get(2).object.price));
												ImageDisplayTools
														.displayImage(
																mNavigation
																		.get(3).good_recommends
																		.get(2).object.images
																		.get(0).url,
																sdvOther3);
												llOther3.setTag(mNavigation
														.get(3).good_recommends
														.get(2).object);
											}

										} catch (Exception e) {
											// Parse failures are swallowed here; the spinner is
											// stopped, and the goods request, issued separately,
											// is not affected.
											removeProgressDialog();
											swipeRefreshLayout
													.setRefreshing(false);

										}
									}
								});
					}

					@Override
					public void ReqNo(Object req0, SPException error) {
						// Network or server failure: the message is shown after an error prefix
						// and the spinner stops.
						ToastUtils.showToast(
								"错误：" + error.getMessage(), getActivity(),
									true);

						removeProgressDialog();
						swipeRefreshLayout.setRefreshing(false);
					}

				});
	}

	/**
	 * Requests one page of recommended goods starting at skip, for example skip=0&limit=10 on
	 * refresh. On success doGuessLike stages the goods, then item.listener.update appends them;
	 * with a null item the adapter is only notified. iSrefresh true makes doGuessLike clear the
	 * displayed list before the new page is appended.
	 */
	public void getGuessLike(int skip, final TaskItem item, final boolean iSrefresh) {
		YlRequestParams params = new YlRequestParams();
		String url = IxlazaCst.HOST + "/mall/guess_like_goods?skip=" + skip
				+ "&limit=" + pageSize1;

		HttpUtil.newIntance().get(
						getActivity(), url,
						new RJsonReqHandler(new HashMap()) {
							@Override
							public void ReqYes(Object req0, String data) {
								// doGuessLike runs first so mTempGoods holds the new page when
								// update moves it into the list.
								doGuessLike(data, item, iSrefresh);
								if (item != null) {
									item.listener.update();
									loadMoreRoate.cancel();
								} else {
									mSimpleAdapter.notifyDataSetChanged();
									swipeRefreshLayout.setRefreshing(false);
								}
							}

							@Override
							public void ReqNo(Object req0, SPException error) {
								// On failure the footer, spinners and loading flag are reset, and
								// update still runs; it appends only if mTempGoods holds anything.
								removeProgressDialog();
								loadMoreRoate.cancel();
								mPullListView.removeFooterView(commtentsFootterView);
								swipeRefreshLayout.setRefreshing(false);
								loading = false;
								if (item != null) {
									item.listener.update();
									loadMoreRoate.cancel();
								} else {
									mSimpleAdapter.notifyDataSetChanged();
									swipeRefreshLayout.setRefreshing(false);
								}
							}
						});
	}

	/**
	 * Parses a goods page into mTempGoods and sets allowLoadMore from its length. Example: a page
	 * of 7 goods is below pageSize1 of 10, so allowLoadMore becomes false; a page of exactly 10
	 * keeps it true and the next bottom reach sends another request. The finally block runs on
	 * every path, including the early return for an empty body, so the footer, spinners and
	 * loading flag are reset each time.
	 */
	public void doGuessLike(String data, TaskItem item, boolean iSrefresh) {
		try {
			// Cleared before anything else so a failed or empty response stages nothing.
			mTempGoods.clear();
			if (data.equals("")) {
				return;
			}
			Gson gson = new Gson();
			Type good = new TypeToken<Goods>() {
			}.getType();

			JSONObject jsonObject = new JSONObject(data);

			JSONArray goods = jsonObject.getJSONArray("goods");

			if (goods.length() < pageSize1) {
				allowLoadMore = false;
			} else {
				allowLoadMore = true;
			}

			// On refresh the shown list is emptied here, so the caller's update replaces the rows
			// rather than adding to them.
			if (iSrefresh) {
				mShoppingItemList.clear();
			}
			if (goods.length() > 0) {

				for (int i = 0; i < goods.length(); i++) {
					ShoppingMallItem item1 = new ShoppingMallItem();
					item1.goods = (Goods) gson.fromJson(
							goods.getString(i), good);
					mTempGoods.add(item1);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			// Wrapped so a failure while tearing down the footer or spinners is printed rather
			// than thrown into the response callback.
			try {
				loadMoreRoate.cancel();
				mPullListView.removeFooterView(commtentsFootterView);
				swipeRefreshLayout.setRefreshing(false);
				loading = false;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

	/**
	 * One Message instance reused for every banner step; it is passed straight to handleMessage,
	 * not sent through the queue.
	 */
	private Message msgSwitchs = new Message();
	private int bannerCount;
	/**
	 * Message code for a banner step.
	 */
	protected static final int isClick = 0;

	/**
	 * Runs on the main thread because handlers posts it there; it calls handleMessage directly.
	 */
	private Runnable autoSwitch = new Runnable() {
		public void run() {
			msgSwitchs.what = isClick;
			handlers.handleMessage(msgSwitchs);
		}
	};
	// 广告栏自动轮播
	private Handler handlers = new Handler() {
		// Advances the banner one page with animation unless there is only one banner or
		// MainActivity1.bannerSwitch is false; either way it schedules the next step DURATION
		// later, so the loop ends only when onDestroy removes autoSwitch. If the next page would
		// pass MAX_BANNER minus 10, it jumps back to page 400. Errors during a step are printed
		// and the loop continues.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case isClick:
				if (mViewPagerBanner != null) {
					if (MainActivity1.bannerSwitch) {
						try {
							if (bannerCount != 1) {
								int k = mViewPagerBanner.viewPager.getCurrentItem() + 1;
								if (k > ViewPagerBanner.MyAdapter.MAX_BANNER - 10) {
									k = 400;
								}
								mViewPagerBanner.viewPager.setCurrentItem(k, true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				handlers.postDelayed(autoSwitch, DURATION);
			}
		}
	};

	/**
	 * Reused message for countdown ticks, handed straight to handleMessage like msgSwitchs.
	 */
	private Message msgSwitch = new Message();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			msgSwitch.what = 0;
			handler.handleMessage(msgSwitch);
		}
	};
	// 活动倒计时，每秒刷新一次
	private Handler handler = new Handler() {
		// Each tick splits the time to start and to end into days, hours, minutes and seconds.
		// Example: 3,725,000 ms gives 1 hour, 62 total minutes minus 60 is 2 minutes, and 3725
		// minus 3600 minus 120 is 5 seconds, shown as 01:02:05. Past the end shows the ended
		// label; between start and end counts to the end; otherwise counts to the start. A
		// distance of a day or more shows only a day count and hides the clock fields.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				long now = System.currentTimeMillis();
				Date date = new Date(now);
				long toStart = start.getTime() - date.getTime();
				long toEnd = end.getTime() - date.getTime();
				long startHours = toStart / 3600000L;
				long startTotalMinutes = toStart / 60000L;
				long startHourMinutes = startHours * 60L;
				long startMinutes = startTotalMinutes - startHourMinutes;
				long startSeconds = toStart / 1000L - startHourMinutes * 60L
						- startMinutes * 60L;
				long startDays = startHours / 24L;
				mCountDownTag.setVisibility(View.VISIBLE);
				if (toEnd < 0L) {
					// 活动已结束
					mCountDownTag.setText("已结束");
					mCountDownWords.setVisibility(View.GONE);
					mCountDownHours.setVisibility(View.GONE);
					mCountDownMinutes.setVisibility(View.GONE);
					mCountDownSecond.setVisibility(View.GONE);
					searchTop.findViewById(R.id.partition1).setVisibility(View.GONE);
					searchTop.findViewById(R.id.partition2).setVisibility(View.GONE);
				} else if (toStart < 0L && toEnd > 0L) {
					// 活动进行中，显示距结束时间
					mCountDownTag.setText("距结束");
					long endHours = toEnd / 3600000L;
					long endTotalMinutes = toEnd / 60000L;
					long endHourMinutes = endHours * 60L;
					long endMinutes = endTotalMinutes - endHourMinutes;
					long endSeconds = toEnd / 1000L - endHourMinutes * 60L
							- endMinutes * 60L;
					long endDays = endHours / 24L;
					// For example 50 hours left gives endDays 2, shown as a day count with the
					// clock hidden.
					if (endDays >= 1L) {
						mCountDownTag.setText("距结束");
						mCountDownWords.setText(endDays + "天");
						mCountDownWords.setVisibility(View.VISIBLE);
						mCountDownHours.setVisibility(View.GONE);
						mCountDownMinutes.setVisibility(View.GONE);
						mCountDownSecond.setVisibility(View.GONE);
						searchTop.findViewById(R.id.partition1).setVisibility(View.GONE);
						searchTop.findViewById(R.id.partition2).setVisibility(View.GONE);
					} else {
						mCountDownTag.setText("距结束");
						mCountDownWords.setVisibility(View.GONE);
						mCountDownHours.setVisibility(View.VISIBLE);
						mCountDownMinutes.setVisibility(View.VISIBLE);
						mCountDownSecond.setVisibility(View.VISIBLE);
						searchTop.findViewById(R.id.partition1).setVisibility(View.VISIBLE);
						searchTop.findViewById(R.id.partition2).setVisibility(View.VISIBLE);
						mCountDownHours.setText(String.valueOf(twoDigitFormat.format(endHours)));
						mCountDownMinutes.setText(String.valueOf(twoDigitFormat.format(endMinutes)));
						mCountDownSecond.setText(String.valueOf(twoDigitFormat.format(endSeconds)));
					}
				} else if (startDays >= 1L) {
					mCountDownTag.setText("距开始");
					mCountDownWords.setText(startDays + "天");
					mCountDownWords.setVisibility(View.VISIBLE);
					mCountDownHours.setVisibility(View.GONE);
					mCountDownMinutes.setVisibility(View.GONE);
					mCountDownSecond.setVisibility(View.GONE);
					searchTop.findViewById(R.id.partition1).setVisibility(View.GONE);
					searchTop.findViewById(R.id.partition2).setVisibility(View.GONE);
				} else {
					mCountDownTag.setText("距开始");
					mCountDownWords.setVisibility(View.GONE);
					mCountDownHours.setVisibility(View.VISIBLE);
					mCountDownMinutes.setVisibility(View.VISIBLE);
					mCountDownSecond.setVisibility(View.VISIBLE);
					searchTop.findViewById(R.id.partition1).setVisibility(View.VISIBLE);
					searchTop.findViewById(R.id.partition2).setVisibility(View.VISIBLE);
					mCountDownHours.setText(String.valueOf(twoDigitFormat.format(startHours)));
					mCountDownMinutes.setText(String.valueOf(twoDigitFormat.format(startMinutes)));
					mCountDownSecond.setText(String.valueOf(twoDigitFormat.format(startSeconds)));
				}
				// Re-posts itself every second until onDestroy removes runnable.
				postDelayed(runnable, 1000L);
			}
		}
	};

	/**
	 * Opens the product screen for the banner currently selected; does nothing before banners are
	 * loaded.
	 */
	public void onClickBanner() {
		if (mBannerGoods.size() == 0) {
			return;
		}
		// viewImgIndex is kept below the banner count by loadImg and onPageSelected.
		Recommend banner = mBannerGoods.get(viewImgIndex);
		if (banner == null) {
			return;
		}
		Goods good = (Goods) banner.object_no;
		Intent intent = new Intent(getActivity(), ProductReviews.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("goods", good);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Dispatches clicks by view id. Product tiles and items carry their Goods in the view tag and
	 * open ProductReviews with it under the key goods; untagged tiles and tags of other types do
	 * nothing. The category icons open the category screen with the navigation id of group 0 to 3
	 * and a fixed name, but only once navigation data has loaded. The cloud item opens its detail
	 * screen with its id under the key id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_rl_shopcart:
			startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
			break;
		case R.id.hlistview_item: {// 点击整个图片
			
			Goods item = (Goods) v.getTag();
			Intent intent = new Intent(getActivity(),
					ProductReviews.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("goods", item);
			intent.putExtras(bundle);
			startActivity(intent);
		}
			break;
		case R.id.content_left:
		case R.id.content_right: {// 点击整个图片
			Object item = v.getTag();
			if (item != null) {
				if (item instanceof Goods) {
					Goods goods = (Goods) item;
					Intent intent = new Intent(getActivity(),
							ProductReviews.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods", goods);
					intent.putExtras(bundle);
					startActivity(intent);
				} 
			}
		}
			break;
		case R.id.hlistview_item_yungou: {// 点击整个图片
			Object item = v.getTag();
			if (item != null) {
				if (item instanceof Cloud) {
					Cloud cloud = (Cloud) item;
					Intent intent = new Intent(getActivity(),
							ShoppingYunGouDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("id", cloud.id);
					intent.putExtras(bundle);
					startActivity(intent);
					break;

				}
			}
			break;
		}
			case R.id.iv_man:{
				Intent intent = new Intent(getActivity(),
						ShoppingProductCatogoryActivity.class);
				Bundle bundle = new Bundle();
				if(mNavigation!=null&&!mNavigation.isEmpty()){
					bundle.putString("id", mNavigation.get(0).navigation_id);
					bundle.putString("name", "聚爆Implosion");
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			}
		case R.id.ll_man_1:
		{// 点击整个图片
			Object item = v.getTag();
			if (item != null) {
				if (item instanceof Goods) {
					Goods goods = (Goods) item;
					Intent intent = new Intent(getActivity(),
							ProductReviews.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods", goods);
					intent.putExtras(bundle);
					startActivity(intent);
				} 
			}
		}
			break;

		case R.id.ll_man_2:
		{// 点击整个图片
			Object item = v.getTag();
			if (item != null) {
				if (item instanceof Goods) {
					Goods goods = (Goods) item;
					Intent intent = new Intent(getActivity(),
							ProductReviews.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods", goods);
					intent.putExtras(bundle);
					startActivity(intent);
				} 
			}
		}
			break;

		case R.id.ll_man_3:
		{// 点击整个图片
			Object item = v.getTag();
			if (item != null) {
				if (item instanceof Goods) {
					Goods goods = (Goods) item;
					Intent intent = new Intent(getActivity(),
							ProductReviews.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods", goods);
					intent.putExtras(bundle);
					startActivity(intent);
				} 
			}
		}
			break;

		case R.id.iv_woman:{
			Intent intent = new Intent(getActivity(),
					ShoppingProductCatogoryActivity.class);
			Bundle bundle = new Bundle();
			if(mNavigation!=null&&!mNavigation.isEmpty()){
				bundle.putString("id", mNavigation.get(1).navigation_id);
				bundle.putString("name", "Cytus");
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		}
		case R.id.ll_woman_1:
		{// 点击整个图片
			Object item = v.getTag();
			if (item != null) {
				if (item instanceof Goods) {
					Goods goods = (Goods) item;
					Intent intent = new Intent(getActivity(),
							ProductReviews.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods", goods);
					intent.putExtras(bundle);
					startActivity(intent);
				} 
			}
		}
			break;
		
		case R.id.ll_woman_2:
		{// 点击整个图片
			Object item = v.getTag();
			if (item != null) {
				if (item instanceof Goods) {
					Goods goods = (Goods) item;
					Intent intent = new Intent(getActivity(),
							ProductReviews.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods", goods);
					intent.putExtras(bundle);
					startActivity(intent);
				} 
			}
		}
			break;

		case R.id.ll_woman_3:
		{// 点击整个图片
			Object item = v.getTag();
			if (item != null) {
				if (item instanceof Goods) {
					Goods goods = (Goods) item;
					Intent intent = new Intent(getActivity(),
							ProductReviews.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods", goods);
					intent.putExtras(bundle);
					startActivity(intent);
				} 
			}
		}
			break;

		case R.id.iv_condom:{
			Intent intent = new Intent(getActivity(),
					ShoppingProductCatogoryActivity.class);
			Bundle bundle = new Bundle();

			if(mNavigation!=null&&!mNavigation.isEmpty()){
				bundle.putString("id", mNavigation.get(2).navigation_id);
				bundle.putString("name", "Deemo");
				intent.putExtras(bundle);
				startActivity(intent);
			}

			break;
		}
		
		

		case R.id.ll_condom_1:
		{// 点击整个图片
			Object item = v.getTag();
			if (item != null) {
				if (item instanceof Goods) {
					Goods goods = (Goods) item;
					Intent intent = new Intent(getActivity(),
							ProductReviews.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods", goods);
					intent.putExtras(bundle);
					startActivity(intent);
				} 
			}
		}
			break;

		case R.id.ll_condom_2:
		{// 点击整个图片
			Object item = v.getTag();
			if (item != null) {
				if (item instanceof Goods) {
					Goods goods = (Goods) item;
					Intent intent = new Intent(getActivity(),
							ProductReviews.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods", goods);
					intent.putExtras(bundle);
					startActivity(intent);
				} 
			}
		}
			break;

		case R.id.ll_condom_3:
		{// 点击整个图片
			Object item = v.getTag();
			if (item != null) {
				if (item instanceof Goods) {
					Goods goods = (Goods) item;
					Intent intent = new Intent(getActivity(),
							ProductReviews.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods", goods);
					intent.putExtras(bundle);
					startActivity(intent);
				} 
			}
		}
			break;

			
			case R.id.iv_other:{
				Intent intent = new Intent(getActivity(),
						ShoppingProductCatogoryActivity.class);
				Bundle bundle = new Bundle();
				if(mNavigation!=null&&!mNavigation.isEmpty()){
					bundle.putString("id", mNavigation.get(3).navigation_id);
					bundle.putString("name", "Voez");
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			}

		case R.id.ll_other_1:
		{// 点击整个图片
			Object item = v.getTag();
			if (item != null) {
				if (item instanceof Goods) {
					Goods goods = (Goods) item;
					Intent intent = new Intent(getActivity(),
							ProductReviews.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods", goods);
					intent.putExtras(bundle);
					startActivity(intent);
				} 
			}
		}
			break;

		case R.id.ll_other_2:
		{// 点击整个图片
			Object item = v.getTag();
			if (item != null) {
				if (item instanceof Goods) {
					Goods goods = (Goods) item;
					Intent intent = new Intent(getActivity(),
							ProductReviews.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods", goods);
					intent.putExtras(bundle);
					startActivity(intent);
				} 
			}
		}
			break;

		case R.id.ll_other_3:
		{// 点击整个图片
			Object item = v.getTag();
			if (item != null) {
				if (item instanceof Goods) {
					Goods goods = (Goods) item;
					Intent intent = new Intent(getActivity(),
							ProductReviews.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods", goods);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
			break;
		}

	}

	/**
	 * Issues both requests on the main thread: the mall header and the first goods page, which
	 * replaces the listed rows.
	 */
	@Override
	public void onRefresh() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				getCatogoryAndDetail();
				getGuessLike(0, item1Refresh, true);
			}
		});
	}

	/**
	 * Pager controller. With more than one banner the adapter reports Integer.MAX_VALUE pages and
	 * maps each page to one of twelve reusable views by position % 12; since 12 is a multiple of
	 * 2, 3 and 4, view position % 12 shows banner position % bannerCount. Example with 3 banners:
	 * page 305 uses view 5, which shows banner 5 % 3 = 2, matching the indicator.
	 */
	class ViewPagerBanner implements ViewPager.OnPageChangeListener {
		/**
		 * Looked up again on every loadImg call.
		 */
		private SquareChildViewPager viewPager;

		public class MyAdapter extends PagerAdapter {
			/**
			 * Integer.MAX_VALUE pages let swiping go on in both directions from a start page far
			 * from zero.
			 */
			private static final int MAX_BANNER = Integer.MAX_VALUE;


			@Override
			public int getCount() {
				// A single banner gets a single page, so it cannot be swiped.
				if(bannerCount==1){
					return 1;
				}else{
					return MAX_BANNER;
				}
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			/**
			 * Removes the shared view for this position; position % mViews.length picks the same
			 * view that instantiateItem added.
			 */
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(mViews[position
						% mViews.length]);
			}

			/**
			 * A recycled view may still be attached elsewhere, and a view can have only one
			 * parent, so it is detached before being added. The view itself is returned as the
			 * page key, which isViewFromObject matches by identity.
			 */
			@Override
			public Object instantiateItem(View container, int position) {
				ViewPager vp = (ViewPager) container;
				if (mViews[position % mViews.length].getParent() == null) {
					vp.addView(mViews[position % mViews.length], 0);
				} else {
					((ViewGroup) mViews[position % mViews.length].getParent())
							.removeView(mViews[position % mViews.length]);
					vp.addView(mViews[position % mViews.length], 0);
				}

				return mViews[position % mViews.length];
			}
		}
		private LayoutInflater inflater;

		private SecStatesBarText2 stateIndicator;
		/**
		 * Twelve image slots, one per reusable page view; only the first mViews.length are filled.
		 */
		private SimpleDraweeView[] imgArr = new SimpleDraweeView[12];
		/**
		 * Captions for up to four banners, handed to SecStatesBarText2 at construction and filled
		 * afterwards in loadImg.
		 */
		private String[] infos = new String[4];
		private int heightBanner;
		private View[] mViews;

		/**
		 * Rebuilds the page views, adapter and indicator from the banner list on every mall
		 * response and loads each banner's poster. Banner i goes to view i and then repeats every
		 * bannerCount views; with four or more, only the first four are used.
		 */
		public  void loadImg(final List<Recommend> mBannerList) {
			int width = Si.si().sWidth;
			// MyAdapter.getCount reads bannerCount, so it is set before the adapter is created
			// below.
			bannerCount = mBannerList.size();



			viewPager = (SquareChildViewPager) searchTop.findViewById(R.id.viewPager);
			((MainActivity1)getActivity()).sm.addIgnoredView(viewPager);

			inflater = LayoutInflater.from(getActivity());
			// One view for a single banner, twelve otherwise.
			if(mBannerList.size()==1){
				mViews = new View[1];
			}else{
				mViews = new View[12];
			}
			for (int i = 0; i < mViews.length; i++) {
				View v = inflater.inflate(R.layout.img_viewpager, null);
				SimpleDraweeView msIcon = (SimpleDraweeView) v
						.findViewById(R.id.img_res);
				imgArr[i] = msIcon;
				mViews[i] = v;
			}

			ImageView[] textArray = new ImageView[]{
					(ImageView)searchTop.findViewById(R.id.img_point1),
					(ImageView)searchTop.findViewById(R.id.img_point2),
					(ImageView)searchTop.findViewById(R.id.img_point3),
					(ImageView)searchTop.findViewById(R.id.img_point4)
			};
			stateIndicator = new SecStatesBarText2(
					(TextView)searchTop.findViewById(R.id.text_info),
					textArray, infos, mBannerList.size());
			viewPager.setAdapter(new MyAdapter());
			viewPager.setOnPageChangeListener(this);
			if(bannerCount==1){
				viewPager.setCurrentItem(0);
			}else{
				// Starting at bannerCount times 100 lands on banner 0 with many pages to the left;
				// for example 3 banners start at page 300, and 300 % 3 = 0.
				viewPager.setCurrentItem(bannerCount * 100);
			}
			// The size cases fill the captions and posters; the only caller checks for at least
			// one banner first, so the list is never empty here.
			if (mBannerList.size() == 1) {
				Goods goods0 = (Goods) mBannerList.get(0).object_no;
				infos[0] = mBannerList.get(0).show_words;
				ImageDisplayTools
						.displayImage(goods0.poster.url,
								imgArr[0]);

			} else if (mBannerList.size() == 2) {
				infos[0] = mBannerList.get(0).show_words;
				infos[1] = mBannerList.get(1).show_words;
				Goods goods0 = (Goods) mBannerList.get(0).object_no;
				Goods goods1 = (Goods) mBannerList.get(1).object_no;
				ImageDisplayTools
						.displayImage(goods0.poster.url,
								imgArr[0]);
				ImageDisplayTools
						.displayImage(goods1.poster.url,
								imgArr[1]);
				ImageDisplayTools.displayImage(goods0.poster.url, imgArr[2]);
				ImageDisplayTools.displayImage(goods1.poster.url, imgArr[3]);
				ImageDisplayTools.displayImage(goods0.poster.url, imgArr[4]);
				ImageDisplayTools.displayImage(goods1.poster.url, imgArr[5]);
				ImageDisplayTools.displayImage(goods0.poster.url, imgArr[6]);
				ImageDisplayTools.displayImage(goods1.poster.url, imgArr[7]);
				ImageDisplayTools.displayImage(goods0.poster.url, imgArr[8]);
				ImageDisplayTools.displayImage(goods1.poster.url, imgArr[9]);
				ImageDisplayTools.displayImage(goods0.poster.url, imgArr[10]);
				ImageDisplayTools.displayImage(goods1.poster.url, imgArr[11]);
			} else if (mBannerList.size() == 3) {
				infos[0] = mBannerList.get(0).show_words;
				infos[1] = mBannerList.get(1).show_words;
				infos[2] = mBannerList.get(2).show_words;
				Goods goods0 = (Goods) mBannerList.get(0).object_no;
				Goods goods1 = (Goods) mBannerList.get(1).object_no;
				Goods goods2 = (Goods) mBannerList.get(2).object_no;
				ImageDisplayTools
						.displayImage(goods0.poster.url,
								imgArr[0]);
				ImageDisplayTools
						.displayImage(goods1.poster.url,
								imgArr[1]);
				ImageDisplayTools
						.displayImage(goods2.poster.url,
								imgArr[2]);
				ImageDisplayTools.displayImage(goods0.poster.url, imgArr[3]);
				ImageDisplayTools.displayImage(goods1.poster.url, imgArr[4]);
				ImageDisplayTools.displayImage(goods2.poster.url, imgArr[5]);
				ImageDisplayTools.displayImage(goods0.poster.url, imgArr[6]);
				ImageDisplayTools.displayImage(goods1.poster.url, imgArr[7]);
				ImageDisplayTools.displayImage(goods2.poster.url, imgArr[8]);
				ImageDisplayTools.displayImage(goods0.poster.url, imgArr[9]);
				ImageDisplayTools.displayImage(goods1.poster.url, imgArr[10]);
				ImageDisplayTools.displayImage(goods2.poster.url, imgArr[11]);
			} else {
				// Four or more banners: only the first four captions and posters are used,
				// repeated three times across the twelve views.
				infos[0] = mBannerList.get(0).show_words;
				infos[1] = mBannerList.get(1).show_words;
				infos[2] = mBannerList.get(2).show_words;
				infos[3] = mBannerList.get(3).show_words;
				Goods goods0 = (Goods) mBannerList.get(0).object_no;
				Goods goods1 = (Goods) mBannerList.get(1).object_no;
				Goods goods2 = (Goods) mBannerList.get(2).object_no;
				Goods goods3 = (Goods) mBannerList.get(3).object_no;
				ImageDisplayTools
						.displayImage(goods0.poster.url,
								imgArr[0]);
				ImageDisplayTools
						.displayImage(goods1.poster.url,
								imgArr[1]);
				ImageDisplayTools
						.displayImage(goods2.poster.url,
								imgArr[2]);
				ImageDisplayTools
						.displayImage(goods3.poster.url,
								imgArr[3]);
				ImageDisplayTools.displayImage(goods0.poster.url, imgArr[4]);
				ImageDisplayTools.displayImage(goods1.poster.url, imgArr[5]);
				ImageDisplayTools.displayImage(goods2.poster.url, imgArr[6]);
				ImageDisplayTools.displayImage(goods3.poster.url, imgArr[7]);
				ImageDisplayTools.displayImage(goods0.poster.url, imgArr[8]);
				ImageDisplayTools.displayImage(goods1.poster.url, imgArr[9]);
				ImageDisplayTools.displayImage(goods2.poster.url, imgArr[10]);
				ImageDisplayTools.displayImage(goods3.poster.url, imgArr[11]);
			}

			// Keeps the indicator on the previously selected banner after a reload, or on the
			// first one when that banner no longer exists.
			if (viewImgIndex >= bannerCount) {
				viewImgIndex = 0;
			}
			stateIndicator.setSelected(viewImgIndex);
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		/**
		 * Re-enables swipe-to-refresh, which the pager's touch listener turns off during a drag.
		 */
		@Override
		public void onPageSelected(int entry) {
			enableDisableSwipeRefresh(true);
			// The page index is reduced modulo bannerCount, capped at Max shown posters, for both
			// the indicator and the click target. For example, page 305 with 3 banners selects banner 2.
			stateIndicator.setSelected(entry % Math.min(bannerCount, Max));
			viewImgIndex = entry % Math.min(bannerCount, Max);
		}
	}
}
