/*
 * Shows the user's favored mall goods in a pull-to-refresh list, fetched from the server in pages
 * of ten. Two task items drive loading: the refresh task requests from offset zero, and the
 * load-more task requests from the current list size. Each task's get() posts getWork onto the
 * handler. On success, getWork parses the response into mTempListFavor and calls that task's
 * update(), which moves the parsed items into mListFavor and stops the matching list indicator.
 * The first refresh runs when the activity is created, behind a progress dialog.
 */
package com.selrivio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.adapter.ShoppingMallFavorlAdapter;
import com.selrivio.model.Favor;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingMallFavored extends BaseActivity implements View.OnClickListener {
	
	private TaskQueue mTaskQueue = null;
	private HttpUtil mAbHttpUtil = null;
	private int pageSize = 10;
	private PullListView plView = null;
	private ShoppingMallFavorlAdapter adapter;
	private TaskItem taskMore, taskRefresh;
	private Handler handler = new Handler();
	/**
	 * Holds the parsed items of the latest response until update() moves them into mListFavor;
	 * get() replaces it with a fresh list before each request.
	 */
	private List<Favor> mTempListFavor = new ArrayList<Favor>();
	private List<Favor> mListFavor = new ArrayList<Favor>();
	/**
	 * Page size used both as the request limit and as the threshold that decides whether load-more
	 * is enabled.
	 */
	private int pageSize1 = 10;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_mall_favored);
		
		initViews();
		prepareActions();
	}
	
	private void initViews(){
		findViewById(R.id.btn_return).setOnClickListener(this);
		mTaskQueue = TaskQueue.getInstance();
		mAbHttpUtil = HttpUtil.getInstance(this);
		
		plView = (PullListView)findViewById(R.id.mListView);
		plView.setPullRefreshEnable(true);
		// Load-more stays off until a response returns a full page.
		plView.setPullLoadEnable(false);
	}
	
	private void prepareActions(){
		adapter = new ShoppingMallFavorlAdapter(this, mListFavor, R.layout.item_shopping_mall_favored);
		plView.setAdapter(adapter);
		
		taskRefresh = new TaskItem();
		taskRefresh.listener = new TaskListener(){
			@Override
			public void update() {
				removeProgressDialog();
				// Refresh replaces the whole list, so earlier pages are dropped even when the
				// response is empty.
				mListFavor.clear();
				if(mTempListFavor!=null && mTempListFavor.size()>0) {
					mListFavor.addAll(mTempListFavor);
					mTempListFavor.clear();
				}
				adapter.notifyDataSetChanged();
				plView.stopRefresh();
			}
			@Override
			public void get() {
				try {
					mTempListFavor = new ArrayList<Favor>();
					// get() only schedules the request; the data arrives later through the
					// response listener in getWork, which is what calls update().
					handler.post(new Runnable() {
						public void run() {
							getWork(0, taskRefresh, true);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		};
		
		taskMore = new TaskItem();
		taskMore.listener = new TaskListener(){
			@Override
			public void update() {
				if(mTempListFavor!=null && mTempListFavor.size()>0) {
					mListFavor.addAll(mTempListFavor);
					mTempListFavor.clear();
				}
				adapter.notifyDataSetChanged();
				plView.stopLoadMore();
			}
			@Override
			public void get() {
				try {
					mTempListFavor = new ArrayList<Favor>();
					handler.post(new Runnable() {
						public void run() {
							// The offset is read when the posted runnable runs, so with 20 items
							// shown the request uses skip=20.
							getWork(mListFavor.size(), taskMore, false);
						}
					});
				} catch (Exception e) {
					// If scheduling throws, the pending list is emptied and the message is shown
					// as a toast.
					mTempListFavor.clear();	
					showToastInThread(e.getMessage()); 
				} 
			}
		};
		
		plView.setAbOnListViewListener(new YlOnListViewListener(){
			@Override
			public void onRefresh() {
				mTaskQueue.execute(taskRefresh);
			}
			@Override
			public void onLoadMore() {
				mTaskQueue.execute(taskMore);
			}
			
		});
		showProgressDialog();
		mTaskQueue.execute(taskRefresh);
	}
	public void getWork(final int skip, final TaskItem item, final boolean isRefresh) {
		YlRequestParams params = new YlRequestParams();
		// For a refresh the query is ?skip=0&limit=10; the empty params object adds nothing to it.
		String url = IxlazaCst.HOST + "/mall/favored_goods" +"?skip=" + skip + "&limit=" + pageSize1;
		mAbHttpUtil.get(url,params,new YlStringHttpResponseListener() {
			@Override
			public void onStart() {

			}
			@Override
			public void onFinish() {
				removeProgressDialog();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				CheckResult.deal(statusCode, content, ShoppingMallFavored.this,new DoResult() {
					@Override
					public void deal(String content) {
						try {
							mTempListFavor.clear();
							Gson gson = new Gson();
							Type type = new TypeToken<Favor>(){}.getType();
							JSONObject jsonObj = new JSONObject(content);
							JSONArray jsonArray = jsonObj.getJSONArray("favors");
							// A short page means nothing more to load: 7 items disable load-more
							// and exactly 10 enable it, so a final full page still allows one more
							// request, which may come back empty.
							if(jsonArray.length() < pageSize1) {
								plView.setPullLoadEnable(false);
							}else {
								plView.setPullLoadEnable(true);
							}
							if(isRefresh) mListFavor.clear();
							for(int i=0;i<jsonArray.length();i++){
								// Each array element is read back as a JSON string and parsed by
								// Gson into one Favor.
								Favor project = gson.fromJson(jsonArray.getString(i), type);
								mTempListFavor.add(project);
							}
							// A parse error before this point skips the call and is only printed.
							item.listener.update();
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast(error.getMessage());
				removeProgressDialog();
				// Only the indicator that matches the failed request is stopped.
				if(isRefresh) plView.stopRefresh(); else plView.stopLoadMore();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		default:
			break;
		}
	}
	
}
