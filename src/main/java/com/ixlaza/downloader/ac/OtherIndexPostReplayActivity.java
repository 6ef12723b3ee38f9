/*
 * Shows a pull-to-refresh list of the posts that a given user has replied to, inside a single-page
 * ViewPager, and loads it from the server one page at a time. onCreate reads the User extra and
 * then builds the pager page, the task queue and HTTP helper, and the list, in that order, because
 * initListView2 needs both view2 and mTaskQueue. Refresh and load-more each run as a TaskItem
 * whose get() posts getReplied to the main handler. getReplied parses the response into newList2
 * and calls that item's update(), which replaces or appends listReply and notifies the adapter.
 */
package com.ixlaza.downloader.ac;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.adapter.topic.InvitationItemAdapter;
import com.selrivio.model.topic.Poster;
import com.selrivio.model.topic.Topic;
import com.selrivio.model.user.User;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;
import com.selrivio.zero.listener.YlOnListViewListener;
import com.selrivio.zero.pullview.PullListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 某人回复贴子列表
 */
public class OtherIndexPostReplayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing list for the adapter; it is reassigned in initListView2 before the adapter is built,
     * and after that it is only cleared or appended to, so the adapter keeps seeing the same
     * instance.
     */
    private List<Poster> listReply = new ArrayList<Poster>();
    private ViewPager viewPager;
    private List<View> views;
    private MyViewPagerAdapter adapter;
    /**
     * The pager's only page; initListView2 looks up the pull list inside it.
     */
    private View view2;

    /**
     * Latest fetched page, shared by the refresh and load-more items; getReplied sets it to the
     * parsed buffer, and update() empties it after copying.
     */
    private List<Poster> newList2 = null;
    private PullListView plView2 = null;
    private InvitationItemAdapter plAdapter2 = null;
    private int pageSize1 = 10;// list1每页数量

    /**
     * Created on the main thread when the activity is constructed; get() posts requests through it
     * so getReplied runs on the UI thread.
     */
    private Handler handler = new Handler();
    private TaskItem item1Refresh;
    private TaskItem item1More;

    private TaskItem item2Refresh;
    private TaskItem item2More;

    private TaskQueue mTaskQueue = null;
    private HttpUtil mAbHttpUtil = null;
    private User user = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic_reply);
        Bundle extras = getIntent().getExtras();
        user = (User) extras.getSerializable("user");

        initViewPager();
        initView();
        initListView2();
    }

    /**
     * Sent as the limit parameter, and also the threshold that decides whether pull-up loading
     * stays enabled.
     */
    private int pageSize2 = 10;// list2每页数量

    public void initListView2() {
        listReply = new ArrayList<Poster>();

        plView2 = (PullListView) view2.findViewById(R.id.mListView);
        plView2.setPullRefreshEnable(true);
        plView2.setPullLoadEnable(true);

        // 添加头部边距
        View header = LayoutInflater.from(this).inflate(
                R.layout.view_header_margin_top, null);
        plView2.addHeaderView(header);

        // The adapter receives the user and this activity alongside the list it renders.
        plAdapter2 = new InvitationItemAdapter(this, listReply, user,
                R.layout.item_invitation_user_reply);
        plView2.setAdapter(plAdapter2);

        item2Refresh = new TaskItem();
        item2Refresh.listener = new TaskListener() {
            @Override
            public void update() {
                // Refresh replaces the whole list, but only when the new page is non-empty; an
                // empty result leaves the old rows on screen.
                removeProgressDialog();
                if (newList2 != null && newList2.size() > 0) {
                    listReply.clear();
                    listReply.addAll(newList2);
                    plAdapter2.notifyDataSetChanged();
                    newList2.clear();
                }

                plView2.stopRefresh();
            }

            @Override
            public void get() {
                try {
                    // get() only resets newList2 and posts the request; the rows arrive later,
                    // when getReplied calls update() itself.
                    newList2 = new ArrayList<Poster>();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getReplied(item2Refresh, true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        item2More = new TaskItem();
        item2More.listener = new TaskListener() {

            @Override
            public void update() {
                // Load-more appends the page after the existing rows instead of replacing them.
                if (newList2 != null && newList2.size() > 0) {
                    listReply.addAll(newList2);
                    plAdapter2.notifyDataSetChanged();
                    newList2.clear();
                }

                plView2.stopLoadMore();
            }

            @Override
            public void get() {
                try {
                    newList2 = new ArrayList<Poster>();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getReplied(item2More, false);
                        }
                    });
                } catch (Exception e) {
                    newList2.clear();
                    showToastInThread(e.getMessage());
                    e.printStackTrace();
                }
            }

        };
        plView2.setAbOnListViewListener(new YlOnListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-down and pull-up gestures feed the two task items into the shared queue.
                mTaskQueue.execute(item2Refresh);
            }

            @Override
            public void onLoadMore() {
                mTaskQueue.execute(item2More);
            }
        });
        // The first load runs as a refresh.
        mTaskQueue.execute(item2Refresh);
    }

    /**
     * Fetches one page and hands the parsed posts to item's update(). A refresh asks for the
     * newest page, while load-more adds last_sort so the server continues after the last row
     * shown.
     */
    public void getReplied(final TaskItem item, final boolean isRefresh) {
        YlRequestParams params = new YlRequestParams();
        final List<Poster> buffer = new ArrayList<Poster>();
        String url = IxlazaCst.HOST + "/post/replied?limit=" + pageSize2 + "&user_id=" + user.getId();
        // Example: with 10 rows loaded, load-more sends last_sort set to the URL-encoded
        // create_time of listReply.get(9); with an empty list, even load-more asks for the first
        // page.
        if (!isRefresh && listReply.size() > 0) {
            Poster my_topic = listReply.get(listReply.size() - 1);
            url = url + "&last_sort=" + URLEncoder.encode(my_topic.create_time);
        }
        Log.d("test", url);
        mAbHttpUtil.get(this, url, new RJsonReqHandler(params) {
            @Override
            public void ReqYes(Object obj, String responseContent) {
                // Both indicators are stopped on every response, whichever gesture started the
                // request.
                removeProgressDialog();
                plView2.stopRefresh();
                plView2.stopLoadMore();
                CheckResult.deal(responseContent, OtherIndexPostReplayActivity.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        try {
                            JSONArray array = new JSONObject(text).getJSONArray("posts");
                            // A page shorter than the limit means there is no more data: 7 posts
                            // with limit 10 turns pull-up off, and a full 10 keeps it on.
                            plView2.setPullLoadEnable(array.length() >= pageSize2);
                            for (int i = 0; i < array.length(); i++) {
                                buffer.add(new Gson().fromJson(array.getString(i), Poster.class));
                            }
                            // buffer is local to this call, so newList2 points at a fresh list
                            // that update() then copies and clears.
                            newList2 = buffer;
                            item.listener.update();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void ReqNo(Object obj, SPException e) {
                // On failure the toast is shown and the indicators stop; update() is not called,
                // so the list stays unchanged.
                showToast(e.getMessage());
                removeProgressDialog();
                plView2.stopRefresh();
                plView2.stopLoadMore();
            }
        });
    }

    public void initView() {
        findViewById(R.id.btn_return).setOnClickListener(this);
        mTaskQueue = TaskQueue.getInstance();
        mAbHttpUtil = HttpUtil.newIntance();
    }

    public void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        views = new ArrayList<View>();
        view2 = LayoutInflater.from(this).inflate(R.layout.view_homepager_right, null);
        views.add(view2);

        adapter = new MyViewPagerAdapter(views);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_return:
                finish();
                break;
            case R.id.line_parent: {
                Object tag = v.getTag();
                if (tag != null && tag instanceof Topic) {
                    Topic item = (Topic) tag;
                    Intent intent = new Intent(this, PostDetailActivity.class);
                    Bundle bdl = new Bundle();
                    bdl.putString("id", item.id);
                    intent.putExtras(bdl);
                    startActivityForResult(intent, 301);
                }
                // For a reply, the topic_id and floor are passed instead of the topic's own id, so
                // the detail screen is told which floor the reply sits on.
                if (tag != null && tag instanceof Poster) {
                    Poster poster = (Poster) tag;
                    Intent intent = new Intent(this, PostDetailActivity.class);
                    Bundle bdl = new Bundle();
                    bdl.putString("id", poster.topic_id);
                    bdl.putSerializable("floor", poster.floor);
                    intent.putExtras(bdl);
                    startActivityForResult(intent, 301);
                }

                break;
            }
        }
    }

    /**
     * Pages over a fixed list of views that are inflated in advance; they are added and removed
     * but never recreated.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;// 构造方法，参数是页卡
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));// 删除页卡
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
            // Each page view is also its own key object, which isViewFromObject matches by
            // identity.
            container.addView(mListViews.get(position), 0);// 添加页卡
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();// 返回页卡的数量
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
