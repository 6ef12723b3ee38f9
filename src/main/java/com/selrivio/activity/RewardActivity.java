/*
 * Shows the paged list of rewards given to one post, whose id comes from the postId intent extra.
 * Two TaskItems drive loading through the shared TaskQueue: each get() gives listNew a fresh empty
 * list and posts getAttention to the handler, and getAttention's success callback fills listNew
 * and calls that item's update(). update() then moves the staged rows into list, the adapter's
 * backing list. Refresh replaces list while load-more appends to it, and the size of each page
 * decides whether load-more stays enabled.
 */
package com.selrivio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.OtherIndexCenterActivity;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.adapter.RewardAdapter;
import com.selrivio.model.topic.Poster;
import com.selrivio.model.user.Follow;
import com.selrivio.model.user.User;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;
import com.selrivio.zero.listener.YlOnListViewListener;
import com.selrivio.zero.pullview.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 打赏记录
 */
public class RewardActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = "MyMessageViewPager";
	/**
	 * Rows asked for per request, and also the page size that keeps load-more enabled.
	 */
	private static int pageSize = 20;

	/**
	 * Backing list handed to RewardAdapter; only the two update() callbacks change it, each
	 * followed by notifyDataSetChanged.
	 */
	private List<Poster.PostReward> list = new ArrayList<Poster.PostReward>();
	/**
	 * Staging list for one response: get() replaces it, getAttention fills it, update() drains it
	 * into list.
	 */
	private List<Poster.PostReward> listNew = new ArrayList<Poster.PostReward>();
	private TaskQueue mTaskQueue = null;
	private HttpUtil mAbHttpUtil = null;

	private PullListView plView = null;

	private RewardAdapter adapter;
	private Handler handler = new Handler();
	private TaskItem taskMessageRefresh;
	private TaskItem taskMessageMore;
	/** 数量 **/
	private int total;

	private String postId = "";
	private TextView textTotal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward);
		// The dialog stays up until the first response, where getAttention or the refresh update()
		// removes it.
		showProgressDialog();
		initViews();
	}

	private void initViews() {
		findViewById(R.id.btn_return).setOnClickListener(this);
		postId = getIntent().getStringExtra("postId");
		// Without a post id there is nothing to query, so the screen closes before any list or
		// task is built.
		if (postId == null) {
			this.showToast(R.string.text_toast_data_error);
			this.finish();
			return;
		}
		mTaskQueue = TaskQueue.getInstance();
		mAbHttpUtil = HttpUtil.newIntance();
		plView = (PullListView) findViewById(R.id.mListView);
		plView.setPullRefreshEnable(true);
		plView.setPullLoadEnable(true);
		prepareActions();
	}

	private void prepareActions() {
		plView = (PullListView) findViewById(R.id.mListView);
		adapter = new RewardAdapter(this, list, R.layout.item_reward);
		plView.setAdapter(adapter);

		taskMessageRefresh = new TaskItem();
		taskMessageRefresh.listener = new TaskListener() {

			@Override
			public void update() {
				removeProgressDialog();
				// Refresh replaces the whole list, so a pull-to-refresh after several pages drops
				// back to the first page only.
				list.clear();
				if (listNew != null && listNew.size() > 0) {
					list.addAll(listNew);
					listNew.clear();
				}
				adapter.notifyDataSetChanged();
				plView.stopRefresh();
			}

			@Override
			public void get() {
				try {
					// Each request starts from an empty staging list.
					listNew = new ArrayList<Poster.PostReward>();
					// The request is started through the handler, so getAttention runs on the
					// thread the activity was created on rather than wherever the queue calls
					// get().
					handler.post(new Runnable() {

						@Override
						public void run() {
							getAttention(0, taskMessageRefresh, true);
						}
					});
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}

		};

		taskMessageMore = new TaskItem();
		taskMessageMore.listener = new TaskListener() {

			@Override
			public void update() {
				// Load-more only appends; an empty page leaves the list untouched but still stops
				// the footer.
				if (listNew != null && listNew.size() > 0) {
					list.addAll(listNew);
					adapter.notifyDataSetChanged();
					listNew.clear();
				}
				plView.stopLoadMore();
			}

			@Override
			public void get() {
				try {
					listNew = new ArrayList<Poster.PostReward>();
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Skip equals the rows already shown, e.g. after one full page of 20
							// the next request uses skip=20.
							getAttention(list.size(), taskMessageMore, false);
						}
					});

				} catch (Exception e) {
					listNew.clear();
					showToastInThread(e.getMessage());
					return;

				}
			}
		};
		plView.setAbOnListViewListener(new YlOnListViewListener() {

			@Override
			public void onRefresh() {
				adapter.notifyDataSetChanged();
				mTaskQueue.execute(taskMessageRefresh);
			}

			@Override
			public void onLoadMore() {
				mTaskQueue.execute(taskMessageMore);
			}
		});
		// The first load runs once on creation, through the same path as pull-to-refresh.
		mTaskQueue.execute(taskMessageRefresh);
	}

	/**
	 * 构建打赏记录请求地址
	 * 
	 * @param skip
	 * @param taskItem
	 */
	public void getAttention(int skip, final TaskItem taskItem, boolean isRefresh) {
		// Builds the GET URL for /coin/post_rewards from the page size, the skip offset and the
		// post id.
		YlRequestParams params = new YlRequestParams();
		String url = IxlazaCst.HOST + "/coin/post_rewards?limit=" + pageSize
				+ "&skip=" + skip + "&post_id=" + postId;
		mAbHttpUtil.get(this, url, new RJsonReqHandler(params) {
			// Both refresh and load-more indicators are stopped whichever task made the request,
			// so neither spinner is left running.
			@Override
			public void ReqYes(Object obj, String responseContent) {
				removeProgressDialog();
				plView.stopRefresh();
				plView.stopLoadMore();
				CheckResult.deal(responseContent, RewardActivity.this, new DoResult() {
					@Override
					public void deal(String text) {
						try {
							// Only the rewards array of the body is parsed; a missing key or bad
							// JSON is caught and logged, leaving listNew empty and update()
							// uncalled.
							List<Poster.PostReward> rewards = new Gson().fromJson(new JSONObject(text).getString("rewards"),
									new TypeToken<List<Poster.PostReward>>() {
									}.getType());
							// A short page means the end: 20 rows keeps load-more on, 7 rows turns
							// it off.
							plView.setPullLoadEnable(rewards.size() >= pageSize);
							listNew.addAll(rewards);
							taskItem.listener.update();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			// On failure the error is shown and the indicators stopped; list and listNew stay as
			// they were.
			@Override
			public void ReqNo(Object obj, SPException e) {
				showToast(e.getMessage());
				removeProgressDialog();
				plView.stopRefresh();
				plView.stopLoadMore();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			this.finish();
			break;
		case R.id.line_content:
			// 进入用户主页
			User user_ = (User) v.getTag();
			// A view tagged with a User opens that user's profile; a view without one does
			// nothing.
			if (user_ != null) {
				Intent intent = new Intent(RewardActivity.this,
						OtherIndexCenterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user_);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.btn:
			// Views with id btn carry a Follow in their tag.
			Follow follow_ = (Follow) v.getTag();
			setAttention(follow_);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置关注
	 * 
	 * @param follow
	 */
	private void setAttention(Follow follow) {
		// The endpoint follows is_reverse_following: true picks /user/unfollow, false picks
		// /user/follow, and the target user goes in following_user_id.
		YlRequestParams params = new YlRequestParams();
		String url = "";
		if (follow.is_reverse_following) {
			url = IxlazaCst.HOST + "/user/unfollow";
		} else {
			url = IxlazaCst.HOST + "/user/follow";
		}
		params.put("following_user_id", follow.user_id);
		return;
	}
}
