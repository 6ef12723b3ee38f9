/*
 * Shows a list of recommended groups with pull-to-refresh and opens a group's forum when one is
 * tapped. onCreate binds the adapter to groupList, shows the refresh spinner, and 800 ms later
 * calls onRefresh, which requests the first page of /recommend/list of type hot_group. Each
 * response is written to group.txt and handed to CheckResult, whose DoResult callback parses the
 * "recommends" array into groupTempList and fills each Recommend's object_no from its nested
 * "object". The page then replaces groupList on refresh or is appended to it otherwise, and the
 * adapter is notified. onClick expects the tapped view's tag to hold a Recommend.
 */
package com.ixlaza.downloader.ac;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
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

public class CommunityHomeActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	
	private ListView mListViewGroup;
	private SwipeRefreshLayout swipeRefreshLayout;

	private GroupListAdapter groupAdapter;
	/**
	 * groupList is the adapter's backing list, so it is changed in place and followed by
	 * notifyDataSetChanged; groupTempList holds one parsed page before it is merged.
	 */
	private List<Recommend> groupList = new ArrayList<Recommend>();
	private List<Recommend> groupTempList = new ArrayList<Recommend>();
	private View commtentsFootterView;
	private int scorllItemCount = 0, visibleItemCount = 0;
	/**
	 * Set true when a response returns a full page of pageSize1 items and false when it returns
	 * fewer, marking the end of the data.
	 */
	private boolean allowLoadMore = true;// 允许加载
	/**
	 * True from the start of a request until its callback finishes, on success and failure alike.
	 */
	private boolean loading = false;// 是否正在加载

	private ObjectAnimator loadMoreRoate;
	private ImageButton loadmore_image;
	private LinearLayout linear_empty;
	private int pageSize1 = 10;//一页显示10行
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_next_group);
		getActionBarSp().setTitle("雷亚社区");

		mListViewGroup = (ListView) findViewById(R.id.mListView);

		linear_empty = (LinearLayout) findViewById(R.id.community_empty_view);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_community);
		groupAdapter = new GroupListAdapter(groupList, CommunityHomeActivity.this);

		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
		mListViewGroup.setAdapter(groupAdapter);

		commtentsFootterView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.item_footter_lode_more, null);
		loadmore_image = (ImageButton) commtentsFootterView
				.findViewById(R.id.footter_loadmore_image);
		// Spins the footer image to 3600 degrees (ten turns) per one-second cycle, repeating until
		// cancel() in the request callback.
		loadMoreRoate = ObjectAnimator.ofFloat(loadmore_image, "rotation",
				3600);
		loadMoreRoate.setStartDelay(100L);
		loadMoreRoate.setDuration(1000L);
		loadMoreRoate.setInterpolator(new AccelerateDecelerateInterpolator());
		loadMoreRoate.setRepeatCount(ObjectAnimator.INFINITE);

		// Posting runs this after the view is laid out, so the indicator is set on an attached
		// layout.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});
		// The first load starts 800 ms later on the thread that ran onCreate.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onRefresh();
			}
		}, 800);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	// 获取群列表
	public void getGroupList(int sortType, final boolean isRefresh) {

		// sortType is sent as the skip offset, not as a sort key; onRefresh passes 0 for the first
		// page.
		String url = IxlazaCst.HOST + "/recommend/list?type=hot_group"
				+ "&skip=" + sortType + "&limit=" + pageSize1;

		Log.d("TAG",url);
		loading = true;
		HttpUtil.newIntance().get(this, url, new RJsonReqHandler(new HashMap<String, String>()) {

					@Override
					public void ReqYes(Object msgd, String content) {
						// The raw response is saved to group.txt before it is checked.
						writeFileSdcard("group.txt", content);
						Log.i("TAG", "content-->"+content);
						CheckResult.deal(content,
								CommunityHomeActivity.this, new DoResult() {
									@Override
									@SuppressWarnings("all")
									public void deal(String res) {
										try {
											// Cleared first so a page left over from an earlier
											// failed parse is never merged.
											groupTempList.clear();
											// An empty string from CheckResult shows the empty
											// view and leaves the list as it is.
											if (!res.equals("")) {
												linear_empty.setVisibility(View.GONE);
												Gson gson = new Gson();
												// Each element is parsed twice: whole as a
												// Recommend, and its "object" field as a Group,
												// which is stored in object_no as an AdObject.
												Type recommendType = new TypeToken<Recommend>() {}.getType();
												Type adType = new TypeToken<Group>() {}.getType();

												JSONObject jsonObject = new JSONObject(res);												
												JSONArray ja_groups = jsonObject.getJSONArray("recommends");

												// A page shorter than pageSize1 marks the end. With
												// a limit of 10, 7 items set allowLoadMore to false
												// and 10 items set it to true.
												if (ja_groups.length() < pageSize1) {
													swipeRefreshLayout.setRefreshing(false);
													allowLoadMore = false;
												} else {
													swipeRefreshLayout.setRefreshing(true);
													allowLoadMore = true;
												}
												// 刷新要清空一次集合，重新读入集合

												for (int i = 0; i < ja_groups.length(); i++) {
													
													JSONObject jsonObject1 = ja_groups.getJSONObject(i);													
													Recommend recommend = gson.fromJson(ja_groups.getString(i), recommendType);
													AdObject group = gson.fromJson(
															jsonObject1.getString("object"),adType);
													recommend.object_no = group;

													groupTempList.add(recommend);
												}
												// 显示提示信息
												if (groupTempList == null|| groupTempList.size() == 0)
													linear_empty.setVisibility(View.VISIBLE);
												else
													linear_empty.setVisibility(View.GONE);
												// 刷新或者加载更多
												if (isRefresh) {
													// A refresh replaces the list contents. Otherwise
													// the page is appended, and an empty page leaves the
													// list untouched.
													groupList.clear();
													if (groupTempList != null&& groupTempList.size() > 0) {
														groupList.addAll(groupTempList);
														groupTempList.clear();
													}
													groupAdapter
															.notifyDataSetChanged();
												} else {
													if (groupTempList != null&& groupTempList.size() > 0) {
														groupList.addAll(groupTempList);
														groupAdapter.notifyDataSetChanged();
														groupTempList.clear();
													}
												}
											} else {
												linear_empty.setVisibility(View.VISIBLE);
											}
										}catch (Exception e) {
											e.printStackTrace();
											// A JSON or parse error is shown to the user with its
											// message.
											CommunityHomeActivity.this.showToast("异常："+e.getMessage());
											Log.i("TAG", "Message-->"+e.getMessage());
										} finally {
											// Runs after success, empty data or a parse error: it
											// stops the footer animation, removes the footer,
											// hides the refresh indicator and clears loading.
											loadMoreRoate.cancel();
											mListViewGroup
											.removeFooterView(commtentsFootterView);
											swipeRefreshLayout.setRefreshing(false);
											loading = false;
										}
									}
								});
					}

					@Override
					public void ReqNo(Object msgd, SPException e) {
						// A network failure leaves the list as it was and only resets the
						// indicator and the loading flag.
						CommunityHomeActivity.this.showToast("错误："+e.getMessage());
						Log.i("TAG", "slException-->" + e.getMessage());
						swipeRefreshLayout.setRefreshing(false);
						loading = false;
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_left:
		case R.id.content_right:
			// The clicked view's tag must hold the Recommend for that row; its object_no is passed
			// to ForumActivity under "group".
			Recommend recommend = (Recommend) v.getTag();
			intent = new Intent(CommunityHomeActivity.this, ForumActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("group", recommend.object_no);
			intent.putExtras(bundle);
			
			startActivity(intent);
			
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always reloads from offset 0 and replaces the list.
		getGroupList(0, true);
	}
}
