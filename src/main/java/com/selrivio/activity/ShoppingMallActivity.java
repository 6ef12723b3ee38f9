/*
 * Builds a shopping-mall home screen: a pull-to-refresh goods list whose header holds an
 * auto-rotating four-slot banner, a timed activity with a countdown, two topic slots and four
 * category rows of up to three goods each. onCreate inflates the header, initListView wires its
 * widgets and queues the refresh task, whose get() posts work to the main-thread handler: clear
 * the list, request the mall page (getCatogoryAndDetail), then request the first "guess you like"
 * page (getGuessLike). Replies are parsed into shared fields (mBannerGoods, mGoods, start/end,
 * mNavigation, mTempGoods), and onClick and onClickBanner later read those fields to open detail,
 * cart or category screens. Two Handlers run self-rescheduling loops: handlers advances the banner
 * every DURATION ms and handler redraws the countdown every second. onDestroy removes both loops.
 */
package com.selrivio.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.ProductReviews;
import com.selrivio.adapter.ShoppingMallAdapter;
import com.selrivio.global.Si;
import com.selrivio.model.Banner;
import com.selrivio.model.Cloud;
import com.selrivio.model.Goods;
import com.selrivio.model.NavigationDetails;
import com.selrivio.model.ShoppingMallItem;
import com.selrivio.model.topic.Recommend;
import com.selrivio.model.topic.Topic;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.bitmap.ImageDownloader;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;
import com.selrivio.view.SecStatesBarText;
import com.selrivio.view.SquareChildViewPager;
import com.selrivio.zero.listener.YlOnListViewListener;
import com.selrivio.zero.pullview.YlPreLoadPullListView;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物商城首页
 */
