/*
 * Shows a paged list of UserCloud records for one goods id, fetched from the /mall/user_clouds
 * endpoint into a pull-to-refresh list. onCreate reads "id" and "cloud_num" from the launching
 * intent and requests the first page. A refresh asks with skip 0, and load-more asks with skip
 * equal to the rows already held. Each response's "user_clouds" array is parsed into temp, then
 * either replaces or is appended to list, which the adapter shares, and the matching refresh or
 * load-more indicator is stopped.
 */
package com.selrivio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.adapter.YunGouRecordAdapter;
import com.selrivio.model.UserCloud;
import com.selrivio.model.user.User;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;
import com.selrivio.zero.listener.YlOnListViewListener;
import com.selrivio.zero.pullview.PullListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 类说明:云购记录
 */
public class ShoppingYunGouRecord extends BaseActivity implements View.OnClickListener {
	// 组件
	private List<UserCloud> list = new ArrayList<UserCloud>();
	/**
	 * Staging list for the page just parsed; list is the adapter's backing collection, so it is
	 * changed in place and never reassigned.
	 */
	private List<UserCloud> temp = new ArrayList<UserCloud>();
	private YunGouRecordAdapter adapter;
	private PullListView mListView;
	private TextView title;
	/**
	 * Sent as limit; a page shorter than this turns load-more off.
	 */
	private int pageSize = 10;
	private String strGoodsId = "";
	/**
	 * Passed unchanged as the cloud_num query parameter.
	 */
	private int cloud_num = 0;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_shopping_comments);

		// adapter并初始化
		adapter = new YunGouRecordAdapter(list, this);

		// 获得listview组件并将adapter设入
		mListView = (PullListView) findViewById(R.id.mListView);
		mListView.setAdapter(adapter);

		// 标题
		title = (TextView) findViewById(R.id.text_title);
		title.setText("云购记录");

		// 绑定监听
		findViewById(R.id.btn_return).setOnClickListener(this);

		// Dismissed by the request's onFinish or onFailure.
		showProgressDialog();

		// getExtras() is used directly, so the activity must be started with extras; getInt gives
		// 0 when "cloud_num" is absent.
		strGoodsId = getIntent().getExtras().getString("id");
		cloud_num = getIntent().getExtras().getInt("cloud_num");

		mListView.setAbOnListViewListener(new YlOnListViewListener() {
			@Override
			public void onRefresh() {
				getTopicHot(0, true);
			}

			@Override
			public void onLoadMore() {
				// Skip equals the rows already loaded, e.g. after two full pages of 10 the next
				// request skips 20.
				int c = list.size();
				getTopicHot(c, false);

			}
		});
		// 加载数据
		getTopicHot(0, true);

	}

	/**
	 * 获取云购记录
	 * 
	 * @param c
	 *            跳过的条数
	 * @param isRefresh
	 *            是否刷新
	 */
	public void getTopicHot(int c, final boolean isRefresh) {
		YlRequestParams params = new YlRequestParams();
		// params stays empty; every argument travels in the query string, e.g.
		// "&limit=10&skip=20".
		String _url = IxlazaCst.HOST + "/mall/user_clouds?good_id=" + strGoodsId + "&cloud_num=" + cloud_num + "&limit=" + pageSize + "&skip=" + c;
		HttpUtil.getInstance(this).get(_url, params, new YlStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CheckResult.deal(statusCode, content, ShoppingYunGouRecord.this, new DoResult() {
					@Override
					public void deal(String result) {
						try {
							// An empty result leaves list and the list view's refresh state
							// unchanged.
							if (result.equals("")) {
								return;
							}
							temp.clear();
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<UserCloud>>() {
							}.getType();
							// fromJson replaces temp with a new list, so the clear above only
							// empties the previous object; a null from Gson becomes an empty list.
							temp = gson.fromJson(new JSONObject(result).getString("user_clouds"), type);
							if (temp == null)
								temp = new ArrayList<UserCloud>();
							// e.g. 7 rows (< 10) disable load-more, while exactly 10 keep it on,
							// so a last full page costs one more request that returns nothing.
							if (temp.size() < pageSize) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
							// A refresh replaces all rows; the adapter is notified even for an
							// empty page so cleared rows disappear.
							if (isRefresh) {
								list.clear();
								if (temp != null && temp.size() > 0) {
									list.addAll(temp);
									temp.clear();
								}
								adapter.notifyDataSetChanged();
								mListView.stopRefresh();
							} else {
								if (temp != null && temp.size() > 0) {
									list.addAll(temp);
									adapter.notifyDataSetChanged();
									temp.clear();
								}
								mListView.stopLoadMore();
							}

						} catch (Exception e) {
							// A parse failure stops whichever indicator was running and reports
							// the failure with a toast.
							e.printStackTrace();
							if (isRefresh) {
								mListView.stopRefresh();
							} else {
								mListView.stopLoadMore();
							}
							ShoppingYunGouRecord.this.showToast("加载失败");
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ShoppingYunGouRecord.this.showToast(error.getMessage());
				removeProgressDialog();
				// Both indicators are stopped because this callback does not know which kind of
				// load started the request.
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_return:
			finish();
			break;
		// Only a view whose tag is a User opens SetPersonCenter, passing that User as the
		// serializable "user" extra.
		case R.id.img_header:
			if (view.getTag() != null && view.getTag() instanceof User) {
				User data = (User) view.getTag();
				Intent intent = new Intent(this, SetPersonCenter.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", data);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		}
	}

}
