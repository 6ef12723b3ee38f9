/*
 * Runs a community search screen. A keyword comes from the Enter key, the right-hand button or a
 * tapped history entry, and is sent to the server's /search endpoint in pages of pageSize. Each
 * returned hit's "object" is parsed into a Topic and appended to listData, which backs the list
 * adapter. Scrolling to the bottom asks for the next page with skip set to the current list size.
 * Keywords whose first page had results are kept, newest first and at most five, as one
 * comma-separated app value and shown as a tappable panel. The loading, allowLoadMore and
 * canLoadMore flags together decide when another page may be requested.
 */
package com.ixlaza.downloader.ac;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.adapter.SearchCommunityAdapater;
import com.ixlaza.downloader.util.ListViewAnimation;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.downloader.view.LayoutRipple;
import com.selrivio.model.Hit;
import com.selrivio.model.topic.AdObject;
import com.selrivio.model.topic.Topic;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchCommunityActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	// 推荐--浏览历史
	private final String KEY_SEARCH_HISTORY = "search_history";
	/**
	 * Its emptiness decides whether the right-hand button reads cancel or search.
	 */
	private EditText edt_search_text;
	private ImageView delete;
	/**
	 * Holds one inflated row per stored keyword; showHistoryView checks its child count before
	 * revealing the panel.
	 */
	private LinearLayout search_history;
	/**
	 * The panel wrapping the history rows; it animates in when the field is touched and out on
	 * search, selection, clear or back.
	 */
	private LinearLayout search_history_view;

	// 取消--搜索
	private TextView search;
	private LayoutRipple clear_history_annal;
	private ListView listview;
	private SearchCommunityAdapater adapater;
	/**
	 * Backs the adapter, so every change here must be followed by notifyDataSetChanged; its size
	 * is the skip offset for the next page.
	 */
	private List<Topic> listData;
	private Animation enterAnimation, exitAnimation;

	// 搜索-单页
	private int pageSize = 10;
	/**
	 * Overwritten from the response's "total" field on each successful reply.
	 */
	private int total = 0;
	// 搜索类型
	private String type = "topic";
	// 搜索内容
	private String searchContent = "";

	private LayoutInflater inflater;
	private LinearLayout empty_view;

	// 翻屏区
	private View footterView;
	private ImageButton loadmore_image;
	private ObjectAnimator loadMoreRoate;
	/**
	 * True while a page request is in flight; the scroll listener will not start another until the
	 * response handler clears it.
	 */
	private boolean loading = false;
	/**
	 * Set false once a reply brings fewer than pageSize hits, after which reaching the bottom only
	 * shows a "no more" toast.
	 */
	private boolean allowLoadMore = true;

	// 解决滚动停止后连续滑动事件
	private boolean canLoadMore = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The setup order matters: initView must run first because every later step uses the views
		// and inflater it looks up.
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.search_community_activity);
		SystemStatus.setStatus(this, findViewById(R.id.status));
		initView();
		setViewOnClickListener();
		addTextChangedListener();
		setOnKeyListener();
		initHistoryData();
		initAnimation();
		setOnTouchListener();
		// Creates the adapter that the scroll listener and paging code read; paging cannot run
		// before this.
		initData();
		listViewScrollListener();
	}

	@SuppressLint("InlinedApi")
	private void initView() {

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 搜索
		edt_search_text = (EditText) findViewById(R.id.edt_search_text);
		delete = (ImageView) findViewById(R.id.delete);
		search_history = (LinearLayout) findViewById(R.id.search_history);
		search_history_view = (LinearLayout) findViewById(R.id.search_history_view);
		search = (TextView) findViewById(R.id.search);
		clear_history_annal = (LayoutRipple) findViewById(R.id.clear_history_annal);

		// LISTVIEW
		empty_view = (LinearLayout) findViewById(R.id.empty_view);
		listview = (ListView) findViewById(R.id.listview);

		// The footer is inflated once and reused: it is added when a page load starts and removed
		// when the request ends.
		footterView = inflater.inflate(R.layout.item_footter_lode_more, null);
		loadmore_image = (ImageButton) footterView
				.findViewById(R.id.footter_loadmore_image);

		// Spins the footer image ten full turns (3600 degrees) every 2000 ms after a 100 ms delay,
		// repeating until the response handler cancels it.
		loadMoreRoate = ObjectAnimator.ofFloat(loadmore_image, "rotation",
				3600f);
		loadMoreRoate.setStartDelay(100);
		loadMoreRoate.setDuration(2000);
		loadMoreRoate.setInterpolator(new AccelerateDecelerateInterpolator());
		loadMoreRoate.setRepeatCount(Animation.INFINITE);
	}

	private void setViewOnClickListener() {
		// 搜索
		delete.setOnClickListener(this);
		search.setOnClickListener(this);
		clear_history_annal.setOnClickListener(this);

	}

	private void setListViewAnimation() {
		listview.setLayoutAnimation(ListViewAnimation.getListAnim());
	}

	@SuppressLint("InflateParams")
	private void initHistoryData() {
		// Rebuilds the panel from the stored comma-separated string; removeAllViews first keeps
		// repeated calls from stacking duplicate rows.
		String searchHistory = ((IxlazaAPP) this.getApplication()).getVal(
				"FieldUser", KEY_SEARCH_HISTORY);
		search_history.removeAllViews();
		if (!searchHistory.isEmpty()) {
			String[] items = searchHistory.split(",");
			for (int i = 0; i < items.length; i++) {
				View view = inflater.inflate(R.layout.search_community_item,
						null);
				LayoutRipple layoutRipple = (LayoutRipple) view
						.findViewById(R.id.item);
				layoutRipple.setOnClickListener(this);
				TextView text = (TextView) view
						.findViewById(R.id.text_content);
				// The tag carries the keyword, which onClick reads back under the item id to run
				// the search.
				layoutRipple.setTag(items[i]);
				text.setText(items[i]);
				search_history.addView(view);
			}
		}
	}

	private void listViewScrollListener() {
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// A page load starts only when the list is idle, the last rows are on screen
					// and no request is running.
					if (isLastItemVisible() && !loading) {
						if (canLoadMore) {
							if (allowLoadMore) {
								loading = true;
								// Adds the footer, then moves the selection past the last item so
								// the spinner comes into view before the request goes out.
								listview.addFooterView(footterView);
								listview.setSelection(adapater.getCount() + 1);
								loadMoreRoate.start();
								getSearchData(false);
							} else {
								ToastUtils.showToast(R.string.text_no_more,
										SearchCommunityActivity.this, true);
							}
							canLoadMore = false;
						} else {
							canLoadMore = true;
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (canLoadMore) {
					canLoadMore = false;
				}
			}
		});

	}

	private boolean isLastItemVisible() {
		final int adapterCount = adapater.getCount();
		final int lastItemPos = listview.getLastVisiblePosition();
		// Counts as near the end when the last visible position is at or past count - 2; with 10
		// items, position 8 or 9 qualifies.
		if (lastItemPos >= adapterCount - 1 - 1) {
			int childIndex = lastItemPos - listview.getFirstVisiblePosition();

			// Clamped so the child index never exceeds the number of attached children.
			childIndex = Math.min(childIndex, listview.getChildCount() - 1);
			View lastItem = listview.getChildAt(childIndex);
			if (lastItem != null) {
				// The row must also be fully drawn, its bottom within the list's height, not just
				// partly visible.
				if (lastItem.getBottom() <= listview.getHeight()) {
					return true;
				}
			}
		}
		return false;
	}

	private void initAnimation() {
		enterAnimation = AnimationUtils.loadAnimation(this,
				R.anim.search_history_enter);
		exitAnimation = AnimationUtils.loadAnimation(this,
				R.anim.search_history_exit);
	}

	private void addTextChangedListener() {
		edt_search_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (edt_search_text.getText().toString().isEmpty()) {
					delete.setVisibility(View.GONE);
					search.setText(getString(R.string.text_cancel));
				} else {
					delete.setVisibility(View.VISIBLE);
					search.setText(getString(R.string.text_search));
				}
			}
		});
	}

	private void setOnTouchListener() {
		edt_search_text.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// 显示历史记录
				if (search_history_view.getVisibility() != View.VISIBLE)
					showHistoryView();
				// Returning false lets the EditText still handle the touch, so focus and the
				// keyboard behave normally.
				return false;
			}
		});
	}

	private void showHistoryView() {
		if (search_history.getChildCount() > 0) {
			search_history_view.startAnimation(enterAnimation);
			search_history_view.setVisibility(View.VISIBLE);
		}
	}

	private void hideHistoryView() {
		search_history_view.startAnimation(exitAnimation);
		search_history_view.setVisibility(View.GONE);
	}

	private void setOnKeyListener() {
		edt_search_text.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Fires only on key release, so one Enter press starts one search rather than one
				// on both down and up.
				if (keyEvent.getAction() == KeyEvent.ACTION_UP
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					search();
				}
				// Not consumed, so the field's default Enter handling still runs.
				return false;
			}
		});
	}

	/**
	 * Hides the panel only if it is shown, which avoids playing the exit animation on a hidden
	 * view.
	 */
	private void search() {
		if (search_history_view.getVisibility() == View.VISIBLE)
			hideHistoryView();
		searchContent = edt_search_text.getText().toString();
		getSearchData(true);
	}

	private void initData() {
		listData = new ArrayList<Topic>();
		adapater = new SearchCommunityAdapater(this, listData);
		listview.setAdapter(adapater);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.item:
			hideHistoryView();
			// The keyword comes from the tapped row's tag, set when the history panel was built.
			searchContent = (String) arg0.getTag();
			edt_search_text.setText(searchContent);
			getSearchData(true);
			break;
		case R.id.delete:
			edt_search_text.setText("");
			delete.setVisibility(View.GONE);
			break;
		// 搜索
		case R.id.search:
			String s = search.getText().toString().trim();
			if (getString(R.string.text_cancel).equals(s)) {
				finish();
			} else {
				search();
			}
			break;
		// 清空历史
		case R.id.clear_history_annal:
			hideHistoryView();
			clearHistory();
			break;
		// Views with this id whose tag is a Topic open the post detail screen with the topic id,
		// using request code 301.
		case R.id.line_parent:
			Object obj = arg0.getTag();
			if (obj != null && obj instanceof Topic) {
				Topic topic = (Topic) obj;
				Intent it = new Intent(this, PostDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", topic.id);
				it.putExtras(bundle);
				startActivityForResult(it, 301);
			}
			break;
		default:
			break;
		}
	}

	private void getSearchData(boolean isSearch) {
		// A blank or whitespace-only keyword sends no request and only shows a prompt.
		if (searchContent.trim().isEmpty()) {
			ToastUtils.showToast("请输入要搜索的内容", this, true);
			return;
		} else {
			if (isSearch) {
				// A new search empties the list before requesting skip 0. Loading more keeps the
				// rows and uses the current size, for example skip 10 after one full page.
				listData.clear();
				adapater.notifyDataSetChanged();
				getSearchData(searchContent, 0, isSearch);
			} else {
				getSearchData(searchContent, listData.size(), isSearch);
			}
		}

	}

	private void getSearchData(String searchContent, final int skip,
			final boolean isSearch) {
		Map<String, String> mRPHs = new HashMap<String, String>();
		// The keyword is URI-encoded. The first page of "cat" with the defaults has the query
		// keyword=cat&type=topic&skip=0&limit=10.
		final String url = IxlazaCst.HOST + "/search?keyword="
				+ Uri.encode(searchContent) + "&type=" + type + "&skip=" + skip + "&limit="
				+ pageSize;

		HttpUtil.newIntance().get(this, url, mRPHs,
				new RJsonReqHandler(mRPHs) {
					@Override
					public void ReqYes(Object tag, String pResp) {
						try {
							JSONObject jobj = new JSONObject(pResp);
							int code = jobj.getInt("code");
							if (code == 0) {
								total = jobj.getInt("total");
								if (total > 0) {
									// History is saved only when the first page of a search
									// reports results, so load-more replies and empty searches
									// never add a keyword.
									if (skip == 0) {
										saveHistory();
									}
								}
								Gson gson = new Gson();
								Type objectType = new TypeToken<Topic>() {
								}.getType();
								Type hitType = new TypeToken<Hit>() {
								}.getType();
								JSONArray jarr = jobj.getJSONArray("hits");
								// A short page, for example 7 hits against pageSize 10, is taken
								// as the last one.
								if (jarr.length() < pageSize) {
									allowLoadMore = false;
								} else {
									allowLoadMore = true;
								}
								for (int i = 0; i < jarr.length(); i++) {
									JSONObject jo = jarr.getJSONObject(i);
									// Each hit is parsed twice: the whole element as a Hit, then
									// its "object" field as a Topic that replaces object_no and is
									// added to the list.
									Hit hit = gson.fromJson(jarr.getString(i),
											hitType);
									hit.object_no = (AdObject) gson.fromJson(
											jo.getString("object"), objectType);
									Topic topic = (Topic) hit.object_no;
									listData.add(topic);
								}
								adapater.notifyDataSetChanged();
							} else {
								ToastUtils.showToast(jobj.getString("message"),
										SearchCommunityActivity.this, true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							showEmptyView(isSearch);
							loadMoreRoate.cancel();
							listview.removeFooterView(footterView);
							loading = false;
						}
					}

					@Override
					public void ReqNo(Object tag, SPException pE) {
						ToastUtils.showToast(pE.getMessage(),
								SearchCommunityActivity.this, true);
						showEmptyView(isSearch);
						loadMoreRoate.cancel();
						listview.removeFooterView(footterView);
						loading = false;
					}
				});

	}

	private void showEmptyView(boolean isSearch) {
		// The empty placeholder appears only for a new search with no rows; a load-more reply
		// always hides it.
		if (isSearch && listData.size() <= 0) {
			empty_view.setVisibility(View.VISIBLE);
		} else {
			empty_view.setVisibility(View.GONE);
		}

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first closes an open history panel and is consumed; only a second press reaches the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& search_history_view.getVisibility() == View.VISIBLE) {
			hideHistoryView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void clearHistory() {
		((IxlazaAPP) this.getApplication()).setVal("FieldUser",
				KEY_SEARCH_HISTORY, "");
		initHistoryData();
	}

	private void saveHistory() {
		IxlazaAPP app = (IxlazaAPP) this.getApplication();
		String searchHistory = app.getVal("FieldUser",
				KEY_SEARCH_HISTORY);
		// A keyword already stored is not added again, and the existing order stays as it is.
		if (!searchHistory.isEmpty()) {
			String[] items = searchHistory.split(",");
			boolean isSave = true;
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(searchContent)) {
					isSave = false;
					break;
				}
			}
			if (isSave) {
				StringBuffer sb = new StringBuffer(searchHistory);
				// With fewer than five entries the keyword is prepended, so "a,b" becomes "c,a,b".
				// With five, the last one is cut first, so "a,b,c,d,e" plus f becomes "f,a,b,c,d".
				if (items.length < 5) {
					sb.insert(0, searchContent + ",");
				} else {
					sb.delete(sb.lastIndexOf(","), sb.length());
					sb.insert(0, searchContent + ",");
				}
				app.setVal("FieldUser", KEY_SEARCH_HISTORY,
						sb.toString());
				initHistoryData();
			}
		} else {
			// With nothing stored, the keyword alone becomes the value, without any comma.
			app.setVal("FieldUser", KEY_SEARCH_HISTORY, searchContent);
			initHistoryData();
		}
	}
}
