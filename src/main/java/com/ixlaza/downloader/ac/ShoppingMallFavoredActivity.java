/*
 * Shows the user's favored mall goods in a pull-to-refresh list and lets them pick items in an
 * edit mode and remove them from favorites. Loading goes through the shared TaskQueue: a
 * TaskItem's get() posts getWork to the handler, and getWork's HTTP callback parses one page into
 * mTempListFavor and then calls that item's update(). update() moves the page into mListFavor, the
 * list the adapter was built with, and redraws. The editModel flag, the edit button text and the
 * cancel-collect button are kept in step by edit(), cancel() and the unfavor callbacks.
 */
package com.ixlaza.downloader.ac;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.util.ListViewAnimation;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.adapter.ShoppingMallFavorlAdapter;
import com.selrivio.model.Favor;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 商城收藏列表
 */
public class ShoppingMallFavoredActivity extends BaseActivity implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ListView plView;

    private ShoppingMallFavorlAdapter adapter;//listView的adapter

    private TextView txt_empty;//空白页

    private SwipeRefreshLayout swipeRefreshLayout;//下拉刷新

    /**
     * Shared queue from TaskQueue.getInstance(); taskRefresh and taskMore are both run through it.
     */
    private TaskQueue mTaskQueue = null;//队列管理员
    /**
     * Reloads from the start; taskMore below appends the next page after the items already held.
     */
    private TaskItem taskRefresh;//刷新
    private TaskItem taskMore;

    private TextView textEdit;// 编辑
    private Button btnCancelCollect;// 取消收藏

    /**
     * Created while the activity is constructed, so posted Runnables run on that thread's looper,
     * where the views and the HTTP call are touched.
     */
    private Handler handler = new Handler();

    /**
     * Holds one parsed page between getWork's response and update(); each get() replaces it with a
     * new list.
     */
    private List<Favor> mTempListFavor = new ArrayList<Favor>();// 临时数据列表
    /**
     * The adapter is constructed with this instance, so it is cleared and refilled in place rather
     * than reassigned.
     */
    private List<Favor> mListFavor = new ArrayList<Favor>();// 数据列表

    /**
     * Page size sent as the request's limit.
     */
    private int pageSize1 = 10;

    /**
     * True while items can be selected for unfavoring; it is passed to the adapter on every
     * redraw.
     */
    private boolean editModel = false;// 是否为编辑模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHiddenActionBar(true);
        setContentView(R.layout.activity_shopping_mall_favored);
        SystemStatus.setStatus(this, findViewById(R.id.status));
        initViews();
        prepareActions();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        findViewById(R.id.btn_return).setOnClickListener(this);
        mTaskQueue = TaskQueue.getInstance();
        // 获取单例
        plView = (ListView) findViewById(R.id.mListView);
        txt_empty = (TextView) findViewById(R.id.txt_shopingfavored_empty);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_shoppingmall_favored);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        btnCancelCollect = (Button) findViewById(R.id.btn_cancel_collect);
        textEdit = (TextView) findViewById(R.id.text_edit);
        textEdit.setOnClickListener(this);
        btnCancelCollect.setOnClickListener(this);

        // Posted so the spinner is set after the layout has been attached and measured.
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // Runs taskRefresh again half a second after start-up, on top of the execute call in
        // prepareActions.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mTaskQueue.execute(taskRefresh);
            }
        }, 500);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 设置listView的动画
     */
    private void setListViewAnimation() {
        plView.setLayoutAnimation(ListViewAnimation.getListAnim());
    }

    /**
     * 添加功能
     */
    private void prepareActions() {
        adapter = new ShoppingMallFavorlAdapter(this, mListFavor,
                R.layout.item_shopping_mall_favored);
        plView.setAdapter(adapter);

        taskRefresh = new TaskItem();
        taskRefresh.listener = new TaskListener() {
            @Override
            public void update() {
                // A refresh replaces the list: clear it first, then copy in the page, then empty
                // the temp list so it cannot be added twice.
                mListFavor.clear();
                if (mTempListFavor != null && mTempListFavor.size() > 0) {
                    mListFavor.addAll(mTempListFavor);
                    mTempListFavor.clear();
                }
                // Redraws with the current mode and stops the spinner, whether or not any rows
                // arrived.
                adapter.notifyDataSetChanged(editModel);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void get() {
                // The request itself is posted to the handler; its result reaches update() only
                // through getWork's callbacks.
                try {
                    // 定义一个临时列表存放get()方法的数据
                    mTempListFavor = new ArrayList<Favor>();
                    // 编写自己的数据请求
                    handler.post(new Runnable() {
                        @Override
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
        taskMore.listener = new TaskListener() {

            @Override
            public void update() {// update可以说是更新UI
                // Unlike the refresh update, this keeps the existing rows and appends the page to
                // them.
                if (mTempListFavor != null && mTempListFavor.size() > 0) {
                    mListFavor.addAll(mTempListFavor);
                    mTempListFavor.clear();
                }
                adapter.notifyDataSetChanged(editModel);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void get() {// get可以说是查询数据啊,获取数据
                try {
                    // 定义一个临时列表存放get()方法的数据
                    mTempListFavor = new ArrayList<Favor>();
                    // 编写自己的数据请求

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skip equals the rows already held, so with 20 rows the request asks
                            // for skip=20&limit=10.
                            getWork(mListFavor.size(), taskMore, false);
                        }
                    });
                } catch (Exception e) {
                    mTempListFavor.clear();
                    showToastInThread(e.getMessage());
                }

            }
        };

        mTaskQueue.execute(taskRefresh);// 开始执行队列

    }

    /**
     *网络接口
     */
    public void getWork(int skip, final TaskItem item, final boolean isRefresh) {
        YlRequestParams apiCfg = new YlRequestParams();

        // Paging is done through query parameters; a refresh sends skip=0&limit=10.
        String url = IxlazaCst.HOST +
                "/mall/favored_goods?" +
                "skip=" + skip +
                "&" +
                "limit=" + pageSize1;
        Map<String, Object> mapParams = new HashMap<String, Object>();
        // The parameter map is empty; everything the server needs is already in the URL.
        HttpUtil.newIntance().get(this, url, new RJsonReqHandler(mapParams) {

            @Override
            public void ReqYes(Object requestHandler, String json) {
                try {
                    // Clears the page buffer before parsing so a reused list never mixes two
                    // responses.
                    mTempListFavor.clear();
                    Gson gson = new Gson();
                    Type type = new TypeToken<Favor>() {
                    }.getType();
                    JSONObject jObject = new JSONObject(json);
                    JSONArray favors = jObject.getJSONArray("favors");
                    int listSize = favors.length();
                    int getSize = pageSize1;
                    // A refresh also empties the visible list here, before the parsed rows are
                    // handed to update().
                    if (isRefresh) {
                        mListFavor.clear();
                    }
                    for (int i = 0; i < favors.length(); i++) {
                        // Each array element is turned back into JSON text and parsed by Gson into
                        // a Favor.
                        Favor favor = gson.fromJson(favors.getString(i), type);
                        mTempListFavor.add(favor);
                    }

                    // The empty view depends only on how many items this response returned.
                    if (mTempListFavor.size() == 0) {
                        txt_empty.setVisibility(View.VISIBLE);
                    } else {
                        txt_empty.setVisibility(View.GONE);
                    }
                    // Passes control back to the task that issued the request, which merges the
                    // page and redraws.
                    item.listener.update();
                } catch (Exception e) {
                    // On a parse error the page is discarded, update() still runs so the spinner
                    // stops, and edit mode is left.
                    e.printStackTrace();
                    mTempListFavor.clear();
                    item.listener.update();
                    textEdit.setVisibility(View.GONE);
                    edit();
                }

                // Runs after success or a parse error: the edit button is shown only when at least
                // one row is held.
                if (mListFavor != null && mListFavor.size() > 0) {
                    textEdit.setVisibility(View.VISIBLE);
                } else {
                    textEdit.setVisibility(View.GONE);
                }
                // Every load ends by leaving edit mode, so selections are not kept across a
                // reload.
                edit();

            }

            @Override
            public void ReqNo(Object requestHandler, SPException e) {
                // On network failure the list is left unchanged, but the spinner stops and edit
                // mode is turned off.
                showToast("请求失败");
                swipeRefreshLayout.setRefreshing(false);
                textEdit.setVisibility(View.GONE);
                edit();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                finish();
                break;
            case R.id.text_edit:
                // The edit button toggles: in edit mode edit() switches it off, otherwise cancel()
                // switches it on.
                if (editModel) {
                    edit();
                } else {
                    cancel();
                }

                break;
            case R.id.btn_cancel_collect:
                getSelectItem();
                break;

            default:
                break;
        }

    }

    /***
     * 编辑
     */
    private void edit() {
        // Switches to normal mode: the button reads "编辑", the cancel-collect button is hidden, and
        // the rows are redrawn without selection.
        editModel = false;
        textEdit.setText("编辑");
        btnCancelCollect.setVisibility(View.GONE);
        adapter.notifyDataSetChanged(editModel);
    }

    /***
     * 取消
     */
    private void cancel() {
        // Switches to edit mode: the button reads "取消" and the cancel-collect button appears.
        editModel = true;
        textEdit.setText("取消");
        btnCancelCollect.setVisibility(View.VISIBLE);

        adapter.notifyDataSetChanged(editModel);
    }

    /**
     * 取消收藏
     */
    private void getSelectItem() {
        try {
            // Collects the good ids of selected rows into a comma-separated list, e.g. selected
            // ids 3 and 7 give "3,7".
            StringBuffer selectId = new StringBuffer();
            for (int i = 0; i < adapter.mData.size(); i++) {
                if (((Favor) adapter.getItem(i)).good.select) {
                    if (selectId.length() == 0) {
                        selectId.append(((Favor) adapter.getItem(i)).good.id);
                    } else {
                        selectId.append("," + ((Favor) adapter.getItem(i)).good.id);
                    }
                }
            }
            // 存储有道具的id的拼凑List
            if (selectId != null && selectId.length() > 0) {

                setFavor(selectId);
            } else {
                showToast("至少选择一件商品");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 取消收藏多个商品需使用逗号拼接
     */
    public void setFavor(StringBuffer selectId) {
        // Sends every selected id in one POST as the good_ids form field.
        String url = IxlazaCst.HOST +
                "/mall/unfavor_goods";
        Map<String, Object> mapParams = new HashMap<String, Object>();
        mapParams.put("good_ids", "" + selectId);
        HttpUtil.newIntance().post(this, url, mapParams,
                new RJsonReqHandler(mapParams) {

                    @Override
                    public void ReqYes(Object requestHandler, String json) {
                        // On success it leaves edit mode and reloads from the first page, so
                        // removed goods drop out of the list.
                        editModel = false;
                        textEdit.setText("编辑");
                        btnCancelCollect.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(true);
                        onRefresh();
                    }

                    @Override
                    public void ReqNo(Object requestHandler, SPException e) {
                        showToast(e.getMessage());
                        // On failure the error message is shown and edit mode stays on, so the
                        // user can try again.
                        editModel = true;
                        textEdit.setText("取消");
                        btnCancelCollect.setVisibility(View.VISIBLE);

                    }
                });

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh and a successful unfavor both enter here and queue a reload from the
        // first page.
        mTaskQueue.execute(taskRefresh);

    }

}
