/*
 * Lists the clouds of one good as a pull-to-refresh list, 36 per page. onCreate reads the good id
 * and cloud number, binds the adapter to the list field and asks for the first page. Refresh and
 * load-more on the list call getTopicHot with skip 0 or with the current list size. Each reply
 * either replaces or extends the list, and tapping a cloud opens its detail screen and closes this
 * one.
 */
package com.selrivio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.adapter.YunGouChooseAdapter;
import com.selrivio.model.Cloud;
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

public class ShoppingYunGouChooseYun extends BaseActivity implements View.OnClickListener {
	/**
	 * Backs the adapter; it is changed in place and never reassigned, so notifyDataSetChanged sees
	 * every change.
	 */
	private List<Cloud> list = new ArrayList<Cloud>();
	/**
	 * Holds the page last parsed; each reply replaces it, and it is cleared once its items are
	 * copied into list.
	 */
	private List<Cloud> temp = new ArrayList<Cloud>();
	private YunGouChooseAdapter adapter;
	/**
	 * Sent as limit; a reply with fewer items than this ends paging.
	 */
	private int pageSize = 36;
	private TextView title;

	private String strGoodsId = "";
	private PullListView mListView;
	private int cloudNum = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_yungou_choose);
		strGoodsId = getIntent().getExtras().getString("id");
		cloudNum = getIntent().getExtras().getInt("cloud_num");
		adapter = new YunGouChooseAdapter(list,this,cloudNum);
		mListView = (PullListView) findViewById(R.id.mListView);
		mListView.setAdapter(adapter);
		title = (TextView) findViewById(R.id.text_title);
		title.setText("选择云数");
		findViewById(R.id.btn_return).setOnClickListener(this);
		showProgressDialog();
		mListView.setAbOnListViewListener(new YlOnListViewListener() {
			@Override
			public void onRefresh() {
				getTopicHot(0, true);
				
			}
			@Override
			public void onLoadMore() {
				// Skip equals the count already shown, so after two full pages the next request
				// starts at item 72.
				getTopicHot(list.size(),false);
			}
		});
		getTopicHot(0,true);
	}
	

	public void getTopicHot(int skip,final boolean isRefresh) {
		YlRequestParams params = new YlRequestParams();
		String URL = IxlazaCst.HOST + "/mall/choose_clouds?good_id="+strGoodsId+"&limit="+pageSize+"&skip=" + skip;
		Log.d("test",URL);
		HttpUtil.getInstance(this).get(URL, params, new YlStringHttpResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CheckResult.deal(statusCode, content, ShoppingYunGouChooseYun.this, new DoResult() {

					@Override
					public void deal(String result) {
						try {
							// An empty result leaves the list as it is.
							if (result.equals(""))
								return;
							temp.clear();
							Gson gson = new Gson();
							Type entityType = new TypeToken<List<Cloud>>() {
							}.getType();
							// The reply's "clouds" field is parsed as a JSON array of Cloud; a
							// null parse becomes an empty page.
							temp = gson.fromJson(new JSONObject(result).getString("clouds"), entityType);
							if (temp == null)
								temp = new ArrayList<Cloud>();
							
							
							// A short page, e.g. 20 of 36, means no more are left, so load-more is
							// switched off; a full page of 36 turns it back on.
							if (temp.size() < pageSize) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
							if (isRefresh) {
								list.clear();
								if (temp != null && temp.size() > 0) {
									// addAll copies the references into list, so clearing temp
									// afterwards leaves the shown items in place.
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
							e.printStackTrace();
							// On a parse error only the gesture that started this request is
							// stopped, so the list leaves its loading state.
							if (isRefresh) {
								mListView.stopRefresh();
							} else {
								mListView.stopLoadMore();
							}
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast(error.getMessage());
				removeProgressDialog();
				if (isRefresh) {
					mListView.stopRefresh();
				} else {
					mListView.stopLoadMore();
				}
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
		case R.id.rl_middle:
		case R.id.rl_right:
			// A cell opens the detail screen only if its tag is a Cloud; that cloud's id and
			// number go along as extras.
			Object tag = v.getTag();
			if (null != tag && tag instanceof Cloud) {
				Cloud cloud = (Cloud) tag;
				Intent intent = new Intent(ShoppingYunGouChooseYun.this, ShoppingYunGouDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("id", cloud.id);
				bundle.putInt("cloud_num", cloud.cloud_num);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			// This screen finishes after any cell tap, even one without a Cloud tag, so going back
			// from the detail skips it.
			finish();
			break;
		case R.id.btn_return:
			finish();
			break;
		default:
			break;
		}
	}
}
