/*
 * Shows the signed-in user's own topics in a pull-to-refresh list that pages further as the user
 * scrolls, and can ask the server to delete a topic. The root view is inflated once and reused, so
 * views and listeners are set up only on first creation. Every onResume shows the spinner and,
 * after 800 ms, reloads the first page through onRefresh. getCollectData is the single fetch path
 * for refresh and load-more: it replaces or extends listData and then resets the spinner, the
 * footer animation and the loading flag. The scroll listener calls it only when no fetch is
 * running and the server's last page was full.
 */
package com.ixlaza.downloader.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.PostDetailActivity;
import com.ixlaza.downloader.adapter.MyTopicAdapater;
import com.ixlaza.downloader.util.ListViewAnimation;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.model.topic.Topic;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTopicFragment extends BaseFragment implements View.OnClickListener ,SwipeRefreshLayout.OnRefreshListener{
    private View rootView = null;
    private LayoutInflater inflater;
    private boolean isFirstLoad = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout empty_view;
    private ImageButton back;
    private ListView listview;
    private MyTopicAdapater adapater;
    private  List<Topic> listData;
    private View footterView;
    private ImageButton loadmore_image;// 加载更多按钮
    private ObjectAnimator loadMoreRoate;// 刷新动画
    private int pageSize = 10; // 一页多少条记录
    /**
     * True from the start of a load-more until its response arrives; while set, the scroll
     * listener will not start another page request.
     */
    private boolean loading = false;// 等待标志
    /**
     * Set from each response: false once a page comes back shorter than pageSize, so reaching the
     * bottom shows a toast instead of fetching.
     */
    private boolean allowLoadMore = true;// 是否打开加载功能
    /**
     * Arming flag: a first idle stop at the bottom only sets it, any onScroll call clears it, and
     * a page is fetched only when an idle stop at the bottom finds it already set.
     */
    private boolean canLoadMore= false;// 防止初始化数据的时候直接调用加载方法


    @SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // Views, listeners and the adapter are wired only when the view was just inflated; a
        // reused rootView keeps its earlier setup and list contents.
        if (checkViewState()) {
            initView();
            setViewOnClickListener();
            listViewScrollListener();
        }
        return rootView;
    }

    /** 判断视图是否初始化 */
    private boolean checkViewState(){
        if (rootView != null){
            isFirstLoad = false;
        }
        // Inflated with a null parent so the view can be cached and handed back on later
        // onCreateView calls.
        if (rootView == null){
            isFirstLoad = true;
            rootView = inflater.inflate(R.layout.fr_mytopic, null);
        }
        // 缓存的rootView需要判断是否以及被add过
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A cached view may still be attached to the container from the previous creation; it must
        // be detached before it is returned again.
        if (parent != null){
            parent.removeView(rootView);
        }
        return isFirstLoad;
    }

    @SuppressLint("InlinedApi")
    private void initView(){

        // Replaces the inflater from onCreateView; the footer below is inflated with this one.
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);

        back = (ImageButton) rootView.findViewById(R.id.back);
        empty_view = (LinearLayout) rootView.findViewById(R.id.empty_view);
        listview = (ListView) rootView.findViewById(R.id.listview);
        // The adapter is built over this same list, so fetches change listData in place and then
        // call notifyDataSetChanged rather than giving the adapter a new list.
        listData = new ArrayList<Topic>();
        adapater = new MyTopicAdapater(getActivity(), listData,this);
        listview.setAdapter(adapater);

        // 底部“加載更多”
        footterView = inflater.inflate(R.layout.item_footter_lode_more, null);
        loadmore_image = (ImageButton) footterView.findViewById(R.id.footter_loadmore_image);
        // Rotates the load-more icon to 3600 degrees (ten full turns) in 2 s; a repeat count of -1
        // loops it until getCollectData's response handlers cancel it.
        loadMoreRoate = ObjectAnimator.ofFloat(loadmore_image, "rotation",3600f);
        loadMoreRoate.setStartDelay(100);
		loadMoreRoate.setDuration(2000);
		loadMoreRoate.setInterpolator(new AccelerateDecelerateInterpolator());
		loadMoreRoate.setRepeatCount(-1);

    }

    private void setViewOnClickListener(){
        back.setOnClickListener(this);
    }

    private void setListViewAnimation(){
        listview.setLayoutAnimation(ListViewAnimation.getListAnim());
    }

    // 滑动加载更多数据
    private void listViewScrollListener() {

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 每当滑动到底部的时候，第一次不让它刷新，用canLoadMore作标记值，
                // 每次滑动调用OnScroll的时候将这个标记值重置, 第二次滑动到底部才让它刷新
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && isLastItemVisible()
                        && !MyTopicFragment.this.loading) {

                    if (MyTopicFragment.this.canLoadMore) {
                        if (MyTopicFragment.this.allowLoadMore) {

                            MyTopicFragment.this.loading = true;
                            MyTopicFragment.this.listview.addFooterView(footterView);
                            // Selecting past the last data row scrolls the list so the newly added
                            // footer spinner comes into view.
                            MyTopicFragment.this.listview.setSelection(adapater.getCount() + 1);
                            loadMoreRoate.start();
                            MyTopicFragment.this.getCollectData(false);
                        } else {
                            ToastUtils.showToast(
                                    R.string.text_no_more,
                                    MyTopicFragment.this.getActivity(), true);
                        }
                        // Disarmed after either outcome, so another bottom stop must arm the flag
                        // again before the next request.
                        MyTopicFragment.this.canLoadMore = false;
                    } else {
                        MyTopicFragment.this.canLoadMore = true;
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (MyTopicFragment.this.canLoadMore) {
                    MyTopicFragment.this.canLoadMore=false;
                }
            }
        });
    }

    /**
     * 是否滑到最底了
     **/
    private boolean isLastItemVisible() {

        final int count = this.adapater.getCount();
        int lastVisiblePosition = MyTopicFragment.this.listview.getLastVisiblePosition();
        // Bottom counts as reached from the second-to-last row: with 10 rows the check passes once
        // the last visible position is 8 or more.
        if (lastVisiblePosition >= count - 1 - 1) {
            // 还要检查最后一个可见项的底部是否在ListView范围内
            final int childIndex = Math.min(lastVisiblePosition - MyTopicFragment.this.listview.getFirstVisiblePosition(), MyTopicFragment.this.listview.getChildCount() - 1);
            final View lastVisibleChild = MyTopicFragment.this.listview.getChildAt(childIndex);
            if (lastVisibleChild != null) {
                // Only true when the row is fully inside the list; a row cut off at the bottom
                // edge does not count.
                return lastVisibleChild.getBottom() <= MyTopicFragment.this.listview.getBottom();
            }
        }
        return false;
    }

    private void initData(){
        /**
         * 通过post方法在ui初始化完毕后，
         * 主动执行它的setRefreshing方法，显示转圈的效果
         */
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        // 延迟800毫秒后刷新数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();// 重新获取数据
            }
        }, 800);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line_parent:
                Object object = v.getTag();

                // Rows carry their Topic as the view tag; a click with no Topic tag does nothing.
                if (object != null && object instanceof Topic) {
                    Topic topic=(Topic) object;
                    Intent intent = new Intent(getActivity(), PostDetailActivity.class);
            		Bundle bundle = new Bundle();
                    bundle.putString("id", topic.id);
                    intent.putExtras(bundle);
                    // Only the topic id is passed to the detail screen, under request code 301.
                    startActivityForResult(intent,301);
				}
                break;
            case R.id.back:
                getActivity().onBackPressed();
                break;
                default:
                	break;
        }
    }

    @Override
    public void onRefresh() {
        getCollectData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }
    /**
     * 显示空布局
     * @param isSwipRefresh 下拉刷新为真，否则为加载更多
     */
    private void showEmptyView(boolean isSwipRefresh) {
        // Only a refresh that leaves the list empty shows the empty view; a load-more never does,
        // since earlier rows stay on screen.
        if (isSwipRefresh && listData.size() <= 0) {
            // 本地无数据显示empty，本地有数据则显示以前的数据
            empty_view.setVisibility(View.VISIBLE);
        } else {
            empty_view.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a POST to /topic/delete with the id. On success only the empty view is re-checked
     * against listData; nothing is removed from the list here.
     */
    public void deleteTopic(String id) {
    	// 向服务器请求删除帖子
    	Map<String, String> params;
    	params = new HashMap<String, String>();
    	params.put("id", id);
    	String uri = IxlazaCst.HOST + "/topic/delete";
    	HttpUtil.newIntance().post(getActivity(), uri, params,
    			new RJsonReqHandler(params) {
    		
    		@Override
    		public void ReqYes(Object tag, String body) {
    			// With true, the empty view shows only when listData is already empty.
    			showEmptyView(true);
    		}
    		
    		@Override
    		public void ReqNo(Object tag, SPException e) {
    			ToastUtils.showToast(e.getMessage(),getActivity(), true);
    			 
    		}
    	});
    	
    }
    // 获取我创建的帖子列表
    private void getCollectData(final boolean isSwipRefresh) {
        Map<String, String> params = new HashMap<String, String>();
        // Asks for at most pageSize topics created by the current user; IxlazaAPP.user must be set
        // before this runs.
        String uri = IxlazaCst.HOST + "/topic/created" + "?user_id="+IxlazaAPP.user.id+"&limit=" + pageSize;
        // A load-more continues after the create_time of the last loaded topic, sent as last_sort;
        // a refresh or an empty list asks for the first page.
        if(listData.size()>0&&!isSwipRefresh){//上拉加载
            uri=uri+"&last_sort="+ URLEncoder.encode(listData.get(listData.size()-1).create_time);
        }
        HttpUtil.newIntance().get(getActivity(), uri, params,new RJsonReqHandler(params) {

            @Override
            public void ReqYes(Object tag, String body) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Topic>() {
                    }.getType();
                    JSONObject jsonObject = new JSONObject(body);
                    JSONArray jsonArray = jsonObject.getJSONArray("topics");

                    //最后一页
                    if(jsonArray.length()<pageSize){
                        allowLoadMore=false;
                    }else {
                        allowLoadMore=true;
                    }

                    // The list is cleared only after "topics" has been parsed, so a malformed
                    // refresh reply keeps the rows already shown.
                    if(isSwipRefresh){
                        listData.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String obj = jsonArray.getString(i);
                        Topic topic = gson.fromJson(obj, type);
                        // Topics with an empty title are dropped, so a page may add fewer rows
                        // than the server returned while allowLoadMore is still judged on the raw
                        // count.
                        if(!topic.title.isEmpty()){
                            listData.add(topic);
                        }
                    }

                    adapater.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    adapater.notifyDataSetChanged();
                } finally {
                    showEmptyView(isSwipRefresh);
                    swipeRefreshLayout.setRefreshing(false);
                    loadMoreRoate.cancel();
                    listview.removeFooterView(footterView);
                    loading = false;
                }

            }

            @Override
            public void ReqNo(Object tag, SPException e) {
                // Same cleanup as the finally block above, so a failed request does not leave
                // loading stuck at true.
                ToastUtils.showToast(e.getMessage(),getActivity(), true);
                showEmptyView(isSwipRefresh);
                swipeRefreshLayout.setRefreshing(false);
                loadMoreRoate.cancel();
                listview.removeFooterView(footterView);
                loading = false;
            }
        });

    }

}
