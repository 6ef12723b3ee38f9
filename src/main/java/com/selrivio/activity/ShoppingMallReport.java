/*
 * Lists topics posted about one mall good, whose id comes from the "goods_id" intent extra, in a
 * pull-to-refresh list paged ten at a time. Refresh and load-more task items each post getTopicHot
 * on the handler, with offset zero or the current list size. A successful response passes through
 * CheckResult.deal to doTopicHot. That method parses the "topics" array into temp, then calls the
 * task's update() to merge temp into list and stop the indicator. The first refresh starts in
 * onCreate behind a progress dialog.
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
import com.selrivio.adapter.topic.normal.InvitationNormalNoUserActivityAdapter;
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

public class ShoppingMallReport extends BaseActivity implements View.OnClickListener {
	private InvitationNormalNoUserActivityAdapter adapter;
	private PullListView mListView;
	private TaskQueue mTaskQueue;
	/**
	 * Topics currently shown; it is changed in place and then followed by notifyDataSetChanged.
	 */
	private List<Topic> list = new ArrayList<Topic>();
	/**
	 * Parsed page from the latest response; doTopicHot replaces it with the list Gson builds.
	 */
	private List<Topic> temp = new ArrayList<Topic>();
	private TextView title;
	private TaskItem itemMore,itemRefresh;
	private Handler handler = new Handler();
	private HttpUtil mAbHttpUtil = null;
	private int pageSize = 10;
	/**
	 * Good id sent as the good_id query parameter.
	 */
	private String strGoodsId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_shopping_comments);
		adapter = new InvitationNormalNoUserActivityAdapter(this, list,
				R.layout.item_invitation_hot, new int[] { R.id.text_title,
						R.id.text_content, R.id.text_user_name, R.id.text_time,
						R.id.text_msg_num, R.id.image1, R.id.image2,
						R.id.image3, R.id.image4, R.id.image5, R.id.image6 });
		mListView = (PullListView) findViewById(R.id.mListView);
		mListView.setAdapter(adapter);
		mTaskQueue = TaskQueue.getInstance();
		mAbHttpUtil = HttpUtil.getInstance(this);
		title = (TextView) findViewById(R.id.text_title);
		findViewById(R.id.btn_return).setOnClickListener(this);
		showProgressDialog();
		title.setText("真实体验");
		itemRefresh = new TaskItem();
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws; a missing key yields null, which then appears in the URL as the text "null".
		strGoodsId = getIntent().getExtras().getString("goods_id");
		itemRefresh.listener = new TaskListener() {
			@Override
			public void update() {
				// Refresh empties the list first, so a failed or empty page leaves nothing shown.
				list.clear();
				if (temp != null && temp.size() > 0) {
					list.addAll(temp);
					temp.clear();
				}
				adapter.notifyDataSetChanged();
				mListView.stopRefresh();
			}
			@Override
			public void get() {
				try {
					temp = new ArrayList<Topic>();
					handler.post(new Runnable() {
						public void run() {
							getTopicHot(0, itemRefresh, true);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}; 
		itemMore = new TaskItem();
		itemMore.listener = new TaskListener() {
			@Override
			public void update() {
				// Unlike refresh, the adapter is notified only when the new page has items, since
				// otherwise nothing changed.
				if (temp != null && temp.size() > 0) {
					list.addAll(temp);
					adapter.notifyDataSetChanged();
					temp.clear();
				}
				mListView.stopLoadMore();
			}

			@Override
			public void get() {
				try {
					temp = new ArrayList<Topic>();
					handler.post(new Runnable() {
						public void run() {
							// The list size at run time is the offset, so 30 shown topics give
							// skip=30.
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
				mTaskQueue.execute(itemRefresh);
			}
			@Override
			public void onLoadMore() {
				mTaskQueue.execute(itemMore);
			}
		});
		// Runs after both task listeners exist, because the posted request calls back into
		// whichever item it was given.
		mTaskQueue.execute(itemRefresh);
	}
	public void getTopicHot(final int skip, final TaskItem item,
			final boolean isFresh) {
		YlRequestParams params = new YlRequestParams();
		// For a refresh the query ends with limit=10&skip=0.
		String url = IxlazaCst.HOST + "/mall/good_topics" + "?good_id="+strGoodsId+"&limit=" + pageSize + "&skip="+ skip;
		mAbHttpUtil.get(url, params, new YlStringHttpResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CheckResult.deal(statusCode, content, ShoppingMallReport.this,
						new DoResult() {
							@Override
							public void deal(String content) {
								// Reached only when CheckResult.deal hands over the response body.
								doTopicHot(content, item, isFresh);
							}
						});
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				showToast(error.getMessage());
				removeProgressDialog();
				// Both indicators are stopped, whichever kind of request failed.
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		});
	}

	public void doTopicHot(String content, TaskItem item, boolean isFresh) {
		try {
			temp.clear();
			// An empty body returns without calling update().
			if (content.equals("")) {
				return;
			}
			Gson gson = new Gson();
			// The whole "topics" value is parsed in one step into a list of Topic.
			Type type = new TypeToken<ArrayList<Topic>>() {
			}.getType();
			 JSONObject jsonObj = new JSONObject(content);
			 String str = jsonObj.getString("topics");
			temp = gson.fromJson(str, type);
			// Fewer than ten topics disable load-more: 4 topics turn it off, and 10 keep it on.
			if (temp.size() < pageSize) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			if (isFresh) {
				list.clear();
			}
			item.listener.update();
		} catch (Exception e) {
			e.printStackTrace();
			// On any parse failure, temp is reset and update() still runs. This stops the
			// indicator and, for a refresh, empties the list; a toast then reports the failure.
			temp = new ArrayList<Topic>();
			item.listener.update();
			showToast("数据解析失败");
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		default:
			break;
		}
	}
}
