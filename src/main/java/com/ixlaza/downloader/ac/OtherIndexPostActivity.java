/*
 * Lists topics created by a user passed in the launching intent, in a pull-to-refresh list hosted
 * as a page of a ViewPager. Refresh and load-more each have a TaskItem run by the shared
 * TaskQueue. get() posts getTopic through the handler, and getTopic parses the response into
 * newList1 before calling the item's update(), which replaces or appends to listTopic. Paging is
 * by cursor: load-more sends the create_time of the last loaded topic as last_sort. initListView2
 * sets up the same task pattern for a list of Poster replies over listReply and newList2. onClick
 * routes back, tab and row taps, and a row opens PostDetailActivity.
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
import com.selrivio.adapter.topic.normal.InvitationNormalNoUserActivityAdapter;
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
 * 话题
 */
public class OtherIndexPostActivity extends BaseActivity implements View.OnClickListener {
    private List<View> views;
    private View view1;
    private View view2;
    private MyViewPagerAdapter adapter;
    private ViewPager viewPager;
    private PullListView plView1 = null;
    private InvitationNormalNoUserActivityAdapter plAdapter1 = null;

    //跟帖列表
    private List<Poster> listReply = new ArrayList<Poster>();
    private TaskItem item1Refresh;
    private TaskItem item1More;
    private List<Poster> newList2 = null;
    private PullListView plView2 = null;
    private InvitationItemAdapter plAdapter2 = null;
    private TaskItem item2Refresh;
    private TaskItem item2More;
    /**
     * Topic page size, used as the request limit and as the threshold for keeping load-more
     * enabled.
     */
    private int pageSize1 = 10;

