/*
 * Shows a paged list of the users that a given user follows, with a running total and a
 * follow/unfollow toggle on each row. The user comes in as the Serializable "user" extra. Two task
 * items, one for refresh and one for load-more, run on the shared TaskQueue, and each posts
 * getAttention to the main-thread handler. getAttention fetches one page by limit and skip, parses
 * it into listNew, then calls the task's update(), which merges listNew into the list the adapter
 * shows. Row clicks open that user's profile, and a row's button calls setAttention to flip the
 * follow state.
 */
package com.ixlaza.downloader.ac;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.adapter.personal.AttentionAdapter;
import com.selrivio.model.user.Follow;
import com.selrivio.model.user.User;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;
import com.selrivio.zero.listener.YlOnListViewListener;
import com.selrivio.zero.pullview.PullListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherIndexAttentionActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "MyMessageViewPager";
    /**
     * Used as the request limit and as the test for more pages: any response shorter than 20 rows
     * turns load-more off.
     */
    private static int pageSize = 20;// 每页条数

    /**
     * The same instance is handed to AttentionAdapter, so it is changed in place with clear and
     * addAll, never reassigned.
     */
    private List<Follow> list = new ArrayList<Follow>();
    /**
     * Holds the most recent page until the running task's update() merges it. It is replaced
     * before each fetch and after each successful parse.
     */
    private List<Follow> listNew = new ArrayList<Follow>();
    private TaskQueue mTaskQueue = null;
    private HttpUtil mAbHttpUtil = null;

    private TaskItem taskMessageRefresh;
    private TaskItem taskMessageMore;

    private PullListView plView = null;

    private AttentionAdapter adapter;

    private User user;// 用户数据

    private TextView textTotal;
    /**
     * Keeps its last value when a response has no "total" field, because optInt falls back to it.
     */
    private int total;//用户数据量

    /**
     * Created during field initialisation, so it posts to the thread that builds the activity.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        // Stays up until the first response arrives. ReqYes, ReqNo or the refresh update() removes
        // it.
        showProgressDialog();


        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_return).setOnClickListener(this);

        try {
            Bundle bundle = getIntent().getExtras();
            Serializable serializable = bundle.getSerializable("user");
            // Any extra that is not a User shows a toast and finishes the activity. The return
            // skips the rest of the setup.
            if (serializable != null && serializable instanceof User) {
                user = (User) serializable;
            } else {
                showToast(getResources().getString(R.string.text_toast_data_error));
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        textTotal = (TextView) findViewById(R.id.text_total);
        textTotal.setText("共"+0+"人");
        // When the listed user is not the logged-in user, the title changes to a different string
        // resource.
        if(!user.id.equals(IxlazaAPP.user.id)){
            ((TextView)findViewById(R.id.text_title)).setText(getString(R.string.fans_7));
        }

        mTaskQueue = TaskQueue.getInstance();
        mAbHttpUtil = HttpUtil.newIntance();

        plView = (PullListView) findViewById(R.id.mListView);
        plView.setPullRefreshEnable(true);
        // Load-more starts enabled. After each response getAttention turns it on or off according
        // to the page length.
        plView.setPullLoadEnable(true);

        prepareActions();
    }

    /**
     * 准备任务
     */
    private void prepareActions() {
        plView = (PullListView) findViewById(R.id.mListView);
        // The adapter gets the shared list and the profile user whose follows are listed.
        adapter = new AttentionAdapter(OtherIndexAttentionActivity.this, list, R.layout.item_attention, user);
        plView.setAdapter(adapter);

        taskMessageRefresh = new TaskItem();
        taskMessageRefresh.listener = new TaskListener() {
            @Override
            public void update() {
                removeProgressDialog();
                // Refresh clears the rows even when the new page is empty, so an empty response
                // leaves an empty list.
                list.clear();
                if (listNew != null && listNew.size() > 0) {
                    list.addAll(listNew);
                    adapter.notifyDataSetChanged();
                    listNew.clear();
                }
                adapter.notifyDataSetChanged();
                plView.stopRefresh();
            }

            @Override
            public void get() {
                try {
                    // A fresh buffer for each fetch. update() moves its rows into list and then
                    // clears it, so the same rows are not added twice.
                    // Runs getAttention on the thread that created this activity, the one that
                    // owns handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listNew = new ArrayList<Follow>();
                            getAttention(0, taskMessageRefresh, true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        taskMessageMore = new TaskItem();
        taskMessageMore.listener = new TaskListener() {
            @Override
            public void update() {
                // Load-more only appends. Rows already shown are kept.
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
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listNew = new ArrayList<Follow>();
                            // Skip is the count of rows already shown. After two full pages, list
                            // holds 40 rows, so the request asks for skip=40 and limit=20.
                            getAttention(list.size(), taskMessageMore, false);
                        }
                    });
                } catch (Exception e) {
                    listNew.clear();
                    showToastInThread(e.getMessage());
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
        // The first load uses the refresh task, so it starts at skip 0 and replaces the rows.
        mTaskQueue.execute(taskMessageRefresh);

    }

    /**
     * 获取关注列表
     *
     * @param skip
     * @param task
     * @param isShowProgressDialog
     */
    public void getAttention(final int skip, final TaskItem task, final boolean isShowProgressDialog) {
        YlRequestParams params = new YlRequestParams();
        // Local to each request, so two responses never write into one list. It becomes listNew
        // only after every row has parsed.
        final List<Follow> buffer = new ArrayList<Follow>();
        // For a first page this gives HOST + "/user/followings?limit=20&skip=0&user_id=" followed
        // by the user's id.
        String url = IxlazaCst.HOST + "/user/followings" +
                "?limit=" + pageSize + "&skip=" + skip +
                "&user_id=" + user.id;
        mAbHttpUtil.get(this, url, new RJsonReqHandler(params) {
            @Override
            public void ReqYes(Object obj, String responseContent) {
                removeProgressDialog();
                // One response handler serves both tasks, so it stops both the refresh and the
                // load-more indicator.
                plView.stopRefresh();
                plView.stopLoadMore();
                CheckResult.deal(responseContent, OtherIndexAttentionActivity.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        try {
                            JSONObject o = new JSONObject(text);
                            total = o.optInt("total", total);
                            textTotal.setText("共" + total + "人");
                            JSONArray array = o.getJSONArray("follows");
                            // A full page of 20 keeps load-more on. A page of 13 turns it off,
                            // which marks the end of the list.
                            plView.setPullLoadEnable(array.length() >= pageSize);
                            for (int i = 0; i < array.length(); i++) {
                                // If any row fails to parse, the catch below is reached before
                                // listNew is assigned, so update() is not called and the shown
                                // rows stay as they were.
                                buffer.add(new Gson().fromJson(array.getString(i), Follow.class));
                            }
                            listNew = buffer;
                            // The task passed in decides the merge: the refresh task replaces the
                            // rows, the load-more task appends.
                            task.listener.update();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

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
                finish();
                break;
            // The cast requires the clicked view's tag to be a Follow.
            case R.id.line_content:
                // This local variable shadows the field, so the profile opened is the row's
                // followed user, not the user whose list is shown.
                User user = ((Follow) v.getTag()).following_user;
                Intent intent = new Intent(this, OtherIndexCenterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", user);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.btn:
                Follow follow = (Follow) v.getTag();
                setAttention(follow);
                break;
        }
    }

    /**
     * 设置关注/取消
     *
     * @param follow
     */
    private void setAttention(final Follow follow) {
        if (user == null) {
            return;
        }
        YlRequestParams params = new YlRequestParams();
        String url;
        // The current flag picks the endpoint: a followed row calls unfollow, any other row calls
        // follow.
        if (follow.isFollowed) {
            url = IxlazaCst.HOST + "/user/unfollow";

        } else {
            url = IxlazaCst.HOST + "/user/follow";

        }
        params.put("following_user_id", follow.following_user_id);
        // Uses the selrivio HttpUtil instance, not the mAbHttpUtil field that page fetches use.
        com.selrivio.util.http.HttpUtil.getInstance(this).post(url, params, new YlStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                CheckResult.deal(statusCode, content, OtherIndexAttentionActivity.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        // The flag flips only inside the success callback, so the button changes
                        // after the server replies. No failure callback is given, so a failed
                        // request leaves it unchanged.
                        follow.isFollowed = !follow.isFollowed;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

}
