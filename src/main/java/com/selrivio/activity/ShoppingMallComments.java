/*
 * Shows the reviews of one product, named by the "goods_id" extra, in a pull-to-refresh list.
 * getTopicHot requests up to pageSize comments from an offset and passes the reply to CheckResult.
 * Its callback parses the "comments" array into temp and moves the rows into list, which the
 * adapter shows. A refresh replaces list, and any other load appends to it; the spinner is stopped
 * in onFinish.
 */
package com.selrivio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.util.SystemStatus;
import com.selrivio.adapter.AdapterReview;
import com.selrivio.model.GoodComment;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShoppingMallComments extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private ListView mListView;
    private AdapterReview adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<GoodComment> list = new ArrayList<>();
    /**
     * Parse buffer, replaced by each parse and emptied after its rows are copied into list.
     */
    private List<GoodComment> temp = new ArrayList<>();
    /**
     * Sent as the limit of each page request.
     */
    private int pageSize = 10;
    private String strGoodsId = "";
    private TextView title;
    private HttpUtil mAbHttpUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHiddenActionBar(true);
        setContentView(R.layout.activity_shopping_comments);
        SystemStatus.setStatus(this, findViewById(R.id.status));
        adapter = new AdapterReview(list, this);
        mListView = (ListView) findViewById(R.id.mListView);
        mListView.setAdapter(adapter);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_shopping_comments);
        title = ((TextView) findViewById(R.id.text_title));
        title.setText("宝贝评价");
        mAbHttpUtil = HttpUtil.getInstance(this);
        findViewById(R.id.btn_return).setOnClickListener(this);
        // The activity must be started with an extras bundle, or getExtras returns null here; the
        // id goes into the query string as is.
        strGoodsId = getIntent().getExtras().getString("goods_id");
        swipeRefreshLayout.setOnRefreshListener(this);
        //设置刷新进度条的颜色变化
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        // Queued on the view so the spinner shows once the layout is attached; the first page
        // loads 500 ms later.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getTopicHot(0, true);
            }
        }, 500);
    }

    /**
     * skip is the offset into the comments; e.g. skip 10 with pageSize 10 asks for comments 11 to
     * 20.
     */
    public void getTopicHot(final int skip, final boolean isRefresh) {
        YlRequestParams params = new YlRequestParams();
        String url = IxlazaCst.HOST + "/mall/good_comments?good_id=" + strGoodsId + "&limit=" + pageSize + "&skip=" + skip;
        mAbHttpUtil.get(url, params, new YlStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                CheckResult.deal(statusCode, content, ShoppingMallComments.this, new DoResult() {
                    @Override
                    public void deal(String data) {
                        try {
                            // An empty reply leaves list and the screen unchanged.
                            if (data.equals(""))
                                return;
                            temp.clear();
                            Gson gson = new Gson();
                            Type type1 = new TypeToken<ArrayList<GoodComment>>() {
                            }.getType();
                            JSONObject dataObj = new JSONObject(data);
                            // temp is reassigned with Gson's result, and a missing list becomes
                            // empty so the steps below can use it.
                            temp = gson.fromJson(dataObj.getString("comments"), type1);
                            if (temp == null)
                                temp = new ArrayList<>();

                            temp.size();

                            // A refresh clears list even when the reply holds no comments, so the
                            // screen then shows an empty list.
                            if (isRefresh) {
                                list.clear();
                                if (temp != null && temp.size() > 0) {
                                    list.addAll(temp);
                                    temp.clear();
                                }
                                adapter.notifyDataSetChanged();

                            } else {
                                // An append only touches list and the adapter when the page has
                                // rows.
                                if (temp != null && temp.size() > 0) {
                                    list.addAll(temp);
                                    adapter.notifyDataSetChanged();
                                    temp.clear();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // A failed request only shows the error's message; list keeps its rows.
                showToast(error.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads from the first page.
        getTopicHot(0, true);
    }
}
