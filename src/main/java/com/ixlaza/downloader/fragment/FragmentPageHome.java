/*
 * Shows a home feed of hot topics in a ListView, loaded page by page from the server, with
 * swipe-to-refresh, a load-more footer at the end of the list, and a rotating banner header built
 * from recommendations in the same response. onCreateView inflates the layout once. On that first
 * inflation it wires the views, starts an initial refresh and registers a receiver for refresh and
 * sign-in broadcasts. getHomeList is the only network path: refresh calls it with skip 0 and no
 * task item, and load-more calls it through a task queue with the running serverSkip. Both
 * callbacks end in the same cleanup, which resets the loading flag, footer and spinner, while a
 * handler advances the banner every six seconds.
 */
package com.ixlaza.downloader.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.ac.PostDetailActivity;
import com.ixlaza.downloader.ac.SearchCommunityActivity;
import com.ixlaza.downloader.adapter.InvitationNormalNoUserAdapter;
import com.ixlaza.downloader.util.ListViewAnimation;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.ixlaza.util.update.CheckTools;
import com.selrivio.model.star.Star;
import com.selrivio.model.topic.AdObject;
import com.selrivio.model.topic.Group;
import com.selrivio.model.topic.Recommend;
import com.selrivio.model.topic.Topic;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;
import com.selrivio.view.SecStatesBarText2;
import com.selrivio.view.SquareChildViewPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPageHome extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	/**
	 * Kept across onCreateView calls so the inflated layout and its state survive when the
	 * fragment's view is recreated.
	 */
	private View rootView = null;
	/**
	 * True only on the onCreateView call that inflated rootView, and gates all one-time setup.
	 */
	private boolean isFirstLoad = false;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Topics requested per page; a reply shorter than this turns paging off through allowLoadMore.
	 */
	private int pageSize = 10;
	private SwipeRefreshLayout swipeRefreshLayout;

	private ImageButton imgbtn_search;
	private ImageView meBtn;

	private RelativeLayout title;

	/**
	 * Load-more task run by mTaskQueue: its listener's get starts the request, and update is
	 * called back from getHomeList when the response finishes.
	 */
	private TaskItem item1More;
	private TaskQueue mTaskQueue;

	private InvitationNormalNoUserAdapter mHomeAdapter;
	private List<Topic> homeList;
	private List<Topic> homeTempList;

	/**
	 * Banner recommendations from the latest successful reply, cleared and rebuilt on each one.
	 */
	private List<Recommend> homeTopList = new ArrayList<Recommend>();
	private ViewPagerBanner mViewPagerBanner;
	private View mViewBanner;
	/**
	 * Number of banners; the pager uses it for its page count and for position-to-index modulo,
	 * and auto-switching needs more than one.
	 */
	private int bannerCount;
	private ListView listview;
	/**
	 * Index in homeTopList of the banner on screen, set in onPageSelected and read by
	 * testOpenGroup and loadImg.
	 */
	private int viewImgIndex = 0;
	private View commtentsFootterView;
	private ImageButton loadmore_image;
	private ObjectAnimator loadMoreRoate;
	/**
	 * Set by the first idle-at-bottom event and consumed by the next one; onScroll clears it, so a
	 * load starts only when two such idle events arrive with no onScroll callback between them.
	 */
	private boolean canLoadMore = false;
	/**
	 * Rows from the first visible one to the end, updated in onScroll; it equals visibleItemCount
	 * only when the end of the list is on screen.
	 */
	private int scorllItemCount = 0;
	private int visibleItemCount = 0;
	/**
	 * False once a page returns fewer than pageSize topics; reaching the bottom then shows a "no
	 * more" toast instead of loading.
	 */
	private boolean allowLoadMore = true;
	/**
	 * Blocks a second load-more while one is running; both response callbacks clear it.
	 */
	private boolean loading = false;
	/**
	 * Raw count of topics received since the last refresh, used as the skip of the next page.
	 */
	private int serverSkip = 0;
	/**
	 * Bound to the thread that constructs the fragment; load-more requests are posted through it.
	 */
	private Handler handler = new Handler();
	private TextView sign_message;
	private LinearLayout linear_empty; // shown when the list is empty

	/**
	 * One Message reused for every tick; only its what field is read.
	 */
	private Message msgSwitch = new Message();
	/**
	 * Calls handlers.handleMessage directly instead of sending the message, so each tick runs when
	 * this runnable fires, and that call schedules the next tick.
	 */
	private Runnable autoSwitchs = new Runnable() {
		@Override
		public void run() {
			msgSwitch.what = 0;
			handlers.handleMessage(msgSwitch);
		}
	};
	private Handler handlers = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				if (mViewPagerBanner != null) {
					try {
						// A single banner has a page count of 1, so advancing is skipped unless
						// there are at least two.
						if (MainActivity1.bannerSwitch && bannerCount > 1) {
							int d = mViewPagerBanner.viewPager.getCurrentItem() + 1;
							// Pages run up to Integer.MAX_VALUE, so close to that end the target
							// index jumps back to 400, which keeps d + 1 from overflowing.
							d = d > Integer.MAX_VALUE - 10 ? 400 : d;
							mViewPagerBanner.viewPager.setCurrentItem(d, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Rescheduled on every tick, whether or not the pager moved, so the cycle runs
				// until onDestroy removes the callback.
				postDelayed(autoSwitchs, 6000);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// Must run before the isFirstLoad test because it is what sets the flag.
		checkViewState();
		// init runs first because it assigns context, the views and the adapter that every later
		// setup call uses; later onCreateView calls skip this block and return the same view.
		if (isFirstLoad) {
			init();
			initData();
			meBtnClick();
			measuredTitleHeight();
			initListViewMyGroup();
			((MainActivity1) context).showSignInPrompt();
			CheckTools.checkUpdate((MainActivity1) context, true);
			// Registered only once, on the first load, to match the single unregister in
			// onDestroy.
			registerBoradcastReceiver();
		}
		((MainActivity1) context).smSwitchListener(meBtn);
		return rootView;
	}

	private void setListViewAnimation() {
		listview.setLayoutAnimation(ListViewAnimation.getListAnim());
	}

	@Override
	public void onResume() {
		// The sign badge follows IxlazaCst.firstSigin with the same rule as the SIGN broadcast;
		// INVISIBLE keeps its space in the layout.
		super.onResume();
		/**
		 * 自动刷新签到图标
		 */
		if (IxlazaCst.firstSigin) {
			sign_message.setVisibility(View.VISIBLE);
		} else {
			sign_message.setVisibility(View.INVISIBLE);
		}
	}

	private void measuredTitleHeight() {
		// UNSPECIFIED specs let the title report its natural height even before layout, and the
		// result is published in a static field.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		title.measure(w, h);
		IxlazaAPP.TITLE_HEIGHT = title.getMeasuredHeight();
	}

	/**
	 * Inflates fragment_home only when no root exists, then detaches rootView from any earlier
	 * parent, because returning a view that still has a parent from onCreateView would fail when
	 * it is attached again.
	 */
	private boolean checkViewState() {
		if (rootView != null)
			isFirstLoad = false;
		if (rootView == null) {
			isFirstLoad = true;
			rootView = inflater.inflate(R.layout.fragment_home, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
			parent.removeView(rootView);
		return isFirstLoad;
	}

	/**
	 * Binds the views and builds the adapter and load-more footer; context is assigned here, so
	 * this must precede any method that casts it.
	 */
	public void init() {
		context = getActivity();

		homeList = new ArrayList<Topic>();
		homeTempList = new ArrayList<Topic>();
		
		mTaskQueue = TaskQueue.getInstance();
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

		meBtn = (ImageView) rootView.findViewById(R.id.me_btn);
		listview = (ListView) rootView.findViewById(R.id.listview);
		sign_message = (TextView) rootView.findViewById(R.id.sign_message);

		linear_empty = (LinearLayout) rootView.findViewById(R.id.home_empty_view);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);

		title = (RelativeLayout) rootView.findViewById(R.id.title);
		imgbtn_search = (ImageButton) rootView.findViewById(R.id.imgbtn_search);
		imgbtn_search.setOnClickListener(this);

		mHomeAdapter = new InvitationNormalNoUserAdapter(this, homeList,
				R.layout.item_invitation_hot, new int[] { R.id.text_title, R.id.text_content, R.id.text_user_name,
						R.id.text_time, R.id.text_msg_num, R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5,
						R.id.image6 }, false);

		// The footer is inflated once, then added and removed around each load-more.
		commtentsFootterView = inflater.inflate(R.layout.item_footter_lode_more, null);
		loadmore_image = (ImageButton) commtentsFootterView.findViewById(R.id.footter_loadmore_image);
		// Spins to 3600 degrees over 2 s and repeats without end (repeat count -1), until a
		// response callback cancels it.
		loadMoreRoate = ObjectAnimator.ofFloat(loadmore_image, "rotation", 3600);
		loadMoreRoate.setStartDelay(100);
		loadMoreRoate.setDuration(2000);
		loadMoreRoate.setInterpolator(new AccelerateDecelerateInterpolator());
		loadMoreRoate.setRepeatCount(-1);
	}

	private void meBtnClick() {
		// Opens the host activity's sliding menu.
		meBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity1) context).sm.showMenu(true);
			}
		});
	}

	/**
	 * True when the last visible position is at least count - 2 and the bottom of that child sits
	 * within the list's bottom; with 10 items, position 8 passes and 7 fails.
	 */
	private boolean isLastItemVisible() {
		final int count = mHomeAdapter.getCount();
		final int lastVisibleItemPosition = listview.getLastVisiblePosition();
		if (lastVisibleItemPosition >= count - 1 - 1) {
			final int childIndex = lastVisibleItemPosition - listview.getFirstVisiblePosition();
			final int childCount = listview.getChildCount();
			// Clamps to the last child in case the position difference runs past the number of
			// attached children.
			final int index = Math.min(childIndex, childCount - 1);
			final View lastVisibleChild = listview.getChildAt(index);
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= listview.getBottom();
			}
		}
		return false;
	}
	
	private void listViewScrollListener() {
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more is considered only when scrolling has stopped, the last item shows,
				// the rest of the list fits on screen and no load is running.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLastItemVisible()
						&& scorllItemCount == visibleItemCount && loading == false) {
					if (listview.getBottom() == listview.getChildAt(visibleItemCount - 1).getBottom()) {
						if (canLoadMore) {
							if (allowLoadMore) {
								loading = true;
								// The footer is added before setSelection: with the banner header
								// at position 0 and 10 topics at 1 to 10, position 11 is the
								// footer, so the spinner scrolls into view.
								listview.addFooterView(commtentsFootterView);
								listview.setSelection(mHomeAdapter.getCount() + 1);
								loadMoreRoate.start();
								// The queue runs item1More, whose get posts the request for the
								// next page.
								mTaskQueue.execute(item1More);

							} else {
								ToastUtils.showToast(R.string.text_no_more, context, true);
							}
							// Disarmed after any attempt, so the next one needs a fresh pair of
							// idle events.
							canLoadMore = false;
						} else {
							canLoadMore = true;
						}

					}
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				FragmentPageHome.this.scorllItemCount = totalItemCount - firstVisibleItem;
				FragmentPageHome.this.visibleItemCount = visibleItemCount;
				if (FragmentPageHome.this.canLoadMore == true)
					FragmentPageHome.this.canLoadMore = false;

			}
		});
	}

	/***
	 * Sets up the scroll listener and the load-more task.
	 */
	public void initListViewMyGroup() {

		listViewScrollListener(); 

		// getHomeList calls update through item.listener when a load-more response finishes, so
		// the adapter refresh happens there.
		item1More = new TaskItem();
		item1More.listener = new TaskListener() {
			public void update() {
				mHomeAdapter.notifyDataSetChanged();
				homeTempList.clear();
			}

			public void get() {
				try {
					handler.post(new Runnable() {
						public void run() {
							// The next page starts at the number of topics the server has returned
							// so far. The post moves the request onto the handler created with the
							// fragment.
							getHomeList(serverSkip, item1More, false);
						}
					});
				} catch (Exception e) {
					// Mirrors the response cleanup, since a loading flag left true would block
					// every later load-more.
					homeTempList.clear();
					e.printStackTrace();
					loadMoreRoate.cancel();
					listview.removeFooterView(commtentsFootterView);
					loading = false;
				}
			}
		};

	}

	public void initData() {
		// Posting defers the spinner until the layout can show it; the refresh itself starts 800
		// ms later, and the REFRESH broadcast repeats the same sequence.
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
	 * 首页话题热门...
	 * @param skip
	 * @param item
	 * @param isRefresh
	 */
	
	public void getHomeList(int skip, final TaskItem item, final boolean isRefresh) {
		// For the second page after 10 topics this gives skip=10&limit=10, and the flag asks the
		// server to include banner topics.
		String urlString = IxlazaCst.HOST + "/apppage/tribe_hot?skip=" + skip + "&limit=" + pageSize
		+ "&is_contain_banner_topics=" + "true";
		HashMap<String, Object> params = new HashMap<String, Object>();
		HttpUtil.newIntance().get(context,urlString, new RJsonReqHandler(params) {

			@Override
			public void ReqYes(Object arg0, final String enJson) {
				try {
					// An empty body skips parsing but still reaches the finally cleanup.
					if (!enJson.equals("")) {
						Gson gson = new Gson();
						Type type3 = new TypeToken<Topic>() {}
						.getType();
						JSONArray jsonarray = new JSONObject(enJson).getJSONArray("topics");
						// The old list is cleared only once a non-empty reply has arrived, so a
						// failed refresh keeps the items on screen.
						if (isRefresh) {
							homeList.clear();
							serverSkip = 0;
						}
						// Counts the raw array before filtering: 10 returned with 2 filtered shows
						// 8 topics but still advances serverSkip by 10, keeping server paging
						// aligned.
						serverSkip += jsonarray.length();
						// A short page such as 7 of 10 marks the end of the data.
						if(jsonarray.length() < pageSize){
							allowLoadMore = false;
						}else{
							allowLoadMore = true;
						}
						for (int i = 0; i < jsonarray.length(); i++) {
							Topic topic = gson.fromJson(jsonarray.getString(i), type3);
								// skip topics whose creator has status "2"
									if(!topic.creator.status.equals("2")){
										topic.isFirst=true;
										homeList.add(topic);
									}
						}
						// The empty view also appears when every returned topic was filtered out.
						if(homeList.size()==0){
							linear_empty.setVisibility(View.VISIBLE);
						}else{
							linear_empty.setVisibility(View.GONE);
						}
					}

					// The banner pass parses the same body; if banner_recommends is missing, the
					// exception jumps to the catch after the topics are already added.
					if (!enJson.equals("")) {
						homeTopList.clear();
						Type type = new TypeToken<Star>() {
						}.getType();
						Type type1 = new TypeToken<Topic>() {
						}.getType();
						Type type2 = new TypeToken<Group>() {
						}.getType();
						Type type3 = new TypeToken<Recommend>() {
						}.getType();
						JSONObject jsonObj = new JSONObject(enJson);
						JSONArray tops = jsonObj.getJSONArray("banner_recommends");
						Gson gson = new Gson();
						// The list was just cleared, so this test always passes.
						if (homeTopList.size() <= 3) {
							for (int i = 0; i < tops.length(); i++) {
								JSONObject top = tops.getJSONObject(i);
								// Each recommendation is parsed whole, then its object is parsed
								// again as Star, Group or Topic by object_type; any other type
								// keeps object_no as first parsed.
								Recommend recommend = gson.fromJson(tops.getString(i), type3);
								if (recommend.object_type.equals("star")) {
									recommend.object_no = (AdObject) gson.fromJson(top.getString("object"), type);
								} else if (recommend.object_type.equals("group")) {
									recommend.object_no = (AdObject) gson.fromJson(top.getString("object"), type2);
								} else if (recommend.object_type.equals("topic")) {
									recommend.object_no = (AdObject) gson.fromJson(top.getString("object"), type1);
								}
								homeTopList.add(recommend);
							}

							// The banner header is rebuilt on each reply: the old header is
							// removed and a freshly inflated one is added.
							if (homeTopList.size() != 0) {
								bannerCount = homeTopList.size();
								listview.removeHeaderView(mViewBanner);
								LayoutInflater inflater = LayoutInflater.from(getActivity());
								mViewBanner = inflater.inflate(R.layout.item_banner_topic, null);
								listview.addHeaderView(mViewBanner);
								// A null mViewPagerBanner means this is the first banner header,
								// so the adapter is set only after the header is in place.
								if (mViewPagerBanner == null)
									listview.setAdapter(mHomeAdapter);
								SquareChildViewPager vp = (SquareChildViewPager) mViewBanner.findViewById(R.id.viewPager);
								( (MainActivity1) context ).sm.addIgnoredView(vp);
								// A single tap opens the topic of the banner currently shown.
								vp.setOnSingleTouchListener(new SquareChildViewPager.OnSingleTouchListener() {
									public void onSingleTouch() {
										try {
											testOpenGroup();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								viewPagerTouch(vp);
								// The auto-switch cycle is started only with the first banner;
								// later rebuilds reuse the running cycle, which reads the new
								// mViewPagerBanner field.
								if (mViewPagerBanner == null) {
									handlers.removeCallbacks(autoSwitchs);
									handlers.postDelayed(autoSwitchs, 6000);
								}
								mViewPagerBanner = new ViewPagerBanner();
								mViewPagerBanner.loadImg(getActivity(), mViewBanner, homeTopList);
							} else {
								// With no recommendations the header goes and the field is nulled,
								// so ticks do nothing and the next banner reply counts as the
								// first.
								listview.removeHeaderView(mViewBanner);
								mViewPagerBanner = null;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after success, an empty body or a parse error, and sets the adapter
					// even when no banner arrived.
					if (listview.getAdapter() == null)
						listview.setAdapter(mHomeAdapter);
					loadMoreRoate.cancel();
					listview.removeFooterView(commtentsFootterView);
					swipeRefreshLayout.setRefreshing(false);
					loading = false;
					// A non-null item marks a load-more, whose update notifies the adapter; a
					// refresh passes null and notifies directly.
					if (item != null) {
						item.listener.update();
						loadMoreRoate.cancel();
					} else {
						mHomeAdapter.notifyDataSetChanged();
						swipeRefreshLayout.setRefreshing(false);
					}
				}
			}

			@Override
			public void ReqNo(Object obj, SPException exception) {
				swipeRefreshLayout.setRefreshing(false);
				loadMoreRoate.cancel();
				listview.removeFooterView(commtentsFootterView);
				loading = false;
				if (item != null) {
					item.listener.update();
					loadMoreRoate.cancel();
				} else {
					mHomeAdapter.notifyDataSetChanged();
					swipeRefreshLayout.setRefreshing(false);
				}
				ToastUtils.showToast(exception.getMessage(), context, true);
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	private void viewPagerTouch(SquareChildViewPager vp) {
		vp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					swipeRefreshLayout.setEnabled(false);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					swipeRefreshLayout.setEnabled(true);
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Picks the recommendation at viewImgIndex and opens PostDetailActivity with its topic id
	 * under "id"; a 20-character title is cut to its first 15 for the map.
	 */
	public void testOpenGroup() {
		Map<String, String> map = new HashMap<String, String>();

		if (homeTopList.size() == 0)
			return;
		// The modulo keeps the index valid if a refresh returned fewer banners.
		Recommend recommend = homeTopList.get(viewImgIndex % homeTopList.size());
		if (recommend == null)
			return;
		Topic topic = (Topic) recommend.object_no;
		String title = topic.title;
		if (title.length() > 15)
			map.put("Topic", title.substring(0, 15));
		else
			map.put("Topic", title);

		Intent intent = new Intent(getActivity(), PostDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", topic.id);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * Called from onPageSelected; the null check covers calls made before init has bound the
	 * layout.
	 */
	protected void enableDisableSwipeRefresh(boolean enable) {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(enable);
		}
	}

	@Override
	public void onRefresh() {
		// Skip 0 and a null item make the response clear the list and reset serverSkip.
		getHomeList(0, null, true);
	}

	/**
	 * Builds the endless banner: a fixed pool of page views, 1 or 12, reused by position modulo
	 * pool size, with images assigned round-robin from the recommendations and a dot indicator
	 * with a caption.
	 */
	class ViewPagerBanner implements ViewPager.OnPageChangeListener {
		private SquareChildViewPager viewPager;
		private SecStatesBarText2 pointIndicator;
		private View[] mViews;
		private LayoutInflater inf;
		/**
		 * Twelve is divisible by 2, 3 and 4, so slot i shows recommendation i % n; with 3 banners,
		 * page 7 uses slot 7 and recommendation 7 % 3 = 1, matching the indicator.
		 */
		private SimpleDraweeView[] imgArr = new SimpleDraweeView[12];
		/**
		 * Four captions for four dots; with more than four recommendations only the first four are
		 * shown.
		 */
		private String[] infos = new String[4];

		public void loadImg(Context context, View v, List<Recommend> recommends) {

			// Also updates the outer field that the pager adapter and auto-switch read.
			bannerCount = recommends.size();
			viewPager = (SquareChildViewPager) v.findViewById(R.id.viewPager);
			inf = LayoutInflater.from(context);
			if (recommends.size() == 1) {
				mViews = new View[1];
			} else {
				mViews = new View[12];
			}
			for (int i = 0; i < mViews.length; i++) {
				View view = inf.inflate(R.layout.img_viewpager, null);
				SimpleDraweeView sdv = (SimpleDraweeView) view.findViewById(R.id.img_res);
				imgArr[i] = sdv;
				mViews[i] = view;
			}
			ImageView[] pointViews = new ImageView[] { (ImageView) v.findViewById(R.id.img_point1),
					(ImageView) v.findViewById(R.id.img_point2), (ImageView) v.findViewById(R.id.img_point3),
					(ImageView) v.findViewById(R.id.img_point4) };
			TextView textTitle = (TextView) v.findViewById(R.id.text_info);
			pointIndicator = new SecStatesBarText2(textTitle, pointViews, infos, recommends.size());

			viewPager.setAdapter(new MyAdapter());
			viewPager.setOnPageChangeListener(this);
			if (bannerCount == 1) {
				viewPager.setCurrentItem(0);
			} else {
				// Starting at bannerCount * 100 leaves room to swipe backward and lands on banner
				// 0: with 3 banners, page 300 gives 300 % 3 = 0 and slot 300 % 12 = 0.
				viewPager.setCurrentItem(bannerCount * 100);
			}

			// One banner fills the single view; two, three or four or more repeat the first n
			// images round-robin across all 12 slots; the caller never passes an empty list.
			if (recommends.size() == 1) {
				infos[0] = recommends.get(0).show_words;
				ImageDisplayTools.displayImage(recommends.get(0).object_no.getPoster().url, imgArr[0]);
			} else if (recommends.size() == 2) {
				infos[0] = recommends.get(0).show_words;
				infos[1] = recommends.get(1).show_words;
				ImageDisplayTools.displayImage(recommends.get(0).object_no.getPoster().url, imgArr[0]);
				ImageDisplayTools.displayImage(recommends.get(1).object_no.getPoster().url, imgArr[1]);
				ImageDisplayTools.displayImage(recommends.get(0).object_no.getPoster().url, imgArr[2]);
				ImageDisplayTools.displayImage(recommends.get(1).object_no.getPoster().url, imgArr[3]);
				ImageDisplayTools.displayImage(recommends.get(0).object_no.getPoster().url, imgArr[4]);
				ImageDisplayTools.displayImage(recommends.get(1).object_no.getPoster().url, imgArr[5]);
				ImageDisplayTools.displayImage(recommends.get(0).object_no.getPoster().url, imgArr[6]);
				ImageDisplayTools.displayImage(recommends.get(1).object_no.getPoster().url, imgArr[7]);
				ImageDisplayTools.displayImage(recommends.get(0).object_no.getPoster().url, imgArr[8]);
				ImageDisplayTools.displayImage(recommends.get(1).object_no.getPoster().url, imgArr[9]);
				ImageDisplayTools.displayImage(recommends.get(0).object_no.getPoster().url, imgArr[10]);
				ImageDisplayTools.displayImage(recommends.get(1).object_no.getPoster().url, imgArr[11]);
			} else if(recommends.size() == 3) {
				infos[0] = recommends.get(0).show_words;
				infos[1] = recommends.get(1).show_words;
				infos[2] = recommends.get(2).show_words;
				ImageDisplayTools.displayImage(recommends.get(0).object_no.getPoster().url, imgArr[0]);
				ImageDisplayTools.displayImage(recommends.get(1).object_no.getPoster().url, imgArr[1]);
				ImageDisplayTools.displayImage(recommends.get(2).object_no.getPoster().url, imgArr[2]);
				ImageDisplayTools.displayImage(recommends.get(0).object_no.getPoster().url, imgArr[3]);
				ImageDisplayTools.displayImage(recommends.get(1).object_no.getPoster().url, imgArr[4]);
				ImageDisplayTools.displayImage(recommends.get(2).object_no.getPoster().url, imgArr[5]);
				ImageDisplayTools.displayImage(recommends.get(0).object_no.getPoster().url, imgArr[6]);
				ImageDisplayTools.displayImage(recommends.get(1).object_no.getPoster().url, imgArr[7]);
				ImageDisplayTools.displayImage(recommends.get(2).object_no.getPoster().url, imgArr[8]);
				ImageDisplayTools.displayImage(recommends.get(0).object_no.getPoster().url, imgArr[9]);
				ImageDisplayTools.displayImage(recommends.get(1).object_no.getPoster().url, imgArr[10]);
				ImageDisplayTools.displayImage(recommends.get(2).object_no.getPoster().url, imgArr[11]);
			}else{
				
				infos[0] = recommends.get(0).show_words;
				infos[1] = recommends.get(1).show_words;
				infos[2] = recommends.get(2).show_words;
				infos[3] = recommends.get(3).show_words;
				ImageDisplayTools.displayImage(recommends.get(0).object_no.getPoster().url, imgArr[0]);
				ImageDisplayTools.displayImage(recommends.get(1).object_no.getPoster().url, imgArr[1]);
				ImageDisplayTools.displayImage(recommends.get(2).object_no.getPoster().url, imgArr[2]);
				ImageDisplayTools.displayImage(recommends.get(3).object_no.getPoster().url, imgArr[3]);
				ImageDisplayTools.displayImage(recommends.get(0).object_no.getPoster().url, imgArr[4]);
				ImageDisplayTools.displayImage(recommends.get(1).object_no.getPoster().url, imgArr[5]);
				ImageDisplayTools.displayImage(recommends.get(2).object_no.getPoster().url, imgArr[6]);
				ImageDisplayTools.displayImage(recommends.get(3).object_no.getPoster().url, imgArr[7]);
				ImageDisplayTools.displayImage(recommends.get(0).object_no.getPoster().url, imgArr[8]);
				ImageDisplayTools.displayImage(recommends.get(1).object_no.getPoster().url, imgArr[9]);
				ImageDisplayTools.displayImage(recommends.get(2).object_no.getPoster().url, imgArr[10]);
				ImageDisplayTools.displayImage(recommends.get(3).object_no.getPoster().url, imgArr[11]);
			}
			// The indicator takes viewImgIndex, the index kept from the last page change.
			pointIndicator.setSelected(viewImgIndex);
		}

		public class MyAdapter extends PagerAdapter {

			@Override
			public int getCount() {
				if (bannerCount == 1) {
					return 1;
				}
				return Integer.MAX_VALUE;
			}

			@Override
			public boolean isViewFromObject(View v, Object arg1) {
				return v == arg1;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(mViews[position % mViews.length]);
			}

			@Override
			public Object instantiateItem(View container, int position) {

				ViewPager vp = (ViewPager) container;
				if (mViews[position % mViews.length].getParent() == null) {
					vp.addView(mViews[position % mViews.length], 0);
				} else {
					((ViewGroup) mViews[position % mViews.length].getParent()).removeView(mViews[position % mViews.length]);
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

		@Override
		public void onPageSelected(int position) {
			enableDisableSwipeRefresh(true);
			pointIndicator.setSelected(position % bannerCount);
			viewImgIndex = position % bannerCount;
		}
	}

	@Override
	public void onClick(View v) {
		// List rows arrive tagged with their Topic; the search button opens the community search
		// page.
		switch (v.getId()) {
		case R.id.line_parent:
			Object obj = v.getTag();
			if (obj != null && obj instanceof Topic) {
				Topic topic = (Topic) obj;
				Intent intent = new Intent(getActivity(), PostDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", topic.id);
				intent.putExtras(bundle);
				startActivityForResult(intent, 301);//当返回时回调onActivityResult()
			}
			break;
		case R.id.imgbtn_search:
			((MainActivity1) context).goToPage(context, SearchCommunityActivity.class, null);
			break;
		}
	}

	/**
	 * REFRESH reruns initData and SIGN updates the badge; it is registered on the application
	 * context, so it is unregistered through the same context.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("REFRESH")) {
				initData();
			}

			if (action.equals("SIGN")) {
				if (IxlazaCst.firstSigin) {
					sign_message.setVisibility(View.VISIBLE);
				} else {
					sign_message.setVisibility(View.INVISIBLE);
				}
			}

		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("REFRESH");
		myIntentFilter.addAction("SIGN");
		// 注册广播
		getActivity().getApplicationContext().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handlers.removeCallbacks(autoSwitchs);
		if (context != null)
			context.getApplicationContext().unregisterReceiver(mBroadcastReceiver);
	}

}
