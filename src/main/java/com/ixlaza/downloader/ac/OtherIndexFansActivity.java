/*
 * Shows the followers of a user passed in the launching intent as a paged pull-to-refresh list,
 * and lets the viewer open a follower's profile or toggle following them. A pull or the first load
 * hands a TaskItem to the shared TaskQueue. Its get() posts getAttention through the handler, and
 * the response is parsed into listNew before the same item's update() merges it into list. Refresh
 * replaces list and load-more appends to it, then the adapter is notified. Row clicks come back
 * through onClick, which opens a profile or calls setAttention.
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
import com.selrivio.adapter.personal.FansAdapter;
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

public class OtherIndexFansActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "MyMessageViewPager";

    //listview相关
    private List<Follow> list = new ArrayList<Follow>();
    private TaskItem taskMessageMore;
    private TaskItem taskMessageRefresh;
    /**
     * Staging list between a parsed response and update(); getAttention replaces it with its own
     * buffer, and update() empties it after copying into list.
     */
    private List<Follow> listNew = new ArrayList<Follow>();
    private TaskQueue mTaskQueue = null;
    private FansAdapter adapter;
    private HttpUtil mAbHttpUtil = null;
    /**
     * Used as the request limit and as the threshold that decides whether load-more stays enabled
     * after a response.
     */
    private static int pageSize=20;
    private PullListView plView = null;
    private TextView textTotal;
    /**
     * Last follower count reported by the server; it keeps its old value when a response omits the
     * field.
     */
    private int total;

    /**
     * Created on the main thread with the activity, so Runnables posted here run there.
     */
    private Handler handler=new Handler();
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        // Dismissed by the refresh task's update() or by either request callback, whichever runs
        // first.
        showProgressDialog();
        initViews();

    }


    private void initViews() {
        findViewById(R.id.btn_return).setOnClickListener(this);

        try {
            // A missing or non-User extra shows an error toast and finishes; the return keeps the
            // code below from running without a user.
            Serializable serializable = getIntent().getExtras().getSerializable("user");
            if (serializable == null || !(serializable instanceof User)) {
                this.showToast(this.getResources().getString(
                        R.string.text_toast_data_error));
                finish();
                return;
            }
            user=(User) serializable;
        } catch (Exception e) {
            e.printStackTrace();
        }

        textTotal=(TextView) findViewById(R.id.text_total);
        // Placeholder until the first response supplies the real total.
        textTotal.setText("共0人");
        // The title changes only when the shown user is not the signed-in user (IxlazaAPP.user).
        if(!user.id.equals(IxlazaAPP.user.id))
            ((TextView)findViewById(R.id.text_title)).setText(getString(R.string.fans_6));
        mTaskQueue = TaskQueue.getInstance();
        mAbHttpUtil = HttpUtil.newIntance();
        plView = (PullListView) findViewById(R.id.mListView);
        plView.setPullRefreshEnable(true);
        plView.setPullLoadEnable(true);
        prepareActions();
    }


    private void prepareActions() {
        plView = (PullListView) findViewById(R.id.mListView);
        // The adapter holds list itself, so clearing or appending to list followed by
        // notifyDataSetChanged is what updates the rows.
        adapter = new FansAdapter(this, list, R.layout.item_attention_fans, user);
        plView.setAdapter(adapter);


        //更新数据
        taskMessageRefresh = new TaskItem();
        taskMessageRefresh.listener = new TaskListener() {
            @Override
            public void update() {
                removeProgressDialog();
                // list is cleared before the check, so a refresh that returns no followers leaves
                // the list empty.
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
                    // A fresh listNew is made before the request, so the update() of an earlier
                    // task cannot re-add its entries.
                    listNew = new ArrayList<Follow>();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getAttention(0, taskMessageRefresh, true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        //更多数据
        taskMessageMore = new TaskItem();
        taskMessageMore.listener = new TaskListener() {

            @Override
            public void update() {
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
                    listNew = new ArrayList<Follow>();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The current size is the skip offset: with 20 rows loaded the request
                            // asks for skip=20, the next page of 20.
                            getAttention(list.size(), taskMessageMore, false);
                        }
                    });

                } catch (Exception e) {
                    listNew.clear();
                    showToastInThread(e.getMessage());
                }

            }
        };
        //添加监听器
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
        // Initial load, run through the same refresh task that pull-to-refresh uses.
        mTaskQueue.execute(taskMessageRefresh);

    }



    /**
     * Fetches one page of followers of user, starting size entries in, then stores the parsed page
     * in listNew and calls item's update() to merge it.
     */
    public void getAttention(int size, final TaskItem item, final boolean isRefresh) {
        YlRequestParams params = new YlRequestParams();
        final List<Follow> buffer = new ArrayList<Follow>();

        String url= IxlazaCst.HOST+"/user/followers"+"?limit=" + pageSize + "&skip=" + size+"&following_user_id="+user.id;
        mAbHttpUtil.get(this, url, new RJsonReqHandler(params) {
            @Override
            public void ReqYes(Object obj, String responseContent) {
                removeProgressDialog();
                // Both indicators are stopped here whichever task started the request, so neither
                // spinner is left running.
                plView.stopRefresh();
                plView.stopLoadMore();
                CheckResult.deal(responseContent, OtherIndexFansActivity.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        try {
                            JSONObject o = new JSONObject(text);
                            total = o.optInt("total", total);
                            textTotal.setText("共" + total + "人");
                            JSONArray array = o.getJSONArray("follows");
                            // A full page keeps load-more on; a short page ends it. For example,
                            // 13 entries with pageSize 20 disables it.
                            plView.setPullLoadEnable(array.length() >= pageSize);
                            for (int i = 0; i < array.length(); i++) {
                                // Each array element is parsed as JSON text into a Follow with
                                // Gson.
                                buffer.add(new Gson().fromJson(array.getString(i), Follow.class));
                            }
                            // If parsing throws, this hand-off and update() are skipped, so the
                            // list stays as it was.
                            listNew = buffer;
                            item.listener.update();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void ReqNo(Object obj, SPException e) {
                // On a failed request the message is shown as a toast and the dialog and
                // indicators are cleared; list and listNew stay unchanged.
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
            // Row views carry their Follow as the tag, so the follower's user is read from it.
            case R.id.line_content:
                User user=((Follow)v.getTag()).user;
                Intent mIntent=new Intent(this,OtherIndexCenterActivity.class);
                Bundle b= new Bundle();
                b.putSerializable("user", user);
                mIntent.putExtras(b);
                startActivity(mIntent);
                break;
            // Follow buttons carry the row's Follow as the tag, which setAttention toggles.
            case R.id.btn:
                setAttention((Follow)v.getTag());
                break;
        }
    }

    private void setAttention(final Follow follow) {
        if(user==null)
            return;
        YlRequestParams params = new YlRequestParams();
        // When is_reverse_following is true the unfollow endpoint is called, otherwise the follow
        // endpoint, both sent with the follower's user_id.
        String url=IxlazaCst.HOST+(follow.is_reverse_following?"/user/unfollow":"/user/follow");
        params.put("following_user_id", follow.user_id);
        com.selrivio.util.http.HttpUtil.getInstance(this).post(url, params, new YlStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                CheckResult.deal(statusCode, content, OtherIndexFansActivity.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        // The flag is flipped only after CheckResult accepts the response, so the
                        // button shows the new state only on success.
                        follow.is_reverse_following = !follow.is_reverse_following;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

    }
}
