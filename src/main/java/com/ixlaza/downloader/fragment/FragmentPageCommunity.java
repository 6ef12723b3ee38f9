/*
 * Shows a pull-to-refresh, paged list of recommended hot groups fetched from the server, and loads
 * the next page when the user scrolls to the end. The inflated root view is cached, so setup and
 * the first fetch happen only on the first onCreateView. getGroupList is the single fetch path:
 * onRefresh calls it with skip 0 to replace the list, and the scroll listener calls it with the
 * current list size to append. The scroll listener and the response callbacks share the loading,
 * allowLoadMore and canLoadMore flags. When a request ends, the callbacks reset loading, the
 * footer spinner and the refresh indicator.
 */
package com.ixlaza.downloader.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.ac.SearchCommunityActivity;
import com.ixlaza.downloader.util.ListViewAnimation;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.adapter.GroupListAdapter;
import com.selrivio.model.topic.AdObject;
import com.selrivio.model.topic.Group;
import com.selrivio.model.topic.Recommend;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小组界面
 */
public class FragmentPageCommunity extends BaseFragment implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Set from getActivity in init and cast to MainActivity1 for the side menu, navigation and
	 * response checking.
	 */
	private Context context;
	private View rootView = null;
	private LayoutInflater inflater;
	private boolean isFirstLoad = false;// 是否第一次加载
	private ListView mListViewGroup;

	private List<Recommend> groupList = new ArrayList<Recommend>(); // 板块列表数据
	/**
	 * Holds the records of one response before they are merged into groupList; it is cleared at
	 * the start of each response.
	 */
	private List<Recommend> groupTempList = new ArrayList<Recommend>();
	private int scorllItemCount = 0; // 从第一个可见项到末尾的条目数
	private int visibleItemCounts = 0; // 可见条目数
	private SwipeRefreshLayout swipeRefreshLayout;
	private GroupListAdapter groupAdapter; // 板块列表（数据）适配器
	private ObjectAnimator loadMoreRoate;// 加载更多动画
	private ImageButton loadmore_image;// 加载更多图标
	private View commtentsFootterView;// 加载更多视图
	private ImageButton imgbtn_search;// 搜索按钮视图
	private boolean allowLoadMore = true;// 是否还允许加载更多(用于判断是否还有下一页数据)
	private boolean loading = false; // 标记是否已经在加载
	public Intent intent;// 页面跳转
	private ImageView meBtn;// 个人按钮
	private int pageSize1 = 10;// 分页数量
	private LinearLayout linear_empty;// 无数据显示的视图
	/**
	 * A two-step gate for paging: the first qualifying idle at the bottom only sets it, and the
	 * next one starts the load and clears it.
	 */
	private boolean canLoadMore = false;
	private TextView sign_message;// 签到消息的图标

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.inflater = inflater;

		// Only a freshly inflated view needs its widgets bound, listeners set and the first fetch
		// started; a cached view keeps its existing state and data.
		if (checkViewState()) {
			init();
			initData();
			meBtnClick();
		}

		((MainActivity1) context).smSwitchListener(meBtn);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The sign message badge follows the global firstSigin flag each time the fragment
		// resumes; INVISIBLE keeps its layout space.
		if (IxlazaCst.firstSigin) {
			sign_message.setVisibility(View.VISIBLE);
		} else {
			sign_message.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 判断页面是否首次加载
	 */
	private boolean checkViewState() {

		// isFirstLoad is recomputed on every call and is true only when the view is inflated here.
		if (rootView != null) {
			isFirstLoad = false;
		}

		if (rootView == null) {
			isFirstLoad = true;
			rootView = inflater.inflate(R.layout.view_next_group, null);
		}

		// A cached view may still be attached to the container of an earlier onCreateView, and
		// returning a view that already has a parent would make the framework throw when adding it
		// again.
		ViewGroup p = ((ViewGroup) rootView.getParent());
		if (p != null) {
			p.removeView(rootView);
		}
		return isFirstLoad;

	}

	private void setListViewAnimation() {
		mListViewGroup.setLayoutAnimation(ListViewAnimation.getListAnim());
	}

	public void init() {
		context = getActivity();
		mListViewGroup = (ListView) rootView.findViewById(R.id.mListView);
		linear_empty = (LinearLayout) rootView
				.findViewById(R.id.community_empty_view);

		meBtn = (ImageView) rootView.findViewById(R.id.me_btn);

		swipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipeRefreshLayout_community);

		// The adapter wraps groupList itself, so responses change that list in place and then call
		// notifyDataSetChanged.
		groupAdapter = new GroupListAdapter(groupList, context);

		imgbtn_search = (ImageButton) rootView.findViewById(R.id.imgbtn_search);
		sign_message = (TextView) rootView.findViewById(R.id.sign_message);

		imgbtn_search.setOnClickListener(this);

		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout
				.setColorSchemeResources(android.R.color.holo_blue_bright);

		mListViewGroup.setAdapter(groupAdapter);

		// 设置尾视图
		commtentsFootterView = (RelativeLayout) inflater.inflate(
				R.layout.item_footter_lode_more, null);

		loadmore_image = (ImageButton) commtentsFootterView
				.findViewById(R.id.footter_loadmore_image);
		// Rotates the footer icon through 3600 degrees every 2 s and repeats until a request ends
		// and cancels it.
		loadMoreRoate = ObjectAnimator.ofFloat(loadmore_image, "rotation",
				10 * 360);
		loadMoreRoate.setStartDelay(100);
		loadMoreRoate.setDuration(2000);
		loadMoreRoate.setInterpolator(new AccelerateDecelerateInterpolator());
		loadMoreRoate.setRepeatCount(ValueAnimator.INFINITE);

		mListViewGroup.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (isLastItemVisible()) {

						// Loads only when every remaining row is on screen, no request is running,
						// the last page has not been reached, and the last child's bottom meets
						// the list's bottom.
						if (scorllItemCount == visibleItemCounts && !loading
								&& allowLoadMore
								&& mListViewGroup.getBottom() == mListViewGroup
										.getChildAt(visibleItemCounts - 1)
										.getBottom()) {// 最后一条记录可见时

							// Example: after the list settles at the bottom, the first idle event
							// flips canLoadMore to true and loads nothing; reaching the bottom
							// again starts the load and sets it back to false.
							if (canLoadMore) {
								loading = true;// 拉到底部了

								mListViewGroup
										.addFooterView(commtentsFootterView);
								// Selecting past the last adapter row brings the just-added footer
								// into view.
								mListViewGroup
										.setSelection(groupAdapter.getCount() + 1);
								// The skip passed next is the current list size, so with 10 rows
								// loaded the request asks for the records after the first 10.
								loadMoreRoate.start();
								// 加载新数据
								getGroupList(groupList.size(), false);

								canLoadMore = false;
							} else {
								canLoadMore = true;
							}

						}

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: 20 rows with the first visible at position 12 gives 8, which equals
				// visibleItemCount when the end of the list is on screen.
				scorllItemCount = totalItemCount - firstVisibleItem;
				visibleItemCounts = visibleItemCount;
			}

		});

	}

	/**
	 * 检查是否滚动到底部，滚动到底部则返回true
	 */
	private boolean isLastItemVisible() {
		final int count = groupAdapter.getCount();

		final int lastVisiblePosition = mListViewGroup
				.getLastVisiblePosition();
		// The last visible position may be up to two short of the last adapter row; with 10 rows,
		// position 8 or 9 passes.
		if (lastVisiblePosition >= count - 1 - 1) {
			final int childIndex = lastVisiblePosition
					- mListViewGroup.getFirstVisiblePosition();
			final int childCount = mListViewGroup.getChildCount()- 1;
			// The child index is clamped to the last child on screen before its bottom is compared
			// with the list's bottom.
			final int index = Math.min(childIndex, childCount);
			final View lastVisibleChild = mListViewGroup.getChildAt(index);
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= mListViewGroup
						.getBottom();
			}
		}
		return false;
	}

	/**
	 * 前往个人小组按钮
	 */
	private void meBtnClick() {
		meBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity1) context).sm.showMenu(true);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 显示进度条
		swipeRefreshLayout.post(new Runnable() {

			@Override
			public void run() {
				// Posted to the view's message queue so it runs after the current layout pass
				// rather than during onCreateView.
				swipeRefreshLayout.setRefreshing(true);
			}
		});

		// The first fetch starts 800 ms later, once the refresh spinner is showing.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				onRefresh();
			}
		}, 800);
	}

	/**
	 * 获取小组列表
	 * 
	 * @param skip
	 *            跳过前面几条
	 * @param isRefresh
	 *            是否是下拉刷新
	 */
	public void getGroupList(int skip, final boolean isRefresh) {

		// Example: skip 10 with pageSize1 10 asks the server to skip 10 records and return up to
		// 10 more.
		String url = IxlazaCst.HOST + "/recommend/list?type=hot_group&skip=" + skip
				+ "&limit=" + pageSize1;

		Log.d("TAG", url);

		// Set before the request so the scroll listener will not start a second one; both the
		// success and failure callbacks reset it.
		loading = true;// 加载中

		HttpUtil.newIntance().get(context, url,
				new RJsonReqHandler(new HashMap()) {
					@Override
					public void ReqYes(Object ResArr, String res) {
						// The callback receives json_res; an empty string is treated as no data
						// and only shows the empty view.
						CheckResult.deal(res, ((MainActivity1) context),
								new DoResult() {
									@Override
									public void deal(String json_res) {

										try {

											groupTempList.clear();
											if (!json_res.equals("")) {

												linear_empty
														.setVisibility(View.GONE);

												Gson gson = new Gson();
												Type type = new TypeToken<Recommend>() {
												}.getType();
												Type type_group = new TypeToken<Group>() {
												}.getType();
												JSONObject json_array_obj = new JSONObject(
														json_res);
												JSONArray json_array = json_array_obj
														.getJSONArray("recommends");

												// A page shorter than pageSize1 is the last one, so
												// further load-more is disabled; a full page keeps
												// paging allowed.
												if (json_array.length() < pageSize1) {
													swipeRefreshLayout
															.setRefreshing(false);
													allowLoadMore = false;
												} else {

													swipeRefreshLayout
															.setRefreshing(true);
													allowLoadMore = true;
												}

												// A pull-to-refresh replaces the list, so older rows
												// are dropped before the new page is added.
												if (isRefresh) {
													groupList.clear();
												}

												for (int i = 0; i < json_array
														.length(); i++) {
													JSONObject jsonObject = json_array
															.getJSONObject(i);
													// Each array entry is parsed whole as a Recommend,
													// and its object field is parsed again as a Group
													// and stored in object_no.
													Recommend item_group = gson
															.fromJson(
																	json_array
																			.getString(i),
																	type);

													AdObject group = gson
															.fromJson(
																	jsonObject
																			.getString("object"),
																	type_group);
													item_group.object_no = group;

													groupTempList
															.add(item_group);
												}

												// The empty view is shown only when this page has no
												// records and the list holds none either.
												if ((groupTempList == null
														|| groupTempList.size() == 0)
														&& groupList.isEmpty())
													linear_empty
															.setVisibility(View.VISIBLE);
												else
													linear_empty
															.setVisibility(View.GONE);

												if (isRefresh) {
													groupList.clear();
													if (groupTempList != null
															&& groupTempList
																	.size() > 0) {
														groupList
																.addAll(groupTempList);
														groupTempList.clear();
													}
												} else {

													if (groupTempList != null
															&& groupTempList
																	.size() > 0) {
														groupList
																.addAll(groupTempList);
														groupTempList.clear();
													}
												}

											} else {
												linear_empty
														.setVisibility(View.VISIBLE);
											}

										} catch (final Exception e) {
											// JSON or parse errors are reported as a toast with
											// the exception message, and the finally block still
											// restores the UI.
											e.printStackTrace();

											ToastUtils.showToast("异常："
													+ e.getMessage(), context,
													true);
										} finally {

											// Runs whether parsing succeeded or threw, so the
											// adapter is refreshed and the footer, animation,
											// spinner and loading flag are reset after each
											// handled response.
											groupAdapter.notifyDataSetChanged();
											loadMoreRoate.cancel();
											mListViewGroup
													.removeFooterView(commtentsFootterView);
											swipeRefreshLayout
													.setRefreshing(false);
											loading = false;// 标记回false
										}

									}
								});
					}

					// A failed request shows the exception message and performs the same reset as
					// the finally block, without refreshing the adapter.
					@Override
					public void ReqNo(Object ResArr, SPException e) {
						ToastUtils.showToast(e.getMessage(), context, true);
						loadMoreRoate.cancel();
						mListViewGroup.removeFooterView(commtentsFootterView);
						swipeRefreshLayout.setRefreshing(false);
						loading = false;// 标记回false
					}
				});

	}

	@Override
	public void onRefresh() {
		// Skip 0 with isRefresh true reloads the first page and replaces the list.
		getGroupList(0, true);// 获取数据
	}

	@Override
	public void onClick(View v) {
		// Only the search button is handled; it opens SearchCommunityActivity through the
		// activity's goToPage.
		switch (v.getId()) {
		case R.id.imgbtn_search:// 搜索小组

			((MainActivity1) context).goToPage(context,
					SearchCommunityActivity.class, null);

			break;
		default:
			break;
		}
	}

}
