/*
 * Shows the user's tasks in a pinned-header expandable list inside a pull-to-refresh layout. The
 * root view is inflated once and kept, and later onCreateView calls detach and return it without
 * rebuilding. On first creation it shows the refresh spinner and, 800 ms later, fetches the tasks.
 * Each refresh requests the task endpoint, rebuilds listData into three groups and expands all of
 * them. listData is the list the adapter was built with, so it is cleared and refilled in place
 * and then notifyDataSetChanged is called.
 */
package com.ixlaza.downloader.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.adapter.MyTaskExpandableAdapter;
import com.ixlaza.downloader.po.UserTaskBean;
import com.ixlaza.downloader.po.UserTaskTypeBean;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.downloader.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyTaskFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private android.view.LayoutInflater inflater;
    private View rootView = null;
    private boolean isFirstLoad;
    private PinnedHeaderExpandableListView explistview;
    private List<UserTaskTypeBean> listData;
    private MyTaskExpandableAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout emptyView;

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // checkViewState returns true only when the root was just inflated. A reused view
        // therefore keeps its adapter and data instead of being set up again.
        if(checkViewState()){
            initView();
            initData();
        }
        return rootView;
    }
    private boolean checkViewState() {
        if (rootView != null) {
            isFirstLoad = false;
        }
        if (rootView == null) {
            isFirstLoad = true;
            rootView = inflater.inflate(R.layout.fr_mytask, null);
        }
        // The retained view may still belong to the previous container; removing it lets the
        // fragment manager add it again.
        ViewGroup parent =(ViewGroup) rootView.getParent();
        if (parent!=null){
            parent.removeView(rootView);
        }
        return isFirstLoad;

    }

    @SuppressLint("InlinedApi")
    private void initView() {
        // Created once and shared with the adapter. Later updates mutate this list rather than
        // replacing it.
        listData = new ArrayList<>();
        explistview = (PinnedHeaderExpandableListView) rootView.findViewById(R.id.explistview);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        emptyView= (LinearLayout) rootView.findViewById(R.id.empty_view);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        adapter = new MyTaskExpandableAdapter(listData, getActivity(), explistview);
        explistview.setAdapter(adapter);
        // The header is inflated against explistview for its layout params but not attached, so
        // the list can use it as the pinned group header.
        explistview.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.mytask_group_head_item, explistview, false));
    }



    private void initData() {
        // Posting to the view's queue runs setRefreshing after the layout is attached, so the
        // spinner appears.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);

            }
        });

        // The Handler is created on the thread running onCreateView, so onRefresh and its view
        // updates run on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        }, 800);
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * Called after notifyDataSetChanged, so getGroupCount reflects the rebuilt listData; here that
     * means three groups.
     */
    private void expandGroupAll() {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            explistview.expandGroup(i);
            // 锁定组条目的点击状态
            adapter.setGroupClickStatus(i, 1);
        }
    }

    /**
     * 刷新数据
     */
    @Override
    public void onRefresh() {
        getTaskData();
    }

    /**
     * 获取任务信息
     */
    private void getTaskData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // IxlazaAPP.user must be non-null because its id is read to build the URL.
        String url = IxlazaCst.HOST + "/user/user_tasks?id=" + IxlazaAPP.user.id;
        HttpUtil.newIntance().get(getActivity(), url, params, new RJsonReqHandler(params) {

            @Override
            public void ReqYes(Object param, String resposeStr) {
                try {
                    JSONObject jobj = new JSONObject(resposeStr);
                    // The spinner is also stopped in finally, which covers a response that fails
                    // to parse.
                    swipeRefreshLayout.setRefreshing(false);
                    // Response key names are read from string resources rather than written
                    // inline.
                    int code = jobj.getInt(getString(R.string.task_response_code));

                    if (code == 0) {
                        setData(jobj);
                        adapter.notifyDataSetChanged();
                        expandGroupAll();
                    } else {
                        // A non-zero code empties the list and shows the server's message text as
                        // a toast.
                        listData.clear();
                        adapter.notifyDataSetChanged();
                        ToastUtils.showToast(jobj.getString(getString(R.string.task_response_message)), getActivity(), true);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void ReqNo(Object param, SPException spex) {
                // On request failure listData is left as it was, so the previous tasks stay
                // visible.
                ToastUtils.showToast(spex.getMessage(), getActivity(), true);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 设置任务数据
     */
    private void setData(JSONObject jobj) throws Exception {
        // Cleared first because this is the adapter's backing list and the three groups are
        // appended fresh.
        listData.clear();

        List<UserTaskBean> user_tasks = Json.StringToList(jobj.getString(getString(R.string.daily_tasks_english)),
                UserTaskBean.class);
        List<UserTaskBean> fresh_tasks = Json.StringToList(jobj.getString(getString(R.string.fresh_tasks_english)),
                UserTaskBean.class);

        // The description text is wrapped in a single UserTaskBean, so the third group has one
        // child row that carries only that text.
        List<UserTaskBean> descriptionTask = new ArrayList<>();
        UserTaskBean OtherTaskBean = new UserTaskBean();
        String description = jobj.getString(getString(R.string.description_english));
        OtherTaskBean.setDescription(description);
        descriptionTask.add(OtherTaskBean);


        UserTaskTypeBean groupDailyTask = new UserTaskTypeBean();
        groupDailyTask.setTaskType(getString(R.string.daily_tasks_english));
        groupDailyTask.setTaskName(getString(R.string.daily_tasks_chinese));
        groupDailyTask.setTaskBeans(user_tasks);

        UserTaskTypeBean groupFreshTask = new UserTaskTypeBean();
        groupFreshTask.setTaskType(getString(R.string.fresh_tasks_english));
        groupFreshTask.setTaskName(getString(R.string.fresh_tasks_chinese));
        groupFreshTask.setTaskBeans(fresh_tasks);

        UserTaskTypeBean groupDescriptionTask = new UserTaskTypeBean();
        groupDescriptionTask.setTaskType(getString(R.string.description_english));
        groupDescriptionTask.setTaskName(getString(R.string.description_chinese));
        groupDescriptionTask.setTaskBeans(descriptionTask);

        // Insertion order fixes the group positions: 0 daily, 1 fresh, 2 description.
        listData.add(groupDailyTask);
        listData.add(groupFreshTask);
        listData.add(groupDescriptionTask);
    }
}
