/*
 * Shows the user's private-message list with pull-to-refresh and paged loading on scroll. The root
 * view is inflated once and reused. On the first pass init wires the list and footer and, 800 ms
 * later, calls onRefresh, which requests the first page with skip 0. When scrolling stops at the
 * bottom twice with no scroll in between, a spinning footer is shown and the next page is
 * requested with skip set to the current row count. Both the success and failure callbacks clear
 * the spinner, footer and loading flag. A tap on a row opens ChatActivity with that message.
 */
package com.ixlaza.downloader.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.ChatActivity;
import com.ixlaza.downloader.adapter.MessageListAdapater;
import com.ixlaza.downloader.po.MessageListBean;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;

import java.util.HashMap;
import java.util.List;

public class FragmentPageMessage extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener{
	

    private Context context;
    private LayoutInflater inflater;
    private View rootView = null;
    private boolean isFirstLoad = false;

	/**下拉刷新对象*/
	private SwipeRefreshLayout swipeRefreshLayout;
	/**列表listview*/
    private ListView listview;
    /**listview适配器*/
    private MessageListAdapater adapater;
	/**加载更多数据 */
	private ImageButton loadmore_image;
    /**listview的 footter*/
    private View footterView;

    private ObjectAnimator loadMoreRoate;// 属性动画对象

    /**
     * Sent as the skip offset: 0 on refresh, otherwise the number of rows already loaded.
     */
    private int pageindex = 0;
	// 当前是否正在请求服务器
	private boolean loading = false;
	// 是否还有更多数据可加载
	private boolean allowLoadMore = true;
	//滚动条第一次拉到 底部是否可以进行加载了
	private boolean canLoadMore = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		
		checkViewState();
		
		if(isFirstLoad){
			init();//初始化
		}
		
