/*
 * Shows one star's profile screen: a header with name, tags and avatar above a pull-to-refresh
 * list that switches between three tabs, works (index 0), photos (1) and topics (2). The star
 * passed in the intent is fetched again from /star/info, and only after that reply do initView and
 * then initHeader build the views, adapters and loaders. Refresh and load-more run as TaskItems on
 * a TaskQueue whose get() posts a request through the main-thread handler. The response handlers
 * stage rows in newListWorks, newListPhotos or newListTopics and call the item's update(), which
 * moves them into the list the current adapter shows. A heart button posts favor or unfavor and
 * plays a two-step scale animation.
 */
package com.ixlaza.downloader.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.adapter.beauty.BinfoPortraitAdapter;
import com.selrivio.adapter.beauty.BinfoProductAdapter;
import com.selrivio.adapter.topic.normal.TopicForStarAdapter;
import com.selrivio.model.Photo;
import com.selrivio.model.Work;
import com.selrivio.model.star.Star;
import com.selrivio.model.topic.Topic;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.YlStrUtil;
import com.selrivio.util.bitmap.ImageDownloader;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;
import com.selrivio.view.SelectButton3;
import com.selrivio.zero.listener.YlOnListViewListener;
import com.selrivio.zero.pullview.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeautyInfo extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "BeautyInfo";

	/**
	 * Result code that makes onActivityResult reload the list, but only while the works tab is
	 * showing.
	 */
	public static final int REP_REFRESH = 0x63;
	/**
	 * Selected tab: 0 works, 1 photos, 2 topics. It decides which adapter, list and request every
	 * loader and update touches.
	 */
	private int index = 0;
	private int posList = 0;

	/**
	 * Topics asked for per request, sent as limit.
	 */
	private int pageSizeTopics = 10;

	// 美人资料
	private Star star;
	/**
	 * Favored state as last confirmed by the server. It is set from the fetched star in initView
	 * and changed only in setFavor's success callback, so it decides whether the next tap favors
	 * or unfavors.
	 */
	private boolean starFavored;
	private PullListView mList;
	private int starWorkNum;
	private int starPhotoNum;
	private int starGroupNum;
	private TopicForStarAdapter adapterTopics;
	private BinfoProductAdapter adapterWorks;
	private BinfoPortraitAdapter adapterPhotos;
	/**
	 * Tab bar in the activity layout, outside the list; onScroll shows it once the in-list copy
	 * has scrolled away.
	 */
	private LinearLayout lvGroupBtn;
	/**
	 * Second copy of the tab bar, added as the list's second header row.
	 */
	private View lvGroupBtnList;
	/**
	 * Selection helpers for the two tab bars; each tab handler updates the other so both show the
	 * same tab.
	 */
	private SelectButton3 sbtnList;
	private SelectButton3 sbtn;
	/**
	 * Works per request, and also the threshold for hasMoreWorks: a reply with fewer than 21 ends
	 * paging.
	 */
	private int pageSizeWorks = 21;
	private int pageSizePhotos = 28;
	/**
	 * Every loaded photo in one flat list, shared with the portrait adapter; its size is the
	 * offset of the next load-more.
	 */
	private ArrayList<Photo> listPhoto = new ArrayList<Photo>();
	/**
	 * Works grouped three to a row as maps keyed w1 to w3; this is the data of adapterWorks.
	 */
	private List<HashMap<String, Work>> listWorks;
	/**
	 * Photos grouped four to a row as maps keyed p1 to p4; this is the data of adapterPhotos.
	 */
	private List<Map<String, Photo>> listPhotos;
	/**
	 * Staging buffers filled by the response handlers and drained by the task items' update();
	 * each get() replaces the current tab's buffer with a new list before it posts a request.
	 */
	private List<HashMap<String, Work>> newListWorks = null;
	private List<Map<String, Photo>> newListPhotos = null;
	private List<Topic> listTopics;
	private List<Topic> newListTopics = null;
	private ImageButton setFavorBtn;
	/**
	 * Created while the activity is constructed, so runnables posted from the task get() calls run
	 * on the main thread, where the requests are started and the list is changed.
	 */
	private Handler handler = new Handler();

	/**
	 * Page counters: refresh sets them to zero and load-more increments them before its request.
	 */
	private int currentPageTopics = 0;
	private int currentPageWorks = 0;
	private int currentPagePhotos = 0;

	/**
	 * Task items run through mTaskQueue: one reloads the current tab from the start, the other
	 * appends its next page.
	 */
	private TaskItem item1More;
	private TaskItem item1Refresh;
	private TaskQueue mTaskQueue;
	private HttpUtil mAbHttpUtil = null;

	/**
	 * Heart animations: scale-out grows the button to double size and scale-in shrinks it back;
	 * both are built in initializationHeartAnimation.
	 */
	private AnimationSet animScaleOut;
	private AnimationSet animScaleIn;
	/**
	 * Whether each tab may load more; the tab handlers apply it with setPullLoadEnable when the
	 * tab is selected.
	 */
	private boolean hasMoreTopics = true;

	/**
	 * Every loaded Work in one flat list; its size is the last_sort offset of the next load-more.
	 */
	private List<Work> listWork;
	private boolean hasMoreWorks = true;
	private boolean hasMorePhotos = true;

	/**
	 * Reads the start tab from the string extra "index", then starts loading the star.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IxlazaAPP app = (IxlazaAPP) getApplication();
		setContentView(R.layout.activity_beauty_info); // 设置布局文件

		String sIndex = getIntent().getStringExtra("index");
		if (sIndex != null && !"".equals(sIndex)) {
			// Only 0, 1 or 2 are taken, so "5" leaves index at 0; text that is not a number makes
			// parseInt throw.
			int iIndex = Integer.parseInt(sIndex);
			if (iIndex >= 0 && iIndex <= 2) {
				index = iIndex;
			}
		}
		// On the lite channel the photos tab is the start tab whatever the extra says.
		if (app.getChannel().equals("lite")) {
			index = 1;
		}
		initData(); // 初始化数据
	}

	/**
	 * 数据初始化
	 */
	public void initData() {

		// The caller must put a Serializable Star under "star"; if the intent has no extras at
		// all, getExtras() returns null and this line throws.
		star = (Star) getIntent().getExtras().getSerializable("star"); // 上级传递过来的数据

		if (star == null) {
			showToast(getResources().getString(R.string.text_no_star));
			finish();
		} else {
			mTaskQueue = TaskQueue.getInstance();
			mAbHttpUtil = HttpUtil.newIntance();

			// Only the id of the passed star is used here; the full record comes from the server.
			getStarInfo(star.getId());
		}
	}
	
	/**
	 * Fetches the star by id. A reply that passes CheckResult replaces the star field and builds
	 * the screen; a reply without a parsable star closes the activity. A request failure only
	 * shows its message and leaves the screen unbuilt.
	 */
	public void getStarInfo(String starId) {
		YlRequestParams params = new YlRequestParams();
		String params_str = "id=" + starId;
		String url = IxlazaCst.HOST + "/star/info?" + params_str;
		mAbHttpUtil.get(this, url, new RJsonReqHandler(params) {
			@Override
			public void ReqYes(Object obj, String responseContent) {
				removeProgressDialog();
				CheckResult.deal(responseContent, BeautyInfo.this, new DoResult() {
					@Override
					public void deal(String text) {
						try {
							star = new Gson().fromJson(new JSONObject(text).getString("star"), Star.class);
							// initView must run first: initHeader's topic adapter takes
							// listTopics, and its scroll listener uses lvGroupBtn, both set in
							// initView.
							initView();
							initHeader();
						} catch (Exception e) {
							e.printStackTrace();
							showToast(getResources().getString(R.string.text_no_star));
							finish();
						}
					}
				});
			}

			@Override
			public void ReqNo(Object obj, SPException e) {
				showToast(e.getMessage());
				removeProgressDialog();
			}
		});
	}

	/**
	 * Builds the two heart animations and chains them: the end of scale-out starts runScaleInAni,
	 * and the end of scale-in calls reFavorBtnScale.
	 */
	public void initializationHeartAnimation() {
		// 爱心缩放动画
		animScaleOut = new AnimationSet(true);
		// Scales from 1x to 2x about the button's center, with both pivots at half its size; the
		// duration is set later in setStarFavor.
		ScaleAnimation scale = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animScaleOut.addAnimation(scale);
		animScaleOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				runScaleInAni();
			}
		});
		animScaleIn = new AnimationSet(true);
		ScaleAnimation scaleIn = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animScaleIn.addAnimation(scaleIn);
		animScaleIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				reFavorBtnScale();
			}
		});

	}

	/**
	 * 视图初始化
	 */
	
	public void initView() {
		// Takes the favored flag from the fetched star, then picks the heart icon for that state
		// and for night mode.
		starFavored = star.is_favored;
		initializationHeartAnimation();

		listTopics = new ArrayList<Topic>();
		listWork = new ArrayList<Work>();
		findViewById(R.id.btn_return).setOnClickListener(this);
		lvGroupBtn = (LinearLayout) findViewById(R.id.line_group_btn);
		setFavorBtn = (ImageButton) findViewById(R.id.btn_collect);
		setFavorBtn.setOnClickListener(this);
		if (starFavored) {
			if (IxlazaCst.isNightMode) {
				setFavorBtn.setImageResource(R.drawable.h04_night);
			} else {
				setFavorBtn.setImageResource(R.drawable.h04); // 心形按钮
			}
		} else {
			if (IxlazaCst.isNightMode) {
				setFavorBtn.setImageResource(R.drawable.btn_collect_night);
			} else {
				setFavorBtn.setImageResource(R.drawable.btn_collects);
			}

		}
		// Tab buttons of the fixed bar in the activity layout; the same ids are used again in the
		// header copy that addHeaderView inflates.
		Button btn1 = (Button) findViewById(R.id.btn_left);
		Button btn2 = (Button) findViewById(R.id.btn_middle);
		Button btn3 = (Button) findViewById(R.id.btn_right);
		final Button[] btns = { btn1, btn2, btn3 };
		for (Button btItem : btns) {
			btItem.setOnClickListener(this);// 按钮监听
		}

		final int[] btnIds = { R.id.btn_left, R.id.btn_middle, R.id.btn_right };
		// Fixed tab bar, starting on index. Each handler returns if its tab is already selected,
		// swaps the adapter, and scrolls to position 2, the first row after the two header views.
		// It then mirrors the choice on sbtnList and sets index. It starts a refresh when that tab
		// has loaded nothing yet.
		sbtn = new SelectButton3(btns, btnIds, index) {

			@Override
			public void btn3Click() {
				if (btns[2].isSelected()) {
					return;
				}
				posList = mList.getFirstVisiblePosition();
				mList.setAdapter(adapterTopics);
				adapterTopics.notifyDataSetChanged();
				mList.setSelection(2);
				sbtnList.setSelected(2);
				index = 2;
				if (listTopics.size() == 0) {
					mList.getListViewListener().onRefresh();
				}
				mList.setPullLoadEnable(hasMoreTopics);
			}

			@Override
			public void btn2Click() {
				if (btns[1].isSelected()) {
					return;
				}
				posList = mList.getFirstVisiblePosition();
				mList.setAdapter(adapterPhotos);
				adapterPhotos.notifyDataSetChanged();
				mList.setSelection(2);
				sbtnList.setSelected(1);
				index = 1;
				
				// Emptiness is judged by the flat listPhoto, not by the row list.
				if (listPhoto.size() == 0) {
					showProgressDialog();
					mList.getListViewListener().onRefresh();
				}
				mList.setPullLoadEnable(hasMorePhotos);
			}

			@Override
			public void btn1Click() {
				if (btns[0].isSelected()) {
					return;
				}
				posList = mList.getFirstVisiblePosition();
				mList.setAdapter(adapterWorks);
				adapterWorks.notifyDataSetChanged();
				mList.setSelection(2);
				sbtnList.setSelected(0);
				index = 0;
				if (listWork.size() == 0) {
					showProgressDialog();
					mList.getListViewListener().onRefresh();
				}
				mList.setPullLoadEnable(hasMoreWorks);
			}
		};
	}

	/**
	 * 初始化头部
	 */
	public void initHeader() {
		// Builds the list with its two header rows, the three adapters, the refresh and load-more
		// tasks, and the scroll listener that swaps the tab bars. It ends by running the first
		// refresh for the start tab.
		mList = (PullListView) findViewById(R.id.mListView);
		mList.setPullRefreshEnable(true);
		mList.setPullLoadEnable(true);

		// Target view ids for each topic row, passed to TopicForStarAdapter.
		int[] toIds = new int[] { R.id.text_bar_name, R.id.text_title, R.id.text_content, R.id.text_user_name, R.id.text_time, R.id.text_msg_num, R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6 };
		adapterTopics = new TopicForStarAdapter(this, star, listTopics, R.layout.item_invitation_hot_nohot, toIds);
		listWorks = new ArrayList<HashMap<String, Work>>();
		adapterWorks = new BinfoProductAdapter(this, listWorks, R.layout.item_set_list_product, star);
		listPhotos = new ArrayList<Map<String, Photo>>();
		adapterPhotos = new BinfoPortraitAdapter(this, listPhotos, R.layout.item_set_list_portrait, listPhoto);
		addHeaderView();
		// Start tab chosen in onCreate; any other value falls back to works.
		switch (index) {
		case 0:
			mList.setAdapter(adapterWorks);
			break;
		case 1:
			mList.setAdapter(adapterPhotos);
			break;
		case 2:
			mList.setAdapter(adapterTopics);
			break;
		default:
			mList.setAdapter(adapterWorks);
			break;
		}
		// Reload task: get() resets the current tab's page counter and staging list, then posts
		// the first request. The response handler calls update(), which replaces the shown rows
		// with the staged ones.
		item1Refresh = new TaskItem();
		item1Refresh.listener = new TaskListener() {

			@Override
			public void update() {
				// The shown list is cleared first, so a reply with no rows leaves that tab empty.
				// The staging list is cleared after copying, so a later update cannot add the same
				// rows twice.
				removeProgressDialog();
				switch (index) {
				case 0:
					listWorks.clear();
					if (newListWorks != null && newListWorks.size() > 0) {
						listWorks.addAll(newListWorks);
						adapterWorks.notifyDataSetChanged();
						newListWorks.clear();
					}

					break;
				case 1:
					listPhotos.clear();
					if (newListPhotos != null && newListPhotos.size() > 0) {
						listPhotos.addAll(newListPhotos);
						adapterPhotos.notifyDataSetChanged();
						newListPhotos.clear();
					}
					break;
				case 2:
					listTopics.clear();
					int newLength = newListTopics.size();
					listTopics.addAll(newListTopics);
					adapterTopics.notifyDataSetChanged();
					newListTopics.clear();
					break;
				}
				mList.stopRefresh();
			}

			@Override
			public void get() {
				try {
					// Delay before each request; an interrupt here goes to the catch below and no
					// request is posted.
					Thread.sleep(500);
					switch (index) {
					case 0:
						currentPageWorks = 0;
						newListWorks = new ArrayList<HashMap<String, Work>>();
						// The request is posted to the main-thread handler rather than started
						// from inside get().
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Asks for offset 0; getWorks sends last_sort 0 whenever refresh
								// is true.
								getWorks(currentPageWorks * pageSizeWorks, item1Refresh, true);
							}
						});
						break;
					case 1:
						currentPagePhotos = 0;
						newListPhotos = new ArrayList<Map<String, Photo>>();
						handler.post(new Runnable() {

							@Override
							public void run() {
								getPhotos(currentPagePhotos * pageSizePhotos, item1Refresh, true);

							}
						});
						break;
					case 2:
						currentPageTopics = 0;
						newListTopics = new ArrayList<Topic>();
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The topics refresh asks for skip 0.
								int page = 0;
								getStarTopics(page, star.id, item1Refresh, true);
							}
						});
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Load-more task: get() handles the works and photos tabs, advancing the page counter and
		// posting a request whose offset comes from the flat list's size. update() appends the
		// staged rows instead of replacing them.
		item1More = new TaskItem();
		item1More.listener = new TaskListener() {

			@Override
			public void update() {
				switch (index) {
				case 0:
					if (newListWorks != null && newListWorks.size() > 0) {
						listWorks.addAll(newListWorks);
						adapterWorks.notifyDataSetChanged();
						newListWorks.clear();
					}
					break;
				case 1:
					if (newListPhotos != null && newListPhotos.size() > 0) {
						listPhotos.addAll(newListPhotos);
						adapterPhotos.notifyDataSetChanged();
						newListPhotos.clear();
					}
					break;
				case 2:
					listTopics.addAll(newListTopics);
					adapterTopics.notifyDataSetChanged();
					newListTopics.clear();
					break;
				}
				// Ends the load-more indicator once the rows are in.
				mList.stopLoadMore();
			}

			@Override
			public void get() {
				try {
					Thread.sleep(500);
					switch (index) {
					case 0:
						// For example, after the first page currentPageWorks goes from 0 to 1; the
						// catch below steps it back if the sleep is interrupted.
						currentPageWorks++;
						newListWorks = new ArrayList<HashMap<String, Work>>();
						handler.post(new Runnable() {

							@Override
							public void run() {
								getWorks(currentPageWorks * pageSizeWorks, item1More, false);
							}
						});
						break;
					case 1:
						currentPagePhotos++;
						newListPhotos = new ArrayList<Map<String, Photo>>();
						handler.post(new Runnable() {

							@Override
							public void run() {
								getPhotos(currentPagePhotos * pageSizePhotos, item1More, false);

							}
						});
						break;
					}
				} catch (Exception e) {
					// Undoes the page step and the staged rows of the tab that failed, then
					// reports the message through showToastInThread.
					switch (index) {
					case 0:
						currentPageWorks--;
						newListWorks.clear();
						break;
					case 1:
						currentPagePhotos--;
						newListPhotos.clear();
						break;
					}
					showToastInThread(e.getMessage());
					e.printStackTrace();
				}
			}
		};
		// Pull-down and pull-up gestures, and the tab handlers' onRefresh calls, all go through
		// mTaskQueue.
		mList.setAbOnListViewListener(new YlOnListViewListener() {
			@Override
			public void onRefresh() {
				mTaskQueue.execute(item1Refresh);
			}

			@Override
			public void onLoadMore() {
				mTaskQueue.execute(item1More);
			}
		});
		// First load for the start tab.
		mTaskQueue.execute(item1Refresh);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Positions 0 and 1 are the header and the in-list tab bar. From item 2 on, the
				// fixed bar shows and the in-list copy turns INVISIBLE, which keeps its space.
				// Otherwise the in-list copy shows and the fixed bar is GONE.
				if (firstVisibleItem > 1) {
					lvGroupBtn.setVisibility(View.VISIBLE);
					lvGroupBtnList.setVisibility(View.INVISIBLE);
				} else if (firstVisibleItem < 2) {
					lvGroupBtnList.setVisibility(View.VISIBLE);
					lvGroupBtn.setVisibility(View.GONE);
				}
				// Passes the event on to mList's onScroll as well, so the list still sees every
				// scroll.
				mList.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	/**
	 * Inflates the star header and a second tab bar and adds them to the list in that order, which
	 * makes them positions 0 and 1. Tapping the header's info line opens BeautyArchives.
	 */
	public void addHeaderView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View header = inflater.inflate(R.layout.view_header_beautyinfo, null);

		header.findViewById(R.id.line_info).setOnClickListener(this);

		TextView textName = (TextView) header.findViewById(R.id.text_beauty_name_large); // 美人名字
		textName.setText(YlStrUtil.getFirstName(star.getNames()));

		TextView textGoup = (TextView) header.findViewById(R.id.text_beauty_group); // 美人分组
		textGoup.setText(paseList(star.getTags()));

		String imgUrl = star.getAvatar().getUrl();
		ImageView image1 = (ImageView) header.findViewById(R.id.img_1); // 美人头像
		setHeaderImg(image1, imgUrl);

		// In-list tab bar; its buttons share ids with the fixed bar, but they are looked up inside
		// this view.
		lvGroupBtnList = inflater.inflate(R.layout.view_header_selected_button, null);

		Button btn1 = (Button) lvGroupBtnList.findViewById(R.id.btn_left);
		Button btn2 = (Button) lvGroupBtnList.findViewById(R.id.btn_middle);
		Button btn3 = (Button) lvGroupBtnList.findViewById(R.id.btn_right);

		final Button[] btns = { btn1, btn2, btn3 };
		final int[] btnIds = { R.id.btn_left, R.id.btn_middle, R.id.btn_right };
		// Handlers of the in-list tab bar. They read the top pixel offset of the first visible
		// child and apply it again with setSelectionFromTop, so the list stays scrolled by the
		// same amount after the adapter swap; a header scrolled 40px up gives an offset of -40.
		// They then mirror the tab on sbtn. The field index is set through BeautyInfo.this because
		// the local index hides it.
		sbtnList = new SelectButton3(btns, btnIds, index) {

			@Override
			public void btn3Click() {
				if (btns[2].isSelected()) {
					return;
				}
				int index = mList.getChildAt(0).getTop();
				mList.setAdapter(adapterTopics);
				adapterTopics.notifyDataSetChanged();
				mList.setSelectionFromTop(0, index);
				sbtn.setSelected(2);
				BeautyInfo.this.index = 2;
				if (listTopics.size() == 0) {
					mList.getListViewListener().onRefresh();
				}
			}

			@Override
			public void btn2Click() {
				if (btns[1].isSelected()) {
					return;
				}
				int index = mList.getChildAt(0).getTop();
				mList.setAdapter(adapterPhotos);
				adapterPhotos.notifyDataSetChanged();
				mList.setSelectionFromTop(0, index);
				sbtn.setSelected(1);
				BeautyInfo.this.index = 1;
				if (listPhoto.size() == 0) {
					showProgressDialog();
					mList.getListViewListener().onRefresh();
				}
				mList.setPullLoadEnable(hasMorePhotos);
			}

			@Override
			public void btn1Click() {
				if (btns[0].isSelected()) {
					return;
				}
				int index = mList.getChildAt(0).getTop();
				mList.setAdapter(adapterWorks);
				adapterWorks.notifyDataSetChanged();
				mList.setSelectionFromTop(0, index);
				sbtn.setSelected(0);
				BeautyInfo.this.index = 0;
				if (listWork.size() == 0) {
					showProgressDialog();
					mList.getListViewListener().onRefresh();
				}
				mList.setPullLoadEnable(hasMoreWorks);
			}
		};
		mList.addHeaderView(header);
		mList.addHeaderView(lvGroupBtnList);
	}

	/**
	 * Loads the avatar into img as a square whose side is the img_round_large dimension, with
	 * loading, error and empty placeholders and no animation.
	 */
	public void setHeaderImg(ImageView img, String url) {
		ImageDownloader imgDownloader = new ImageDownloader(this);
		int size = getResources().getDimensionPixelOffset(R.dimen.img_round_large);
		imgDownloader.setWidth(size);
		imgDownloader.setHeight(size);
		imgDownloader.setType(0);
		imgDownloader.setLoadingImage(R.drawable.image_loading);
		imgDownloader.setErrorImage(R.drawable.image_error);
		imgDownloader.setNoImage(R.drawable.image_loading);
		imgDownloader.setAnimation(false);
		imgDownloader.display(img, url, size, size, 2);
	}

	/**
	 * Posts the star id to url, under the key star_id when favoring and star_ids when unfavoring.
	 * Only a reply accepted by CheckResult updates starFavored and star.is_favored. Until then, or
	 * after a failure, the state stays as it was, even though setStarFavor has already changed the
	 * icon.
	 */
	public void setFavor(String url, final boolean favor) {
		String valueStarIds = "star_ids";
		if (favor) {
			valueStarIds = "star_id";
		}		
		YlRequestParams params = new YlRequestParams();
		params.put(valueStarIds, star.getId());
		com.selrivio.util.http.HttpUtil.getInstance(this).post(url, params, new YlStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				CheckResult.deal(statusCode, content, BeautyInfo.this, new DoResult() {
					@Override
					public void deal(String text) {
						starFavored = favor;
						star.is_favored = favor;
					}
				});
			}
		});
	}

	/*
	 * 获取作品列表
	 */
	public void getWorks(int page, final TaskItem item, final boolean refresh) {
		// Requests one page of works and stages it three to a row for item's update(). It depends
		// on item's get() having created newListWorks before posting.
		YlRequestParams params = new YlRequestParams();

		// Offset by count: refresh sends 0, and a load-more after 21 loaded works sends
		// last_sort=21.
		int last_sort = refresh ? 0 : listWork.size();

		String params_str = "last_sort=" + last_sort + "&limit=" + pageSizeWorks + "&star_id=" + star.id + "&sort=" + "custom_asc";
		String url = IxlazaCst.HOST + "/star/works?" + params_str;
		mAbHttpUtil.get(this, url, new RJsonReqHandler(params) {
			@Override
			public void ReqYes(Object obj, String responseContent) {
				removeProgressDialog();
				CheckResult.deal(responseContent, BeautyInfo.this, new DoResult() {
					@Override
					public void deal(String text) {
						try {
							List<Work> works = new Gson().fromJson(new JSONObject(text).getString("works"), new TypeToken<List<Work>>() {
							}.getType());
							// On refresh the flat list starts over, so the next offset counts only
							// the works now shown.
							if (refresh) {
								listWork.clear();
							}
							listWork.addAll(works);
							// three works to a row
							for (int i = 0; i < works.size(); i += 3) {
								// For example, 7 works give rows {w1,w2,w3}, {w1,w2,w3} and {w1};
								// the keys restart at w1 in each row.
								HashMap<String, Work> row = new HashMap<String, Work>();
								for (int j = i; j < Math.min(i + 3, works.size()); j++) {
									row.put("w" + (j - i + 1), works.get(j));
								}
								newListWorks.add(row);
							}
							// A short page ends paging: 21 works keep load-more on, and 20 turn it
							// off.
							hasMoreWorks = works.size() >= pageSizeWorks;
							mList.setPullLoadEnable(hasMoreWorks);
							item.listener.update();
						} catch (Exception e) {
							e.printStackTrace();
							// The same handler serves both tasks, so both indicators are stopped.
							mList.stopRefresh();
							mList.stopLoadMore();
						}
					}
				});
			}

			@Override
			public void ReqNo(Object obj, SPException e) {
				showToast(e.getMessage());
				removeProgressDialog();
				mList.stopRefresh();
				mList.stopLoadMore();
			}
		});
	}

	/**
	 * Same flow as getWorks, for photos: the offset comes from listPhoto's size, pages hold 28,
	 * and rows hold four keyed p1 to p4.
	 */
	public void getPhotos(int page, final TaskItem item, final boolean refresh) {
		YlRequestParams params = new YlRequestParams();

		int last_sort = refresh ? 0 : listPhoto.size();

		String params_str = "last_sort=" + last_sort + "&limit=" + pageSizePhotos + "&star_id=" + star.id + "&sort=" + "custom_asc";
		String url = IxlazaCst.HOST + "/star/photos?" + params_str;
		mAbHttpUtil.get(this, url, new RJsonReqHandler(params) {
			@Override
			public void ReqYes(Object obj, String responseContent) {
				removeProgressDialog();
				CheckResult.deal(responseContent, BeautyInfo.this, new DoResult() {
					@Override
					public void deal(String text) {
						try {
							List<Photo> photos = new Gson().fromJson(new JSONObject(text).getString("photos"), new TypeToken<List<Photo>>() {
							}.getType());
							if (refresh) {
								listPhoto.clear();
							}
							listPhoto.addAll(photos);
							// four photos to a row
							for (int i = 0; i < photos.size(); i += 4) {
								Map<String, Photo> row = new HashMap<String, Photo>();
								// For example, 10 photos give rows of 4, 4 and 2, and the last row
								// has only p1 and p2.
								for (int j = i; j < Math.min(i + 4, photos.size()); j++) {
									row.put("p" + (j - i + 1), photos.get(j));
								}
								newListPhotos.add(row);
							}
							// A reply with fewer than 28 photos turns load-more off.
							hasMorePhotos = photos.size() >= pageSizePhotos;
							mList.setPullLoadEnable(hasMorePhotos);
							item.listener.update();
						} catch (Exception e) {
							e.printStackTrace();
							mList.stopRefresh();
							mList.stopLoadMore();
						}
					}
				});
			}

			@Override
			public void ReqNo(Object obj, SPException e) {
				showToast(e.getMessage());
				removeProgressDialog();
				mList.stopRefresh();
				mList.stopLoadMore();
			}
		});
	}

	/**
	 * Joins the strings with " / " between them, so [a, b, c] becomes "a / b / c". An empty list
	 * gives an empty string and a null list throws.
	 */
	public static String paseList(List<String> list) {
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			String child = list.get(i);
			res.append(child);
			if (i != list.size() - 1) {
				res.append(" / ");
			}
		}
		return res.toString();
	}

	@Override
	public void onClick(View view) {
		// Dispatches on view id for the return and heart buttons, topic rows and the header's info
		// line.
		switch (view.getId()) {
		case R.id.btn_return: // 返回按钮
			this.finish();
			break;
		case R.id.btn_collect: // 收藏
			setStarFavor();
			break;
		// Acts only when the clicked view carries a Topic in its tag, and opens PostDetailActivity
		// with that topic's id.
		case R.id.line_parent: {
			Object object = view.getTag();
			if (object != null && object instanceof Topic) {
				Topic newest = (Topic) object;
				Intent intent = new Intent(this, PostDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", newest.id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
			break;
		case R.id.line_info: {
			// Passes along the full star fetched from the server, not the one from the intent.
			Intent intent = new Intent(this, BeautyArchives.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("star", star);
			intent.putExtras(bundle);
			startActivity(intent);
		}
			break;
		}
	}

	/**
	 * 下级页面返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the works tab is reloaded; a result with this code on another tab does nothing.
		if (resultCode == REP_REFRESH) { // 须更新
			if (index == 0) {
				mList.getListViewListener().onRefresh(); // 刷新
			}
		}
	}

	/**
	 * Chooses the request by starFavored rather than by the star's own flag. Favoring runs the 300
	 * ms scale-out, whose end switches to the selected icon and scales back in. Unfavoring
	 * restores the plain icon at once and sets the button scale back to 1.
	 */
	public void setStarFavor() {
		boolean is_favored = star.isIs_favored();
		if (!starFavored) {
			setFavor(IxlazaCst.HOST + "/star/favor", true);
			animScaleOut.setDuration(300);
			setFavorBtn.startAnimation(animScaleOut);
		} else {
			setFavor(IxlazaCst.HOST + "/star/unfavor", false);
			if (IxlazaCst.isNightMode) {
				setFavorBtn.setImageResource(R.drawable.btn_collect_night);
			} else {
				setFavorBtn.setImageResource(R.drawable.btn_collects);
			}
			reFavorBtnScale1();
		}
	}

	/**
	 * Called when scale-out ends. It sets the selected icon and a view scale of 0.5 before the
	 * 2x-to-1x animation. The animation multiplies onto that scale, so the button visibly goes
	 * from full size to half, and the end of scale-in sets 0.5 again.
	 */
	public void runScaleInAni() {
		if (IxlazaCst.isNightMode) {
			setFavorBtn.setImageResource(R.drawable.btn_collect_s_night);
		} else {
			setFavorBtn.setImageResource(R.drawable.btn_collect_s); // 添加选中图片
		}
		reFavorBtnScale();
		animScaleIn.setDuration(300);
		setFavorBtn.startAnimation(animScaleIn);
	}

	/**
	 * Halves the button's view scale. setScaleX and setScaleY exist from API 11, so older versions
	 * return with no change.
	 */
	@SuppressLint("NewApi")
	public void reFavorBtnScale() {
		try {
			if (IxlazaAPP.getSDKVersion() < 11) {
				return;
			}
			setFavorBtn.setScaleX(0.5f);
			setFavorBtn.setScaleY(0.5f);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Restores full view scale on API 11 and up, undoing reFavorBtnScale when the star is
	 * unfavored.
	 */
	@SuppressLint("NewApi")
	public void reFavorBtnScale1() {
		try {
			if (IxlazaAPP.getSDKVersion() < 11) {
				return;
			}
			setFavorBtn.setScaleX(1);
			setFavorBtn.setScaleY(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Requests topics by skip and limit and hands the reply to doTopicJoined; a failed request
	 * stops only the refresh indicator.
	 */
	public void getStarTopics(int page, String starId, final TaskItem item, final boolean refresh) {
		YlRequestParams params = new YlRequestParams();
		String params_str = "star_id=" + starId + "&limit=" + pageSizeTopics + "&skip=" + page;
		String url = IxlazaCst.HOST + "/star/topics?" + params_str;
		Log.i("url", url);
		mAbHttpUtil.get(this, url, new RJsonReqHandler(params) {
			@Override
			public void ReqYes(Object obj, String responseContent) {
				removeProgressDialog();
				CheckResult.deal(responseContent, BeautyInfo.this, new DoResult() {
					@Override
					public void deal(String text) {
						try {
							doTopicJoined(text, item, refresh);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void ReqNo(Object obj, SPException e) {
				showToast(e.getMessage());
				removeProgressDialog();
				mList.stopRefresh();
			}
		});
	}

	/**
	 * Stages the topics of a reply for item's update(). The staging list is emptied first, and
	 * empty content returns before update is called. Each parsed reply turns load-more off, and a
	 * refresh also clears the shown topics before update fills them again.
	 */
	public void doTopicJoined(String content, TaskItem item, boolean refresh) {
		try {
			newListTopics.clear();
			if (content.equals("")) {
				return;
			}
			JSONObject json = new JSONObject(content);
			JSONArray j_list = json.getJSONArray("topics");
			mList.setPullLoadEnable(false);
			if (refresh) {
				listTopics.clear();
			}
			for (int i = 0; i < j_list.length(); i++) {
				Topic topic = new Gson().fromJson(j_list.getString(i), Topic.class);
				newListTopics.add(topic);
			}
			item.listener.update();
		} catch (Exception e) {
			e.printStackTrace();
			mList.stopRefresh();
			mList.stopLoadMore();
		}

	}
}