public class ShoppingMallActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Pull list whose header is searchTop; its refresh and load-more gestures queue item1Refresh
	 * and item1More on mTaskQueue.
	 */
	private YlPreLoadPullListView mPullListView = null;
	private ShoppingMallAdapter mSimpleAdapter = null;
	private ImageDownloader imgLoader = null;

	/**
	 * Rows shown by mSimpleAdapter, which is built on this same list object, so the list is
	 * cleared and appended to in place rather than replaced.
	 */
	private List<ShoppingMallItem> mShoppingItemList = new ArrayList<ShoppingMallItem>();
	/**
	 * Staging buffer for one page of guessed goods: doGuessLike fills it, then the task's update()
	 * appends it to mShoppingItemList and clears it. Each task's get() swaps in a new list before
	 * requesting.
	 */
	private List<ShoppingMallItem> mTempGoods = new ArrayList<ShoppingMallItem>();
	/**
	 * Banner recommendations from the latest mall page, in reply order; onClickBanner indexes it
	 * with viewImgIndex.
	 */
	private List<Recommend> mBannerGoods = new ArrayList<Recommend>();
	/**
	 * Category sections from navigation_details; indexes 0 to 3 feed the four category rows and
	 * the four category icons in onClick. Replaced by a new Gson list on each page load.
	 */
	private List<NavigationDetails> mNavigation = new ArrayList<>();

	/**
	 * Banner slot currently selected, kept as position % Max by onPageSelected and read by loadImg
	 * and onClickBanner.
	 */
	private int viewImgIndex = 0;
	/**
	 * Number of banner slots; init builds this many page views and the ids and indicator arrays it
	 * uses hold four entries each.
	 */
	private int Max = 4;

	/**
	 * Banner auto-advance period in milliseconds, used both for the first post in onCreate and for
	 * each reschedule.
	 */
	private static int DURATION = 6000;

	/**
	 * Refresh and load-more tasks, built once in initListView and re-executed on each gesture.
	 */
	private TaskItem item1Refresh;
	private TaskItem item1More;
	// 应用对象
	IxlazaAPP app;

	/**
	 * Shared queue that runs the task items; obtained in onCreate.
	 */
	private TaskQueue mTaskQueue;
	// 广告栏
	private ViewPagerBanner mViewPagerBanner;

	/**
	 * HTTP helper used by both requests; obtained in onCreate with this activity as context.
	 */
	private HttpUtil mAbHttpUtil;

	/**
	 * Topics parsed from good_topic_recommends, rebuilt on each mall page load.
	 */
	private List<Topic> mTopicRecommend = new ArrayList<Topic>();

	/**
	 * Container of the activity block; getCatogoryAndDetail makes it visible only once activity
	 * data has been applied.
	 */
	private RelativeLayout vRecentActivity;
	/**
	 * Page size for guess-like requests; a reply with fewer goods than this turns load-more off.
	 */
	private int pageSize1 = 10;
	/**
	 * Overwritten by each topic parsed, so after a load it holds the last topic's group id.
	 */
	private String mRecommendGroupId = "";
	/**
	 * Currency prefix placed before every category-row price; read from resources in onCreate.
	 */
	private String MARK_MONEY = "";
	/**
	 * Set in onCreate from the screen dpi divided by 160, or from the density when no dpi value is
	 * known.
	 */
	float scale = 0.0f; // 手机密度
	/**
	 * Activity start and end instants. getCatogoryAndDetail updates them in place with setTime and
	 * the countdown handler compares them with the current time each second.
	 */
	Date start = new Date();
	Date end = new Date();

	private SimpleDraweeView mRecentImage;
	private TextView mRecommendMore;
	/**
	 * Two-element arrays filled in initListView; slot i is written by the topic at reply position
	 * i.
	 */
	private TextView[] mTextViewRecommend;
	private TextView[] mTextViewTopicReadTimes;
	private RelativeLayout[] mRecommmendItem;
	private SimpleDraweeView[] mImgRecommend;

	/**
	 * Countdown widgets; the handler switches between the day text (mCountDownWords) and the
	 * hour/minute/second fields.
	 */
	private TextView mCountDownTag;
	private TextView mCountDownHours;
	private TextView mCountDownMinutes;
	private TextView mCountDownSecond;
	private TextView mCountDownWords;
	/**
	 * Category rows named by category and slot 1 to 3; each row container's tag carries the Goods
	 * that onClick opens.
	 */
	private TextView tvMan1Title, tvMan2Title, tvMan3Title, tvWoMan1Title, tvWoMan2Title, tvWoMan3Title,
			tvCondom1Title, tvCondom2Title, tvCondom3Title, tvOther1Title, tvOther2Title, tvOther3Title;
	private TextView tvMan1Price, tvMan2Price, tvMan3Price, tvWoMan1Price, tvWoMan2Price, tvWoMan3Price,
			tvCondom1Price, tvCondom2Price, tvCondom3Price, tvOther1Price, tvOther2Price, tvOther3Price;
	private SimpleDraweeView sdvMan1, sdvMan2, sdvMan3, sdvWoMan1, sdvWoMan2, sdvWoMan3, sdvCondom1, sdvCondom2,
			sdvCondom3, sdvOther1, sdvOther2, sdvOther3;
	private LinearLayout llMan1, llMan2, llMan3, llWoMan1, llWoMan2, llWoMan3, llCondom1, llCondom2, llCondom3,
			llOther1, llOther2, llOther3;

	/**
	 * Pads countdown fields to two digits, e.g. 5 becomes "05"; dfs formats prices with two
	 * decimals, e.g. 12.5 becomes "12.50".
	 */
	private DecimalFormat df = new DecimalFormat("00"); // 格式化小数
	private DecimalFormat dfs = new DecimalFormat("0.00");
	/**
	 * Featured good of the activity, replaced by the first entry of its goods array on load. It
	 * starts as an empty Goods, so a tap on the activity image before loading passes a non-null
	 * object.
	 */
	private Goods mGoods = new Goods();
	// 解析json数据
	Gson g = new Gson();
	/**
	 * Gson target types reused while parsing the mall page.
	 */
	Type cloud = new TypeToken<Cloud>() {
	}.getType();
	Type recommend = new TypeToken<Recommend>() {
	}.getType();
	Type good = new TypeToken<Goods>() {
	}.getType();

	/**
	 * Order matters: the header is inflated and added before initListView looks up its children,
	 * initListView queues the first refresh, and the banner loop is started last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_shopping_mall_view_pager);

		// The list comes from the activity layout; everything else in the header comes from
		// searchTop.
		mPullListView = (YlPreLoadPullListView) findViewById(R.id.mListView);
		// 列表头部
		searchTop = LayoutInflater.from(this).inflate(R.layout.view_shopping_mall_search, null);
		// The header must be added before the adapter is set in initListView.
		mPullListView.addHeaderView(searchTop);

		// 加载图片类
		imgLoader = new ImageDownloader(this);
		// 获取应用对象
		app = (IxlazaAPP) getApplication();
		// Chooses the density scale: dpi / 160 when a dpi is known, else the reported density.
		if (Si.si().sDpi > 0)
			scale = Si.si().sDpi / 160;
		else
			scale = Si.si().sDensity;
		// 任务队列
		mTaskQueue = TaskQueue.getInstance();
		// Abhttp util
		mAbHttpUtil = HttpUtil.getInstance(this);
		// Cached once so each price row just prefixes it.
		MARK_MONEY = getString(R.string.mark_money);
		initListView();

		// Starts the banner rotation; each run reschedules itself, so only onDestroy stops it.
		handlers.postDelayed(autoSwitch, DURATION);
	}

	@Override
	public void onDestroy() {
		handlers.removeCallbacks(autoSwitch);
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * Header view of the list; set in onCreate and read by initListView for all header widgets.
	 */
	View searchTop;

	/**
	 * Binds header widgets, builds the banner, adapter and both task items, then queues
	 * item1Refresh to load the page on entry. It relies on searchTop having been inflated in
	 * onCreate.
	 */
	private void initListView() {
		// 分类区域
		searchTop.findViewById(R.id.iv_man).setOnClickListener(this);
		searchTop.findViewById(R.id.iv_woman).setOnClickListener(this);
		searchTop.findViewById(R.id.iv_condom).setOnClickListener(this);
		searchTop.findViewById(R.id.iv_other).setOnClickListener(this);
		// Each row container sends taps to onClick; its Goods tag is attached later by
		// getCatogoryAndDetail, so a tap before loading finds no tag and does nothing.
		llMan1 = (LinearLayout) searchTop.findViewById(R.id.ll_man_1);
		llMan1.setOnClickListener(this);
		tvMan1Title = (TextView) searchTop.findViewById(R.id.tv_man_1_title);
		tvMan1Price = (TextView) searchTop.findViewById(R.id.tv_man_1_price);
		sdvMan1 = (SimpleDraweeView) searchTop.findViewById(R.id.sdv_man_1);

		llMan2 = (LinearLayout) searchTop.findViewById(R.id.ll_man_2);
		llMan2.setOnClickListener(this);
		tvMan2Title = (TextView) searchTop.findViewById(R.id.tv_man_2_title);
		tvMan2Price = (TextView) searchTop.findViewById(R.id.tv_man_2_price);
		sdvMan2 = (SimpleDraweeView) searchTop.findViewById(R.id.sdv_man_2);

		llMan3 = (LinearLayout) searchTop.findViewById(R.id.ll_man_3);
		llMan3.setOnClickListener(this);
		tvMan3Title = (TextView) searchTop.findViewById(R.id.tv_man_3_title);
		tvMan3Price = (TextView) searchTop.findViewById(R.id.tv_man_3_price);
		sdvMan3 = (SimpleDraweeView) searchTop.findViewById(R.id.sdv_man_3);

		llWoMan1 = (LinearLayout) searchTop.findViewById(R.id.ll_woman_1);
		llWoMan1.setOnClickListener(this);
		tvWoMan1Title = (TextView) searchTop.findViewById(R.id.tv_woman_1_title);
		tvWoMan1Price = (TextView) searchTop.findViewById(R.id.tv_woman_1_price);
		sdvWoMan1 = (SimpleDraweeView) searchTop.findViewById(R.id.sdv_woman_1);

		llWoMan2 = (LinearLayout) searchTop.findViewById(R.id.ll_woman_2);
		llWoMan2.setOnClickListener(this);
		tvWoMan2Title = (TextView) searchTop.findViewById(R.id.tv_woman_2_title);
		tvWoMan2Price = (TextView) searchTop.findViewById(R.id.tv_woman_2_price);
		sdvWoMan2 = (SimpleDraweeView) searchTop.findViewById(R.id.sdv_woman_2);

		llWoMan3 = (LinearLayout) searchTop.findViewById(R.id.ll_woman_3);
		llWoMan3.setOnClickListener(this);
		tvWoMan3Title = (TextView) searchTop.findViewById(R.id.tv_woman_3_title);
		tvWoMan3Price = (TextView) searchTop.findViewById(R.id.tv_woman_3_price);
		sdvWoMan3 = (SimpleDraweeView) searchTop.findViewById(R.id.sdv_woman_3);

		llCondom1 = (LinearLayout) searchTop.findViewById(R.id.ll_condom_1);
		llCondom1.setOnClickListener(this);
		tvCondom1Title = (TextView) searchTop.findViewById(R.id.tv_condom_1_title);
		tvCondom1Price = (TextView) searchTop.findViewById(R.id.tv_condom_1_price);
		sdvCondom1 = (SimpleDraweeView) searchTop.findViewById(R.id.sdv_condom_1);

		llCondom2 = (LinearLayout) searchTop.findViewById(R.id.ll_condom_2);
		llCondom2.setOnClickListener(this);
		tvCondom2Title = (TextView) searchTop.findViewById(R.id.tv_condom_2_title);
		tvCondom2Price = (TextView) searchTop.findViewById(R.id.tv_condom_2_price);
		sdvCondom2 = (SimpleDraweeView) searchTop.findViewById(R.id.sdv_condom_2);

		llCondom3 = (LinearLayout) searchTop.findViewById(R.id.ll_condom_3);
		llCondom3.setOnClickListener(this);
		tvCondom3Title = (TextView) searchTop.findViewById(R.id.tv_condom_3_title);
		tvCondom3Price = (TextView) searchTop.findViewById(R.id.tv_condom_3_price);
		sdvCondom3 = (SimpleDraweeView) searchTop.findViewById(R.id.sdv_condom_3);

		llOther1 = (LinearLayout) searchTop.findViewById(R.id.ll_other_1);
		llOther1.setOnClickListener(this);
		tvOther1Title = (TextView) searchTop.findViewById(R.id.tv_other_1_title);
		tvOther1Price = (TextView) searchTop.findViewById(R.id.tv_other_1_price);
		sdvOther1 = (SimpleDraweeView) searchTop.findViewById(R.id.sdv_other_1);

		llOther2 = (LinearLayout) searchTop.findViewById(R.id.ll_other_2);
		llOther2.setOnClickListener(this);
		tvOther2Title = (TextView) searchTop.findViewById(R.id.tv_other_2_title);
		tvOther2Price = (TextView) searchTop.findViewById(R.id.tv_other_2_price);
		sdvOther2 = (SimpleDraweeView) searchTop.findViewById(R.id.sdv_other_2);

		llOther3 = (LinearLayout) searchTop.findViewById(R.id.ll_other_3);
		llOther3.setOnClickListener(this);
		tvOther3Title = (TextView) searchTop.findViewById(R.id.tv_other_3_title);
		tvOther3Price = (TextView) searchTop.findViewById(R.id.tv_other_3_price);
		sdvOther3 = (SimpleDraweeView) searchTop.findViewById(R.id.sdv_other_3);

		// 购物车
		findViewById(R.id.imgbtn_rl_shopcart).setOnClickListener(this);

		// A single tap on the pager opens the good under the current slot; exceptions from
		// onClickBanner are caught here so a bad banner entry does not end the touch handling with
		// a crash.
		SquareChildViewPager viewPager = (SquareChildViewPager) searchTop.findViewById(R.id.viewPager);
		viewPager.setOnSingleTouchListener(new SquareChildViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				try {
					onClickBanner();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// viewPager广告栏
		if (mViewPagerBanner == null)
			mViewPagerBanner = new ViewPagerBanner();
		// The banner object is created once and kept; init rebuilds its page views and adapter on
		// each call.
		mViewPagerBanner.init(this, searchTop);

		vRecentActivity = (RelativeLayout) searchTop.findViewById(R.id.rl_recent_activity);
		mCountDownTag = (TextView) searchTop.findViewById(R.id.count_down_tag);
		mCountDownHours = (TextView) searchTop.findViewById(R.id.count_down_hour);
		mCountDownMinutes = (TextView) searchTop.findViewById(R.id.count_down_minutes);
		mCountDownSecond = (TextView) searchTop.findViewById(R.id.count_down_second);
		mCountDownWords = (TextView) searchTop.findViewById(R.id.count_down_words);
		mRecentImage = (SimpleDraweeView) searchTop.findViewById(R.id.recent_activity_img);
		//活动内容
		mRecentImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShoppingMallActivity.this, ProductReviews.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("goods", mGoods);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});

		// Two topic slots; the arrays index matches the header ids topic1 and topic2.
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

		// Each topic item sends its taps to onClick.
		for (RelativeLayout rl : mRecommmendItem) {
			rl.setOnClickListener(this);
		}

		// The adapter is built over mShoppingItemList, which the tasks update in place.
		mSimpleAdapter = new ShoppingMallAdapter(ShoppingMallActivity.this, mShoppingItemList);
		mPullListView.setAdapter(mSimpleAdapter);
		// Load-more starts off; doGuessLike turns it on once a full page of goods arrives.
		mPullListView.setPullLoadEnable(false);
		mPullListView.setPullRefreshEnable(true);

		// 刷新
		item1Refresh = new TaskItem();
		// get() does no request itself: it posts to handler, which clears the rows, asks for the
		// mall page and then queues the first guess-like page. doGuessLike calls update() after
		// parsing.
		item1Refresh.listener = new TaskListener() {
			@Override
			public void update() {
				// Appends the staged page and stops the refresh indicator; with an empty page only
				// the indicator is stopped.
				if (mTempGoods != null && mTempGoods.size() > 0) {
					mShoppingItemList.addAll(mTempGoods);
					mSimpleAdapter.notifyDataSetChanged();
					mTempGoods.clear();
				}
				mPullListView.stopRefresh();
			}

			@Override
			public void get() {
				try {
					// A fresh staging list for this refresh.
					mTempGoods = new ArrayList<ShoppingMallItem>();

					// Clearing happens before the requests so the refreshed rows replace the old
					// ones instead of being appended to them.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 清空商品列表
							mShoppingItemList.clear();
							getCatogoryAndDetail();
							// The nested post queues the guess-like request after the mall page
							// request has been started, beginning at offset 0.
							handler.post(new Runnable() {
								@Override
								public void run() {
									// 猜你喜欢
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
		// 获取更多
		item1More = new TaskItem();
		// Load-more task; like refresh, get() only posts the request and doGuessLike later calls
		// update().
		item1More.listener = new TaskListener() {
			@Override
			public void update() {
				// Appends the staged page below the existing rows and stops the load-more
				// indicator.
				if (mTempGoods != null && mTempGoods.size() > 0) {
					mShoppingItemList.addAll(mTempGoods);
					Log.d("main", Thread.currentThread().getName());
					mSimpleAdapter.notifyDataSetChanged();
					mTempGoods.clear();
				}
				mPullListView.stopLoadMore();
			}

			@Override
			public void get() {
				try {
					mTempGoods = new ArrayList<>();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The skip value is the current list size. For example, with
							// 10 goods listed it requests from offset 10.
							getGuessLike(mShoppingItemList.size(), item1More, false);
						}
					});
				} catch (Exception e) {
					// Drops any staged goods and shows the error text when posting fails.
					mTempGoods.clear();
					showToast(e.getMessage());
					e.printStackTrace();
				}
			}
		};
		// Pull gestures only queue the task items; all fetching goes through mTaskQueue.
		mPullListView.setAbOnListViewListener(new YlOnListViewListener() {
			@Override
			public void onRefresh() {
				mTaskQueue.execute(item1Refresh);
			}

			@Override
			public void onLoadMore() {
				mTaskQueue.execute(item1More);
			}
		});

		// 进入页面， 获取数据
		mTaskQueue.execute(item1Refresh);
	}
	/********************************************** 广告栏 *****************************/
	class ViewPagerBanner implements ViewPager.OnPageChangeListener {

		/**
		 * Inflater used by init to build the page views.
		 */
		private LayoutInflater inf;
		private SquareChildViewPager viewPager;
		/**
		 * One drawee per slot, filled in init; loadImg sets their images by slot index.
		 */
		private SimpleDraweeView[] imgArr = new SimpleDraweeView[Max];
		/**
		 * Page views reused by MyAdapter for every adapter position modulo their count.
		 */
		private View[] mViews;
		private SecStatesBarText ssb;
		/**
		 * Captions per slot, handed to SecStatesBarText in init and filled by loadImg.
		 */
		private String[] infos = new String[4];
		/**
		 * Banner height derived in init as 28/72 of the screen width, e.g. 720 px wide gives 280
		 * px.
		 */
		private int heightBanner;

		/**
		 * Fills at most Max slots from bannerGoods in order. A null entry is treated as an empty
		 * Recommend; an entry whose object_no is not set gets its caption but keeps its previous
		 * image. Each filled slot shows the good's poster URL, then the indicator is re-selected
		 * for viewImgIndex.
		 */
		public void loadImg(List<Recommend> bannerGoods) {
			Recommend recommend;
			int shortSide = Si.si().sWidth;

			// Stops at whichever comes first, list end or Max; e.g. six recommendations fill slots
			// 0 to 3.
			for (int i = 0; i < bannerGoods.size() && i != Max; ++i) {
				recommend = bannerGoods.get(i);
				if (recommend == null)
					recommend = new Recommend();
				// object_no holds a Goods only for entries of type "good", as set in
				// getCatogoryAndDetail.
				Goods goods = (Goods) recommend.object_no;
				infos[i] = recommend.show_words;
				if (goods == null)
					continue;
				// 取商品海报作为广告图
				String imgUrl = goods.poster.url;

				SimpleDraweeView draweeView = imgArr[i];
				//显示图片
				draweeView.setImageURI(Uri.parse(imgUrl));

				ssb.setSelected(viewImgIndex);
			}
		}

		/**
		 * Sizes the pager, builds Max page views with distinct ids, wires the indicator points and
		 * caption view into SecStatesBarText, then attaches the endless adapter and starts at
		 * position 400.
		 */
		protected void init(Context context, View view) {
			viewPager = (SquareChildViewPager) view.findViewById(R.id.viewPager);

			inf = LayoutInflater.from(context);
			int shortSide = Si.si().sWidth;

			// Integer result of width * 28 / 72, e.g. 1080 px gives 420 px.
			heightBanner = (int) (shortSide * 28.0f / 72.0f);

			// Replaces the activity's image loader with a new one configured below.
			imgLoader = new ImageDownloader(context);
			// 广告栏高度
			int heightB = getResources().getDimensionPixelOffset(R.dimen.height_banner);
			ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
			lp.height = heightB;
			viewPager.setLayoutParams(lp);

			mViews = new View[Max];

			imgLoader.setType(0);
			imgLoader.setErrorImage(R.drawable.image_error); // 加载出错时的图片
			imgLoader.setNoImage(R.drawable.image_error); // 没有图片时的图片

			// 设置图片资源
			int[] imgIds = new int[] { R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4 };
			// Each slot view gets its own id from imgIds so the slots are distinct views within
			// the pager.
			for (int i = 0; i < mViews.length; i++) {
				View v = inf.inflate(R.layout.img_viewpager_fresco, null);
				SimpleDraweeView img = (SimpleDraweeView) v.findViewById(R.id.img_res);

				img.setId(imgIds[i]);
				imgArr[i] = img;

				mViews[i] = v;
			}

			// 指示点
			int[] ivPoints = new int[] { R.id.img_point1, R.id.img_point2, R.id.img_point3, R.id.img_point4 };
			// Indicator points come from the header layout, one per slot.
			ImageView[] mPoints = new ImageView[ivPoints.length];
			for (int i = 0; i < ivPoints.length; i++) {
				mPoints[i] = (ImageView) view.findViewById(ivPoints[i]);
			}
			ssb = new SecStatesBarText((TextView) view.findViewById(R.id.text_info), mPoints, infos);

			viewPager.setAdapter(new MyAdapter());
			viewPager.setOnPageChangeListener(this);

			// Starting far from zero lets the user swipe backwards too; 400 % 4 = 0, so the first
			// slot shows first.
			viewPager.setCurrentItem(400);
		}

		/**
		 * Reports Integer.MAX_VALUE pages but backs them with the Max views in mViews; position p
		 * shows mViews[p % 4], e.g. 401 shows view 1.
		 */
		public class MyAdapter extends PagerAdapter {
			@Override
			public int getCount() {
				return Integer.MAX_VALUE;
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			/**
			 * Removes the view for the position's remainder; the same view may be added again by
			 * instantiateItem for another position.
			 */
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(mViews[position % mViews.length]);
			}

			@Override
			public Object instantiateItem(View container, int position) {
				ViewPager vp = ((ViewPager) container);
				// A view may still be attached for a neighbouring position with the same
				// remainder, so it is detached first; adding a view that already has a parent
				// throws.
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

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// 这个position就是显示图片框的位置
		@Override
		public void onPageSelected(int position) {
			// Keeps the indicator and viewImgIndex in step with the page; e.g. position 405
			// selects slot 1.
			ssb.setSelected(position % Max);
			viewImgIndex = position % Max;

		}
	}

	// 广告栏自动轮播
	private Message msgSwitchs = new Message();
	/**
	 * Calls handleMessage directly on the posting thread instead of sending msgSwitchs; the shared
	 * Message only carries what = 0.
	 */
	private Runnable autoSwitch = new Runnable() {
		@Override
		public void run() {
			msgSwitchs.what = 0;
			handlers.handleMessage(msgSwitchs);
		}
	};

	/**
	 * Advances the banner by one page and reschedules itself after DURATION even when the banner
	 * is missing or the switch throws, so the loop keeps going until onDestroy.
	 */
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mViewPagerBanner != null) {
					try {
						int index = mViewPagerBanner.viewPager.getCurrentItem();
						int item;
						item = index + 1;

						// Near the top of the int range the position wraps to 400, whose remainder
						// is 0, so the banner returns to the first slot.
						if (item > Integer.MAX_VALUE - 10)
							item = 400;
						mViewPagerBanner.viewPager.setCurrentItem(item, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				handlers.postDelayed(autoSwitch, DURATION);
				break;
			}
		}
	};

	// 活动倒计时
	private Message msgSwitch = new Message();
	/**
	 * Calls handler.handleMessage directly with what = 0 to redraw the countdown.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			msgSwitch.what = 0;
			handler.handleMessage(msgSwitch);
		}
	};

	/**
	 * Serves both as the countdown loop and as the main-thread target the task items post to.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Date now = new Date(System.currentTimeMillis());
				long toStart = start.getTime() - now.getTime();
				long toEnd = end.getTime() - now.getTime();
				// Hours are total hours, not modulo 24. Example: toStart = 90,061,000 ms gives
				// hours 25, minutes 1501 - 1500 = 1, seconds 90061 - 90000 - 60 = 1, days 1.
				long hours = toStart / 3600000L;
				long minutes = toStart / 60000L - hours * 60L;
				long seconds = toStart / 1000L - hours * 60L * 60L - minutes * 60L;
				long days = hours / 24L;
				mCountDownTag.setVisibility(View.VISIBLE);
				// Branches are checked in order: ended (end passed), running (start passed, end
				// ahead), not started with at least one day, else not started within a day, shown
				// as HH:MM:SS.
				if (toEnd < 0L) {
					// 活动已结束
					mCountDownTag.setText("\u5df2\u7ed3\u675f");
					mCountDownWords.setVisibility(View.GONE);
					mCountDownHours.setVisibility(View.GONE);
					mCountDownMinutes.setVisibility(View.GONE);
					mCountDownSecond.setVisibility(View.GONE);
					findViewById(R.id.partition1).setVisibility(View.GONE);
					findViewById(R.id.partition2).setVisibility(View.GONE);
				} else if (toStart < 0L && toEnd > 0L) {
					// 活动进行中，显示距结束时间
					mCountDownTag.setText("\u8ddd\u7ed3\u675f");
					// Same breakdown as above but measured to the end time.
					long endHours = toEnd / 3600000L;
					long endMinutes = toEnd / 60000L - endHours * 60L;
					long endSeconds = toEnd / 1000L - endHours * 60L * 60L - endMinutes * 60L;
					long endDays = endHours / 24L;
					// At one day or more only the day count is shown, since endHours would exceed
					// 23.
					if (endDays >= 1L) {
						mCountDownTag.setText("\u8ddd\u7ed3\u675f");
						mCountDownWords.setText(endDays + "\u5929");
						mCountDownWords.setVisibility(View.VISIBLE);
						mCountDownHours.setVisibility(View.GONE);
						mCountDownMinutes.setVisibility(View.GONE);
						mCountDownSecond.setVisibility(View.GONE);
						findViewById(R.id.partition1).setVisibility(View.GONE);
						findViewById(R.id.partition2).setVisibility(View.GONE);
					} else {
						mCountDownTag.setText("\u8ddd\u7ed3\u675f");
						mCountDownWords.setVisibility(View.GONE);
						mCountDownHours.setVisibility(View.VISIBLE);
						mCountDownMinutes.setVisibility(View.VISIBLE);
						mCountDownSecond.setVisibility(View.VISIBLE);
						findViewById(R.id.partition1).setVisibility(View.VISIBLE);
						findViewById(R.id.partition2).setVisibility(View.VISIBLE);
						mCountDownHours.setText(df.format(endHours));
						mCountDownMinutes.setText(df.format(endMinutes));
						mCountDownSecond.setText(df.format(endSeconds));
					}
				} else if (days >= 1L) {
					// 活动未开始，显示距开始天数
					mCountDownTag.setText("\u8ddd\u5f00\u59cb");
					mCountDownWords.setText(days + "\u5929");
					mCountDownWords.setVisibility(View.VISIBLE);
					mCountDownHours.setVisibility(View.GONE);
					mCountDownMinutes.setVisibility(View.GONE);
					mCountDownSecond.setVisibility(View.GONE);
					findViewById(R.id.partition1).setVisibility(View.GONE);
					findViewById(R.id.partition2).setVisibility(View.GONE);
				} else {
					mCountDownTag.setText("\u8ddd\u5f00\u59cb");
					mCountDownWords.setVisibility(View.GONE);
					mCountDownHours.setVisibility(View.VISIBLE);
					mCountDownMinutes.setVisibility(View.VISIBLE);
					mCountDownSecond.setVisibility(View.VISIBLE);
					findViewById(R.id.partition1).setVisibility(View.VISIBLE);
					findViewById(R.id.partition2).setVisibility(View.VISIBLE);
					mCountDownHours.setText(df.format(hours));
					mCountDownMinutes.setText(df.format(minutes));
					mCountDownSecond.setText(df.format(seconds));
				}
				// Reschedules in every branch, including after the end, until onDestroy removes
				// it.
				handler.postDelayed(runnable, 1000L);
				break;
			}
		}
	};

	/**
	 * Requests the mall page and, through CheckResult.deal, applies ad_recommends to the banner,
	 * the optional activity block to the featured good and countdown, good_topic_recommends to the
	 * topic slots, and navigation_details to the four category rows. Any exception is caught and
	 * printed, leaving whatever was applied before it in place.
	 */
	public void getCatogoryAndDetail() {
		YlRequestParams params = new YlRequestParams();
		String url = IxlazaCst.HOST + "/apppage/mall";
		mAbHttpUtil.get(url, params, new YlStringHttpResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String response) {
				CheckResult.deal(statusCode, response, ShoppingMallActivity.this, new DoResult() {
					@Override
					public void deal(String json) {
						try {
							// 写入文件
							String filename = "shopXJBL.txt";
							// The raw reply is written to a file before the empty check.
							writeFileSdcard(filename, json);

							// An empty reply leaves every widget and field as before.
							if (json.equals("")) {
								return;
							}
							JSONObject jsonObject = new JSONObject(json);
							// Cleared so the banner shows only this reply's entries.
							mBannerGoods.clear();
							JSONObject obj = null;
							// 广告栏目
							JSONArray jsonArray = jsonObject.getJSONArray("ad_recommends");
							for (int i = 0; i < jsonArray.length(); ++i) {
								obj = jsonArray.getJSONObject(i);
								// Each entry is parsed twice: whole as a Recommend, and for type
								// "good" its object field as a Goods stored in object_no.
								Recommend indexGoods = g.fromJson(jsonArray.getString(i), recommend);
								if (indexGoods.object_type.equals("good")) {
									Goods goodDetail = g.fromJson(obj.getString("object"), good);
									indexGoods.object_no = goodDetail;
								}
								mBannerGoods.add(indexGoods);
							}

							mViewPagerBanner.loadImg(mBannerGoods);
							// 顶部活动区数据
							if (jsonObject.has("activity")) {
								Type bann = new TypeToken<Banner>() {
								}.getType();
								JSONObject activityObj = jsonObject.getJSONObject("activity");
								JSONArray goods = activityObj.getJSONArray("goods");
								// The featured good is the first entry of the activity's goods
								// array.
								mGoods = g.fromJson(goods.getString(0), good);

								String ac1 = activityObj.getString("banner");
								Banner canlecdar = g.fromJson(ac1, bann);
								// 设置背景图片
								Log.d("test", canlecdar.url);
								mRecentImage.setImageURI(Uri.parse(canlecdar.url));

								String str1 = activityObj.getString("start_time");
								String str2 = activityObj.getString("end_time");
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								// The parsed times are shifted by the current zone and DST
								// offsets; e.g. with an 8-hour zone offset and no DST each instant
								// moves 28,800,000 ms later.
								Calendar cal = Calendar.getInstance();
								// 获取当前时区的时差
								int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
								// 获取是否为夏令时的时差
								int dstOffset = cal.get(Calendar.DST_OFFSET);
								start.setTime(sdf.parse(str1).getTime() + zoneOffset + dstOffset);
								end.setTime(sdf.parse(str2).getTime() + zoneOffset + dstOffset);
								// 开始倒计时
								handler.postDelayed(runnable, 1000);
								// 最后才显示活动的图片
								vRecentActivity.setVisibility(View.VISIBLE);
							}
							// 专题推荐
							mTopicRecommend.clear();
							Type _topic = new TypeToken<Topic>() {
							}.getType();
							JSONArray jsonArray1 = jsonObject.getJSONArray("good_topic_recommends");

							// Only entries of type "topic" fill a slot, and slot index follows
							// reply position, so entry i writes mTextViewRecommend[i].
							for (int i = 0; i < jsonArray1.length(); ++i) {
								obj = jsonArray1.getJSONObject(i);
								Recommend KindGoods = g.fromJson(jsonArray1.getString(i), recommend);
								if (KindGoods.object_type.equals("topic")) {
									Topic mKindsGood = g.fromJson(obj.getString("object"), _topic);
									KindGoods.object_no = mKindsGood;
									// 添加数据
									mRecommendGroupId = mKindsGood.group_id;
									mTextViewRecommend[i].setText(mKindsGood.title);
									// Shows the topic's view count followed by a fixed suffix.
									mTextViewTopicReadTimes[i].setText(mKindsGood.stat.view_count + "浏览");
									// firstImage returns null when the good has no images.
									mImgRecommend[i].setImageURI(firstImage(mKindsGood.good));

									mTopicRecommend.add(mKindsGood);
								}
							}

							/** 添加相应数据 navigation_details **/
							mNavigation.clear();
							// Gson parses the whole navigation_details array in one call.
							Type nav = new TypeToken<ArrayList<NavigationDetails>>() {
							}.getType();
							String s5 = jsonObject.getString("navigation_details");
							mNavigation = g.fromJson(s5, nav);
							Log.i("TAG", jsonObject.getString("navigation_details"));
							Log.i("TAG", "size-->" + mNavigation.size());
							// 男用玩具
							if (mNavigation.get(0).good_recommends.size() >= 1) {
								tvMan1Title.setText(mNavigation.get(0).good_recommends.get(0).show_words);
								// Price text is the currency prefix plus dfs output, e.g. 12.5
								// becomes the prefix followed by "12.50".
								tvMan1Price
										.setText(MARK_MONEY + dfs.format(mNavigation.get(0).good_recommends.get(0).object.price));
								sdvMan1.setImageURI(firstImage(mNavigation.get(0).good_recommends.get(0).object));
								// The tag is what onClick reads to open this good.
								llMan1.setTag(mNavigation.get(0).good_recommends.get(0).object);
							}
							if (mNavigation.get(0).good_recommends.size() >= 2) {
								tvMan2Title.setText(mNavigation.get(0).good_recommends.get(1).show_words);
								tvMan2Price
										.setText(MARK_MONEY + dfs.format(mNavigation.get(0).good_recommends.get(1).object.price));
								sdvMan2.setImageURI(firstImage(mNavigation.get(0).good_recommends.get(1).object));
								llMan2.setTag(mNavigation.get(0).good_recommends.get(1).object);
							}
							if (mNavigation.get(0).good_recommends.size() >= 3) {
								tvMan3Title.setText(mNavigation.get(0).good_recommends.get(2).show_words);
								tvMan3Price
										.setText(MARK_MONEY + dfs.format(mNavigation.get(0).good_recommends.get(2).object.price));
								sdvMan3.setImageURI(firstImage(mNavigation.get(0).good_recommends.get(2).object));
								llMan3.setTag(mNavigation.get(0).good_recommends.get(2).object);
							}
							// 女用玩具
							if (mNavigation.get(1).good_recommends.size() >= 1) {
								tvWoMan1Title.setText(mNavigation.get(1).good_recommends.get(0).show_words);
								tvWoMan1Price
										.setText(MARK_MONEY + dfs.format(mNavigation.get(1).good_recommends.get(0).object.price));
								sdvWoMan1.setImageURI(firstImage(mNavigation.get(1).good_recommends.get(0).object));
								llWoMan1.setTag(mNavigation.get(1).good_recommends.get(0).object);
							}
							if (mNavigation.get(1).good_recommends.size() >= 2) {
								tvWoMan2Title.setText(mNavigation.get(1).good_recommends.get(1).show_words);
								tvWoMan2Price
										.setText(MARK_MONEY + dfs.format(mNavigation.get(1).good_recommends.get(1).object.price));
								sdvWoMan2.setImageURI(firstImage(mNavigation.get(1).good_recommends.get(1).object));
								llWoMan2.setTag(mNavigation.get(1).good_recommends.get(1).object);
							}
							if (mNavigation.get(1).good_recommends.size() >= 3) {
								tvWoMan3Title.setText(mNavigation.get(1).good_recommends.get(2).show_words);
								tvWoMan3Price
										.setText(MARK_MONEY + dfs.format(mNavigation.get(1).good_recommends.get(2).object.price));
								sdvWoMan3.setImageURI(firstImage(mNavigation.get(1).good_recommends.get(2).object));
								llWoMan3.setTag(mNavigation.get(1).good_recommends.get(2).object);
							}
							// 套套天堂
							if (mNavigation.get(2).good_recommends.size() >= 1) {
								tvCondom1Title.setText(mNavigation.get(2).good_recommends.get(0).show_words);
								tvCondom1Price
										.setText(MARK_MONEY + dfs.format(mNavigation.get(2).good_recommends.get(0).object.price));
								sdvCondom1.setImageURI(firstImage(mNavigation.get(2).good_recommends.get(0).object));
								llCondom1.setTag(mNavigation.get(2).good_recommends.get(0).object);
							}
							if (mNavigation.get(2).good_recommends.size() >= 2) {
								tvCondom2Title.setText(mNavigation.get(2).good_recommends.get(1).show_words);
								tvCondom2Price
										.setText(MARK_MONEY + dfs.format(mNavigation.get(2).good_recommends.get(1).object.price));
								sdvCondom2.setImageURI(firstImage(mNavigation.get(2).good_recommends.get(1).object));
								llCondom2.setTag(mNavigation.get(2).good_recommends.get(1).object);
							}
							if (mNavigation.get(2).good_recommends.size() >= 3) {
								tvCondom3Title.setText(mNavigation.get(2).good_recommends.get(2).show_words);
								tvCondom3Price
										.setText(MARK_MONEY + dfs.format(mNavigation.get(2).good_recommends.get(2).object.price));
								sdvCondom3.setImageURI(firstImage(mNavigation.get(2).good_recommends.get(2).object));
								llCondom3.setTag(mNavigation.get(2).good_recommends.get(2).object);
							}
							// 情趣周边
							if (mNavigation.get(3).good_recommends.size() >= 1) {
								tvOther1Title.setText(mNavigation.get(3).good_recommends.get(0).show_words);
								tvOther1Price
										.setText(MARK_MONEY + dfs.format(mNavigation.get(3).good_recommends.get(0).object.price));
								sdvOther1.setImageURI(firstImage(mNavigation.get(3).good_recommends.get(0).object));
								llOther1.setTag(mNavigation.get(3).good_recommends.get(0).object);
							}
							if (mNavigation.get(3).good_recommends.size() >= 2) {
								tvOther2Title.setText(mNavigation.get(3).good_recommends.get(1).show_words);
								tvOther2Price
										.setText(MARK_MONEY + dfs.format(mNavigation.get(3).good_recommends.get(1).object.price));
								sdvOther2.setImageURI(firstImage(mNavigation.get(3).good_recommends.get(1).object));
								llOther2.setTag(mNavigation.get(3).good_recommends.get(1).object);
							}
							if (mNavigation.get(3).good_recommends.size() >= 3) {
								tvOther3Title.setText(mNavigation.get(3).good_recommends.get(2).show_words);
								tvOther3Price
										.setText(MARK_MONEY + dfs.format(mNavigation.get(3).good_recommends.get(2).object.price));
								sdvOther3.setImageURI(firstImage(mNavigation.get(3).good_recommends.get(2).object));
								llOther3.setTag(mNavigation.get(3).good_recommends.get(2).object);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, String responseBody, Throwable error) {
				// 失败
				showToast(error.getMessage());
				removeProgressDialog();
			}

			@Override
			public void onFinish() {
				// Runs after success or failure and stops both list indicators.
				removeProgressDialog();
				mPullListView.stopLoadMore();
				mPullListView.stopRefresh();
			}
		});
	}

	/** The good's first image, or null (no image) for a good without images. */
	private static Uri firstImage(Goods goods) {
		return goods.images == null || goods.images.isEmpty() ? null : Uri.parse(goods.images.get(0).url);
	}

	/**
	 * 请求猜你喜欢的商品
	 * 
	 * @param page
	 *            跳过的商品数
	 * @param item1
	 *            请求完成后更新的任务
	 * @param b
	 *            是否为刷新
	 */
	public void getGuessLike(int page, final TaskItem item1, final boolean b) {
		// Builds skip and limit into the query string; e.g. page 20 gives skip=20&limit=10. item1
		// and b are handed through to doGuessLike.
		YlRequestParams params = new YlRequestParams();
		String url = IxlazaCst.HOST + "/mall/guess_like_goods?skip=" + page + "&limit=" + pageSize1;
		Log.d("TAG", url);
		mAbHttpUtil.get(url, params, new YlStringHttpResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String response) {
				CheckResult.deal(statusCode, response, ShoppingMallActivity.this, new DoResult() {
					@Override
					public void deal(String json) {
						// 写入文件
						String filename = "guessXJBL.txt";
						// The raw reply is written to a file before parsing.
						writeFileSdcard(filename, json);
						/**** 成功的操作及数据获取 ***********/
						doGuessLike(json, item1, b);
					}
				});
			}

			@Override
			public void onFailure(int statusCode, String responseBody, Throwable error) {
				// 失败
				showToast(error.getMessage());
				removeProgressDialog();
			}

			@Override
			public void onFinish() {
				// Stops both list indicators whichever task started the request.
				removeProgressDialog();
				mPullListView.stopLoadMore();
				mPullListView.stopRefresh();
			}
		});
	}

	/**
	 * 解析猜你喜欢的商品数据
	 * 
	 * @param json
	 *            返回的数据
	 * @param item1
	 *            解析完成后更新的任务
	 * @param b
	 *            是否为刷新
	 */
	public void doGuessLike(String json, TaskItem item1, boolean b) {
		// Parses one page into mTempGoods and hands it to item1's update(). An empty reply returns
		// before update(), so the list indicator is then stopped only by onFinish.
		JSONObject jsonObject;

		try {
			// Cleared first so a failed parse leaves nothing staged.
			mTempGoods.clear();
			if (json.equals("")) {
				return;
			}
			Gson g = new Gson();
			Type type = new TypeToken<Goods>() {
			}.getType();
			jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("goods");

			// A short page means the end was reached; e.g. 7 goods with a page size of 10 turns
			// load-more off.
			if (jsonArray.length() < pageSize1) {
				mPullListView.setPullLoadEnable(false); // 不让加载更多的数据
			} else {
				mPullListView.setPullLoadEnable(true);
			}

			// 得到商品的所有信息
			for (int i = 0; i < jsonArray.length(); ++i) {
				ShoppingMallItem shopItem = new ShoppingMallItem();
				{
					shopItem.goods = g.fromJson(jsonArray.getString(i), type);
				}

				mTempGoods.add(shopItem);
			}
			// Runs the task's update(), which appends the staged goods and stops the indicator.
			item1.listener.update();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches by view id: goods taps send the tagged Goods as the "goods" extra to
	 * ProductReviews, the cloud item sends its id to ShoppingYunGouDetail, and category icons open
	 * ShoppingProductCatogoryActivity with a navigation id and display name.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgbtn_rl_shopcart: {
			// 转入购物车
			Intent shopCartIntent = new Intent(ShoppingMallActivity.this, ShoppingCartActivity.class);
			startActivity(shopCartIntent);
		}
			break;

		case R.id.hlistview_item: // 跳转到详情页面
		{
			Goods mGoods = (Goods) view.getTag();
			Intent intent = new Intent(ShoppingMallActivity.this, ProductReviews.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("goods", mGoods);
			intent.putExtras(mBundle);
			startActivity(intent);
		}
			break;

		case R.id.content_left: // 跳转到详情页面
		case R.id.content_right: // 跳转到详情页面
		{
			Object tag = view.getTag();
			// Only a Goods tag opens the detail screen; other or missing tags are ignored.
			if (tag != null && tag instanceof Goods) {
				Goods mGoods = (Goods) tag;
				Intent intent = new Intent(ShoppingMallActivity.this, ProductReviews.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("goods", mGoods);
				intent.putExtras(mBundle);
				startActivity(intent);
			}

		}
			break;

		case R.id.item_1: // 跳转到详情页面
		case R.id.item_2: // 跳转到详情页面
		case R.id.item_3: // 跳转到详情页面
		{
			Goods mGoods = (Goods) view.getTag();
			if (mGoods != null) {
				Intent intent = new Intent(ShoppingMallActivity.this, ProductReviews.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("goods", mGoods);
				intent.putExtras(mBundle);
				startActivity(intent);
			}

		}
			break;

		case R.id.hlistview_item_yungou: // 云购跳转到详情页面
			Object tag = view.getTag();
			// Only a Cloud tag opens the cloud detail screen.
			if (tag != null && tag instanceof Cloud) {
				Cloud cloud = (Cloud) tag;
				Intent intent = new Intent(ShoppingMallActivity.this, ShoppingYunGouDetail.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("id", cloud.id);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			break;

		case R.id.iv_man:
			Intent intent = new Intent(ShoppingMallActivity.this, ShoppingProductCatogoryActivity.class);
			Bundle mBundle = new Bundle();
			// Category icons do nothing until navigation data has been loaded.
			if (mNavigation != null && !mNavigation.isEmpty()) {
				mBundle.putString("id", mNavigation.get(0).navigation_id);
				mBundle.putString("name", "男用玩具");
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			break;
		case R.id.ll_man_1:
		case R.id.ll_man_2:
		case R.id.ll_man_3:
		case R.id.ll_woman_1:
		case R.id.ll_woman_2:
		case R.id.ll_woman_3:
		case R.id.ll_condom_1:
		case R.id.ll_condom_2:
		case R.id.ll_condom_3:
		case R.id.ll_other_1:
		case R.id.ll_other_2:
		case R.id.ll_other_3:
			// The row's tag was set from its section's recommendation during the mall page load.
			Object mTag = view.getTag();
			if (mTag != null && mTag instanceof Goods) {
				Goods mGoods1 = (Goods) mTag;
				Intent mIntent = new Intent(ShoppingMallActivity.this, ProductReviews.class);
				Bundle mBundle1 = new Bundle();
				mBundle1.putSerializable("goods", mGoods1);
				mIntent.putExtras(mBundle1);
				startActivity(mIntent);
			}
			break;

		case R.id.iv_woman:
			intent = new Intent(ShoppingMallActivity.this, ShoppingProductCatogoryActivity.class);
			mBundle = new Bundle();
			if (mNavigation != null && !mNavigation.isEmpty()) {
				mBundle.putString("id", mNavigation.get(1).navigation_id);
				mBundle.putString("name", "女用玩具");
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			break;
		case R.id.iv_condom:
			intent = new Intent(ShoppingMallActivity.this, ShoppingProductCatogoryActivity.class);
			mBundle = new Bundle();
			if (mNavigation != null && !mNavigation.isEmpty()) {
				mBundle.putString("id", mNavigation.get(2).navigation_id);
				mBundle.putString("name", "套套天堂");
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			break;
		case R.id.iv_other:
			intent = new Intent(ShoppingMallActivity.this, ShoppingProductCatogoryActivity.class);
			mBundle = new Bundle();
			if (mNavigation != null && !mNavigation.isEmpty()) {
				mBundle.putString("id", mNavigation.get(3).navigation_id);
				mBundle.putString("name", "情趣周边");
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			break;

		default:
			break;
		}

	}

	// 针对viewpager进行点击操作
	public void onClickBanner() {

		// Opens the good behind the current slot. It returns early when no banner data has arrived
		// or the entry is null; otherwise the extra is whatever object_no holds, which is a Goods
		// for entries of type "good".
		if (mBannerGoods.size() == 0) {
			return;
		}
		Recommend recommend = mBannerGoods.get(viewImgIndex);
		if (recommend == null) {
			return;
		}

		Goods mGoods = (Goods) (recommend.object_no);
		Intent intent = new Intent(ShoppingMallActivity.this, ProductReviews.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("goods", mGoods);
		intent.putExtras(mBundle);
		startActivity(intent);

	}
}
