/*
 * Shows a paged list of Topic items for one goods id from /mall/good_topics with is_cloud=true.
 * Loads run through TaskQueue: itemRefresh and itemMore each carry a TaskListener whose get()
 * resets temp and posts getTopicHot to the main-thread handler. doTopicHot then parses the
 * response into temp and calls that task's update(), which moves temp into list and stops the
 * matching indicator. list and temp are shared by both tasks and by the adapter.
 */
package com.selrivio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.adapter.AdapterExperience;
import com.selrivio.model.topic.Topic;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;
import com.selrivio.zero.listener.YlOnListViewListener;
import com.selrivio.zero.pullview.PullListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 类说明:中奖晒单
 */
public class ShoppingYunGouReport extends BaseActivity implements View.OnClickListener {
	// 任务队列
	private TaskQueue mTaskQueue;
	// 任务
	private TaskItem itemRefresh;
	/**
	 * Both task items are built once in onCreate and reused for every pull.
	 */
	private TaskItem itemMore;
	// 数据
	private List<Topic> list = new ArrayList<Topic>();
	/**
	 * Staging list between parsing and update(); it is replaced in get() and again by Gson.
	 */
	private List<Topic> temp = new ArrayList<Topic>();
	// 组件
	private AdapterExperience adapter;
	private PullListView mListView;
	private TextView title;
	// 主线程Handler
	private Handler handler = new Handler();
	// 网络
	private HttpUtil mAbHttpUtil = null;

	/**
	 * Sent as limit; a shorter page turns load-more off.
	 */
	private int pageSize = 10;
	// 上个界面传过来的参数
	private String strGoodsId = "";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_shopping_comments);

		// 初始化adapter
		adapter = new AdapterExperience(list, this);

		// 获得listview组件并将adapter设入
		mListView = (PullListView) findViewById(R.id.mListView);
		mListView.setAdapter(adapter);

		// 获得队列
		mTaskQueue = TaskQueue.getInstance();
		// 获得网络工具
		mAbHttpUtil = HttpUtil.getInstance(this);

		title = (TextView) findViewById(R.id.text_title);
		// 绑定监听
		findViewById(R.id.btn_return).setOnClickListener(this);

		showProgressDialog();

		// 标题
		title.setText("中奖晒单");

		// 设置刷新事件
		itemRefresh = new TaskItem();
		// Extras must exist and should carry "goods_id"; a missing key leaves the id null in the
		// query.
		strGoodsId = getIntent().getExtras().getString("goods_id");

		// 刷新
		itemRefresh.listener = new TaskListener() {
			@Override
			public void update() {
				// Refresh update replaces all rows with the staged page and empties temp so a
				// later update cannot add it twice.
				list.clear();
				if (temp != null && temp.size() > 0) {
					list.addAll(temp);
					temp.clear();
				}
				adapter.notifyDataSetChanged();
				mListView.stopRefresh();
				return;
			}

			@Override
			public void get() {
				try {
					temp = new ArrayList<Topic>();
					// The handler was created with the activity on the main thread, so the HTTP
					// call is started from the main thread whatever thread runs get().
					handler.post(new Runnable() {
						@Override
						public void run() {
							getTopicHot(0, itemRefresh, true);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// 加载更多
		itemMore = new TaskItem();
		itemMore.listener = new TaskListener() {
			@Override
			public void update() {
				if (temp != null && temp.size() > 0) {
					list.addAll(temp);
					adapter.notifyDataSetChanged();
					temp.clear();
				}

				mListView.stopLoadMore();
				return;
			}

			@Override
			public void get() {
				try {
					temp = new ArrayList<Topic>();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Skip is read from list.size() when the posted runnable runs, e.g. 20
							// after two full pages.
							getTopicHot(list.size(), itemMore, false);
						}
					});
				} catch (Exception e) {
					temp.clear();
					e.printStackTrace();
				}
			}
		};

		mListView.setAbOnListViewListener(new YlOnListViewListener() {
			@Override
			public void onRefresh() {
				// Pulls go through the queue rather than calling getTopicHot directly.
				mTaskQueue.execute(itemRefresh);
			}

			@Override
			public void onLoadMore() {
				mTaskQueue.execute(itemMore);
			}
		});
		// 加载数据
		mTaskQueue.execute(itemRefresh);
	}

	/**
	 * 获取晒单
	 * 
	 * @param c
	 *            跳过的条数
	 * @param item
	 *            任务
	 * @param isRefresh
	 *            是否刷新
	 */
	public void getTopicHot(final int c, final TaskItem item, final boolean isRefresh) {
		YlRequestParams params = new YlRequestParams();
		String _url = IxlazaCst.HOST + "/mall/good_topics?good_id=" + strGoodsId + "&limit=" + pageSize + "&skip=" + c + "&is_cloud=true";
		mAbHttpUtil.get(_url, params, new YlStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CheckResult.deal(statusCode, content, ShoppingYunGouReport.this, new DoResult() {
					@Override
					public void deal(String result) {
						// The same item is passed on, so the update() of the task that started
						// this request is the one that runs.
						doTopicHot(result, item, isRefresh);
					}
				});
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ShoppingYunGouReport.this.showToast(error.getMessage());
				removeProgressDialog();
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}
		});
	}

	/**
	 * 处理json.
	 * 
	 * @param json
	 * @param item
	 *            任务
	 * @param isRefresh
	 *            是否刷新
	 */
	public void doTopicHot(String json, TaskItem item, boolean isRefresh) {
		try {
			// Clearing first means an empty response leaves nothing staged.
			temp.clear();
			if (json.equals("")) {
				stopLoading(isRefresh);
				return;
			}

			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<Topic>>() {
			}.getType();
			// A null Gson result makes temp.size() throw, which the catch turns into stopLoading.
			temp = gson.fromJson(new JSONObject(json).getString("topics"), type);
			if (temp.size() < pageSize) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			if (isRefresh) {
				// For a refresh, list is emptied before update() refills it.
				list.clear();
			}
			item.listener.update();
		} catch (Exception e) {
			e.printStackTrace();
			stopLoading(isRefresh);
		}
	}

	/**
	 * Stops only the indicator for the kind of load that was running.
	 */
	private void stopLoading(boolean isRefresh) {
		if (isRefresh) {
			mListView.stopRefresh();
		} else {
			mListView.stopLoadMore();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_return:
			finish();
			break;
		}
	}

}