	    return rootView;
	}
	
	
	/**
	 * 检查view的状态是否第一次启动
	 * @return boolean
	 */
	private boolean checkViewState() {
		// The two checks together set isFirstLoad to true only when the root view must be inflated
		// now.
		if(!(rootView == null)){
			isFirstLoad = false;
		}
		if(rootView == null){
			isFirstLoad = true;
			rootView = inflater.inflate(R.layout.system_notice_fragment, null);
		}
		
		//缓存的rootView需要判断是否已经被加载过parentView，如果有移除掉
		ViewGroup parentView = (ViewGroup) rootView.getParent();
		// A view can have only one parent, so the cached view is detached before the fragment
		// returns it again.
		if(parentView != null){
			parentView.removeView(rootView);
		}
		
		return isFirstLoad;//第一次加载页面时初始化
	}


	public void init() {
		context = getActivity();
		
		//初始化视图
		initView();
		
		//点击事件监听
		setViewOnClickListener();
		
		//初始化数据
		initData();
		
    	listViewScrollListener();
    	
	}
	
	/**
	 * 初始化视图
	 */
	@SuppressLint("InlinedApi")
	private void initView() {
		// Replaces the inflater passed to onCreateView with the system service; it is then used
		// for the footer view.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//下拉刷新---list界面
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
		//列表控件
		listview = (ListView) rootView.findViewById(R.id.listview);
		//消息系统的列表项  监听事件
		listview.setOnItemClickListener(this);
		//适配器
		adapater = new MessageListAdapater(context);
		listview.setAdapter(adapater);
		//加载更多视图
		footterView = inflater.inflate(R.layout.item_footter_lode_more, null);
		loadmore_image = (ImageButton) footterView.findViewById(R.id.footter_loadmore_image);
		
		//属性动画
		loadMoreRoate = ObjectAnimator.ofFloat(loadmore_image, "rotation", 3600f);
		loadMoreRoate.setStartDelay(100);
		loadMoreRoate.setDuration(2000);
		loadMoreRoate.setInterpolator(new AccelerateDecelerateInterpolator());
		loadMoreRoate.setRepeatCount(ValueAnimator.INFINITE);
		
	}

	private void setViewOnClickListener() {
		
	}
	
	
	private void listViewScrollListener() {
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Checks run only when scrolling stops; the loading flag keeps a second request
				// from starting while one is in flight.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 滚动停止
					if(isLastItemVisible() && !loading){// 是否滚动到底部 && 当前没有正在进行的请求
						// 第一次停在底部只做标记，再次停在底部才加载
						if (canLoadMore) {
							// 还有更多数据时才加载
							if (allowLoadMore) {
								loading = true;
								listview.addFooterView(footterView);
								// 显示到最后一条
								int start = adapater.getCount() + 1;
								listview.setSelection(start);
								loadMoreRoate.start();
								
								//加载更多数据
								getNoticeData(false);
							} else {
								ToastUtils.showToast(R.string.text_no_more,context, true);
							}
							// Clears the mark, so another load needs two more idle stops at the
							// bottom.
							canLoadMore = false;
						} else {
							canLoadMore = true;
						}
					}
				}
			}

			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Any onScroll callback clears the mark set at the last idle stop. A load
				// therefore happens only when the list goes idle at the bottom again with no
				// onScroll call in between.
				if (canLoadMore) {
					canLoadMore = false;
				}
			}
		});
		
	}
	
		// 判断是否滚到最后一行
		private boolean isLastItemVisible() {
			// The test accepts the second-to-last row. For example, with 20 rows, a last visible
			// position of 18 or more passes.
			int totalItemCount = adapater.getCount();
			int lastVisiblePosition = listview.getLastVisiblePosition();
			if ((lastVisiblePosition >= totalItemCount - 1 - 1)) {
				int childIndex = lastVisiblePosition - listview.getFirstVisiblePosition();
				// Clamps the index to the children that actually exist, so getChildAt stays in
				// range.
				int childCount = Math.min(childIndex,listview.getChildCount() - 1);
				View lastVisibleChild = listview.getChildAt(childCount);
				if (lastVisibleChild != null) {
					// The row counts as visible only if its bottom edge lies within the list's
					// bottom.
					return lastVisibleChild.getBottom() <= listview.getBottom();
				}
			}
			return false;
		}
	    /**
	     * setRefreshing is posted so the spinner starts after layout; the delayed onRefresh then
	     * loads the first page.
	     */
	    private void initData() {
	    	//让刷新的箭头自动转起来，设置刷新标志为true,
	        swipeRefreshLayout.post(new Runnable() {@Override public void run() {swipeRefreshLayout.setRefreshing(true);} });
	        
	        //延迟800毫秒后刷新数据
	        new Handler().postDelayed(new Runnable() {
				public void run() {
					onRefresh();
				}
			}, 800);
		}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.line_parent:
			
			break;
		}
	}
	
	
	@Override
	public void onRefresh() {
		getNoticeData(true);
	}
	
	
	/**获取数据*/
	private void getNoticeData(final boolean isRefresh) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		if(isRefresh){
			pageindex = 0;
		}else{
			// For example, with 20 rows loaded the next request uses skip=20 and asks for
			// LIMIT_SIZE more rows.
			pageindex = adapater.getCount();
		}
		
		// All parameters go in the query string, so paramsMap stays empty.
		String Url = IxlazaCst.HOST + "/user/privatemsglist?id="+IxlazaAPP.user.id+"&skip="+pageindex+"&limit="+IxlazaCst.LIMIT_SIZE;
		
		HttpUtil.newIntance().get(context, Url, paramsMap, new RJsonReqHandler(paramsMap) {
			public void ReqYes(Object tag, String responseStr) {
				try {
					MessageListBean messageListBean = Json.StringToObj(responseStr, MessageListBean.class);
					
					if(messageListBean != null){
						if(messageListBean.getCode() == 0){
							List<MessageListBean.Message> msgList = messageListBean.getMsg_list();
							// A page with messages keeps paging on; isRefresh lets the adapter
							// tell the first page from a later one.
							if(msgList != null && msgList.size() > 0){
								allowLoadMore = true;
								adapater.setData(msgList,isRefresh);
							}else{
								// An empty page stops further loads, and the next bottom stop
								// shows the text_no_more toast instead. A later refresh with
								// results turns paging back on.
								allowLoadMore = false;
							}
							adapater.notifyDataSetChanged();
						}else{
							// A non-zero code shows the server's message and leaves the list
							// unchanged.
							ToastUtils.showToast(messageListBean.getMessage(),context,true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Runs after any outcome, including a parse exception; ReqNo repeats the same
					// cleanup for failed requests.
					swipeRefreshLayout.setRefreshing(false);
					loadMoreRoate.cancel();
					listview.removeFooterView(footterView);
					loading = false;
				}    
				
			};
			
			
			public void ReqNo(Object tag,SPException e) {
				ToastUtils.showToast(e.getMessage(), context,true);
				swipeRefreshLayout.setRefreshing(false);
				loadMoreRoate.cancel();
				listview.removeFooterView(footterView);
				loading = false;
			};
		});
		
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//点击某个消息 跳转到一个对话窗口
		if (view == footterView) {
			return;
		}
		Intent intent = new Intent(context,ChatActivity.class);
		// Without header views, list positions match listData indexes directly.
		intent.putExtra("message", adapater.listData.get(position));
		startActivity(intent);
	}
	
}