    /**
     * Created on the main thread with the activity, so the posted fetches run there.
     */
    private Handler handler=new Handler();
    private ArrayList<Topic> listTopic=new ArrayList<Topic>();
    /**
     * Staging list for the topics of the latest response, moved into listTopic by update().
     */
    private List<Topic> newList1 = null;
    private TaskQueue mTaskQueue = null;
    private HttpUtil mAbHttpUtil = null;
    private User user=null;
    private int pageSize2=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic);
        // The user's id is used in every topic request.
        user=(User)getIntent().getExtras().getSerializable("user");//来自个人中心传过来
        // The order matters: initViewPager inflates view1, and initView sets mTaskQueue, both of
        // which initListView1 uses before it returns.
        initViewPager();
        initView();
        initListView1();
    }

    public void initListView1() {
        plView1 = (PullListView) view1.findViewById(R.id.mListView);
        plView1.setPullRefreshEnable(true);
        plView1.setPullLoadEnable(true);
        // Inflated spacer added as a header row above the topics.
        plView1.addHeaderView(LayoutInflater.from(this).inflate(R.layout.view_header_margin_top, null));
        // The adapter holds listTopic itself, and the id array lists the row views it fills from
        // each Topic.
        plAdapter1 = new InvitationNormalNoUserActivityAdapter(this, listTopic, R.layout.item_invitation_hot, new int[]{R.id.text_title, R.id.text_content, R.id.text_user_name, R.id.text_time, R.id.text_msg_num,
                R.id.image1, R.id.image2, R.id.image3,R.id.image4, R.id.image5, R.id.image6});
        plView1.setAdapter(plAdapter1);

        //初始化更新数据
        item1Refresh = new TaskItem();
        item1Refresh.listener = new TaskListener() {
            @Override
            public void update() {
                removeProgressDialog();
                // Unlike a plain clear, old topics are replaced only when the response had
                // entries, so an empty refresh keeps the previous list.
                if (newList1 != null && newList1.size() > 0) {
                    listTopic.clear();
                    listTopic.addAll(newList1);
                    plAdapter1.notifyDataSetChanged();
                    newList1.clear();
                }
                plView1.stopRefresh();
            }

            @Override
            public void get() {
                try {
                    // Reset before the request so a stale list from an earlier task is not merged
                    // again.
                    newList1 = new ArrayList<Topic>();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getTopic(item1Refresh, true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        //更多数据
        item1More = new TaskItem();
        item1More.listener = new TaskListener() {

            @Override
            public void update() {
                if (newList1 != null && newList1.size() > 0) {
                    listTopic.addAll(newList1);
                    plAdapter1.notifyDataSetChanged();
                    newList1.clear();
                }
                plView1.stopLoadMore();
            }

            @Override
            public void get() {
                try {
                    newList1 = new ArrayList<Topic>();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getTopic(item1More, false);
                        }
                    });

                } catch (Exception e) {
                    newList1.clear();
                    showToastInThread(e.getMessage());
                }

            }
        };
        //添加监听器
        plView1.setAbOnListViewListener(new YlOnListViewListener() {
            @Override
            public void onRefresh() {
                mTaskQueue.execute(item1Refresh);
            }

            @Override
            public void onLoadMore() {
                mTaskQueue.execute(item1More);
            }
        });
        // Initial load through the same refresh task that pull-to-refresh uses.
        mTaskQueue.execute(item1Refresh);
    }



    /**
     * Requests one page of the user's topics, or on load-more the page after the last loaded
     * topic, then stores the result in newList1 and calls item's update().
     */
    public void getTopic(final TaskItem item, final boolean isRefresh) {
        YlRequestParams params = new YlRequestParams();
        final List<Topic> buffer = new ArrayList<Topic>();
        String url = IxlazaCst.HOST + "/topic/created?limit=" + pageSize1 + "&user_id="+user.getId();
        // A refresh, or load-more on an empty list, omits last_sort and gets the first page.
        // Otherwise the last topic's create_time is URL-encoded so it arrives as a single query
        // value.
        if (isRefresh == false && listTopic.size() > 0) {
            String l = listTopic.get(listTopic.size() - 1).create_time;
            String nl = URLEncoder.encode(l);
            url += "&last_sort=" + nl;
        }
        Log.d("test",url);
        mAbHttpUtil.get(this, url, new RJsonReqHandler(params) {
            @Override
            public void ReqYes(Object obj, String responseContent) {
                removeProgressDialog();
                // Both indicators are stopped whichever task made the request.
                plView1.stopRefresh();
                plView1.stopLoadMore();
                CheckResult.deal(responseContent, OtherIndexPostActivity.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        try {
                            JSONArray array = new JSONObject(text).getJSONArray("topics");
                            // Fewer than pageSize1 topics (for example 7 of 10) means no further
                            // page, so load-more is turned off.
                            plView1.setPullLoadEnable(array.length() >= pageSize1);
                            for (int i = 0; i < array.length(); i++) {
                                buffer.add(new Gson().fromJson(array.getString(i), Topic.class));
                            }
                            // A parse failure skips this and update(), leaving listTopic
                            // unchanged.
                            newList1 = buffer;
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
                // indicators are cleared, leaving listTopic as it was.
                showToast(e.getMessage());
                removeProgressDialog();
                plView1.stopRefresh();
                plView1.stopLoadMore();
            }
        });

    }

    public void initListView2() {
        // A new list is made before the adapter takes it, so the adapter and the update() tasks
        // share this same instance.
        listReply = new ArrayList<Poster>();
        plView2 = (PullListView) view2.findViewById(R.id.mListView);
        plView2.setPullRefreshEnable(true);
        plView2.setPullLoadEnable(true);
        plView2.addHeaderView(LayoutInflater.from(this).inflate(R.layout.view_header_margin_top, null));
        // Reply rows use this adapter, which also receives the user.
        plAdapter2 = new InvitationItemAdapter(this, listReply, user,R.layout.item_invitation_user_reply);
        plView2.setAdapter(plAdapter2);


        item2Refresh = new TaskItem();
        item2Refresh.listener = new TaskListener() {
            @Override
            public void update() {
                removeProgressDialog();
                // As with topics, existing replies are replaced only when the response had
                // entries.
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
        //更多数据
        item2More = new TaskItem();
        item2More.listener = new TaskListener() {

            @Override
            public void update() {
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
        //添加监听器
        plView2.setAbOnListViewListener(new YlOnListViewListener() {
            @Override
            public void onRefresh() {
                mTaskQueue.execute(item2Refresh);
            }

            @Override
            public void onLoadMore() {
                mTaskQueue.execute(item2More);
            }
        });
        // Starts the first reply load as soon as the list is set up.
        mTaskQueue.execute(item2Refresh);
    }

    //获取跟帖信息
    public void getReplied(TaskItem item, final boolean isRefresh) {
        //判断是刷新还是加载更多
        YlRequestParams params = new YlRequestParams();
        String url = IxlazaCst.HOST + "/post/replied?limit=" + pageSize2 + "&user_id="+user.getId();
        // Same cursor rule as getTopic: on load-more the last reply's create_time, URL-encoded,
        // becomes last_sort.
        if (isRefresh == false && listReply.size() > 0) {
            String l = listReply.get(listReply.size() - 1).create_time;
            String nl = URLEncoder.encode(l);
            url += "&last_sort=" + nl;
        }
    }



    public void initView(){
        findViewById(R.id.btn_return).setOnClickListener(this);
        // Must run before initListView1, whose last step executes a task on mTaskQueue.
        mTaskQueue = TaskQueue.getInstance();
        mAbHttpUtil = HttpUtil.newIntance();
    }

    public void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        views = new ArrayList<View>();
        // Only view1 is added, so the pager shows a single page.
        view1 = LayoutInflater.from(this).inflate(R.layout.view_homepager_left, null);
        views.add(view1);
        adapter = new MyViewPagerAdapter(views);
        viewPager.setAdapter(adapter);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                finish();
                break;
            case R.id.btn_left:
                // The left tab button selects the first page.
                viewPager.setCurrentItem(0);
                break;
            // Rows are tagged with either a Topic or a Poster. A Topic opens its detail by topic
            // id, and a Poster opens its topic_id with floor also passed. Both use request code
            // 301.
            case R.id.line_parent:
                Object obj=v.getTag();
                if(obj!=null&& obj instanceof Topic){
                    Topic topic=(Topic)obj;
                    Intent intent=new Intent(this,PostDetailActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("id", topic.id);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 301);
                }
                if(obj!=null&& obj instanceof Poster){
                    Poster post=(Poster)obj;
                    Intent intent=new Intent(this,PostDetailActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("id", post.topic_id);
                    bundle.putSerializable("floor", post.floor);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 301);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pages are views inflated in advance. instantiateItem attaches the stored view and returns
     * that same view as the page key, so isViewFromObject can compare by identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page's view without discarding it; the view stays in mListViews for
            // reuse.
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

}
