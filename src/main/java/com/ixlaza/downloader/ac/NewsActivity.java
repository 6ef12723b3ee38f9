/*
 * Shows the news list and loads it from the NEWS endpoint one page at a time. On resume and on
 * pull-to-refresh, requestData asks for page 1 and, after a one-second delay, replaces the
 * adapter's items with the result. Scrolling to the end asks for the next page and appends it. The
 * loading and allowLoadMore flags gate the scroll trigger. The footer with its spinning icon is in
 * the list only while a load-more request is open.
 */
package com.ixlaza.downloader.ac;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.adapter.NewsAdapter;
import com.ixlaza.downloader.po.NewsBean;
import com.ixlaza.downloader.po.UserDetailBean;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.ListViewAnimation;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * News list with pull-to-refresh and paging. Scrolling to the bottom while idle appends the next
 * page. A page shorter than IxlazaCst.LIMIT_SIZE stops paging until a refresh brings a full page.
 */
public class NewsActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener{
	
	/** 新闻activity **/
	
	private ImageButton news_img_back,news_img_search,loadmore_image;
	
	private SwipeRefreshLayout swipeRefreshLayout;
	
	private ListView listView;
	
	private LinearLayout linear_empty;
	
	private NewsAdapter adapter;
	
	private View commtentsFootterView;

	/**
	 * Set to 1 by a refresh, raised before each load-more request, and lowered again by
	 * cancelLoadMore when that request fails.
	 */
	private int page=0;
	private ObjectAnimator loadMoreRoate;
	/**
	 * loading blocks a second load-more while one is open. allowLoadMore becomes false after a
	 * short page and is set again only by a refresh that returns a full page.
	 */
	private boolean loading = false, allowLoadMore = true;
	
	private UserDetailBean userDetailBean;
	
	private List<NewsBean> newsBeans;
	
	public static final String TAG_GAME_BEAN = "TAG_GAME_BEAN";
	
	/**
	 * Written by onScroll. The two are equal when the rows from the first visible row to the end
	 * are all on screen.
	 */
	private int scorllItemCount = 0, visibleItemCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_news);
		SystemStatus.setStatus(this, findViewById(R.id.status));
		initList();
		news_img_back.setOnClickListener(this);
		news_img_search.setOnClickListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posted to the view's queue so the refresh indicator is set after the current layout
		// pass.
		swipeRefreshLayout.post(new Runnable(){
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});
		(new Handler()).postDelayed(new Runnable(){
			// Every resume reloads page 1, so returning to this screen replaces the list.
			@Override
			public void run() {
				requestData(false,true);
			}
		}, 800);
	}
	
	
	private void initList(){
		news_img_back = (ImageButton)findViewById(R.id.imgbtn_news_back);
		news_img_search = (ImageButton)findViewById(R.id.imgbtn_news_search);
		listView = (ListView)findViewById(R.id.listview_news);
		swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout_news);
		commtentsFootterView = (RelativeLayout)getLayoutInflater().inflate(R.layout.item_footter_lode_more, null);
		loadmore_image = (ImageButton)commtentsFootterView.findViewById(R.id.footter_loadmore_image);
		linear_empty = (LinearLayout)findViewById(R.id.news_empty_view);
		
		userDetailBean = (UserDetailBean)getIntent().getSerializableExtra("userdetail");
		
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
		adapter = new NewsAdapter(this,userDetailBean);
		
		listView.setOnItemClickListener(adapter);
		// Adding the footer before setAdapter lets ListView wrap the adapter so the footer can be
		// added again later. It is removed right away so it is hidden until a load-more starts.
		listView.addFooterView(commtentsFootterView);
		listView.setAdapter(adapter);
		listView.removeFooterView(commtentsFootterView);
	}

	@SuppressWarnings("unused")
	private void setListViewAnimation() {
		listView.setLayoutAnimation(ListViewAnimation.getListAnim());
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling has stopped with the end of the list in view, no request is
		// open, and paging has not been turned off.
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&&scorllItemCount==visibleItemCount
				&&!loading&&allowLoadMore){
			//是否显示载入更多图标
			loading = true;
			if(loadMoreRoate == null ){
				// Ten full turns over five seconds, repeated until cancelled. It is created once
				// and reused by later load-mores.
				loadMoreRoate = ObjectAnimator.ofFloat(loadmore_image, "rotation", new float[]{3600f});
				loadMoreRoate.setDuration(5000L);
				loadMoreRoate.setInterpolator(new AccelerateDecelerateInterpolator());//加减速插值器
				loadMoreRoate.setRepeatCount(Animation.INFINITE); 
			}
			listView.addFooterView(commtentsFootterView);
			// Selecting a position past the last item scrolls the new footer into view.
			listView.setSelection(adapter.getCount()+1);
			loadMoreRoate.start();
			requestData(true,false);
		}
	}
	
	
	@Override
	public void onScroll(AbsListView view,
			int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// For example, total 20, first visible 12 and visible 8 gives 8, which equals
		// visibleItemCount, so the end is reached.
		scorllItemCount = (totalItemCount-firstVisibleItem);
		this.visibleItemCount = visibleItemCount;
	}
	
	/** Ends a load-more that brought nothing: its spinner and footer go, and the page is asked for again next time. */
	private void cancelLoadMore() {
		loading = false;
		// loadMoreRoate is non-null here because only load-more requests reach this method, and
		// onScrollStateChanged creates the animator before starting one.
		loadMoreRoate.cancel(); //结束动画
		listView.removeFooterView(commtentsFootterView);
		page--;
	}

	public void requestData(final boolean loadMore, final boolean reFresh) {
        // A load-more asks for the next page, and anything else starts again at page 1.
        if (loadMore)
            page++;
        else
            page = 1;
		
		Map<Object, Object> parames = new HashMap<Object, Object>();
		parames.put("page", page + "");
		parames.put("limit", IxlazaCst.LIMIT_SIZE + "");
		
		HttpUtil.newIntance().get(this, IxlazaCst.GetData.NEWS, parames, new RJsonReqHandler(parames) {
            @Override
            public void ReqYes(Object o, String result) {
                ImbarJsonResp resp = Json.StringToObj(result, ImbarJsonResp.class);
                // A null result means the body could not be parsed as ImbarJsonResp. The open
                // load-more is undone so its page is asked for again.
                if (resp == null) {
                	showToast("获取失败，请尝试刷新");
                	if(reFresh)
                		linear_empty.setVisibility(View.VISIBLE);
                	if(loadMore){
                		cancelLoadMore();
                	}
                	swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Errno 200 is success. Any other code shows errinfo and undoes an open load-more.
                if(resp.getErrno() == 200){
                	newsBeans = Json.StringToList(resp.getData(), NewsBean.class);
                	// Missing or empty data becomes an empty list. The empty view appears only for
                	// a refresh, so a load-more that brings nothing keeps the rows already shown.
                	if(newsBeans == null || newsBeans.size()==0){
                		newsBeans = new ArrayList<NewsBean>();
                		if(reFresh)
                			linear_empty.setVisibility(View.VISIBLE);
                	}else{
                		linear_empty.setVisibility(View.GONE);
                	}
                	if(newsBeans!=null){
                		final List<NewsBean> list = newsBeans;
                		if(loadMore){
                			// A page with fewer items than LIMIT_SIZE, including an empty one,
                			// means the server has no more, so scroll paging stops.
                			if (newsBeans.isEmpty() || newsBeans.size() < IxlazaCst.LIMIT_SIZE) {
                				allowLoadMore = false;
                				showToast("没有更多数据了");
                            }
                			loading = false;
  					        loadMoreRoate.cancel();
  					        swipeRefreshLayout.setRefreshing(false);
  					        listView.removeFooterView(commtentsFootterView);
  					        // New items go after the existing ones, so earlier pages stay in the
  					        // list.
  					        adapter.getItems().addAll(newsBeans);
  					        adapter.notifyDataSetChanged();
                		}else{
                			if(reFresh)
                				listView.postDelayed(new Runnable() {
									@Override
									public void run() {
										// Paging is turned on again only when the refreshed first
										// page is full.
										if (list.isEmpty() || list.size() < IxlazaCst.LIMIT_SIZE) {
	                                     	allowLoadMore = false;
	                                    } else {
	                                    	allowLoadMore = true;
	                                    }
										swipeRefreshLayout.setRefreshing(false);
			                            adapter.getItems().clear();
			                            adapter.getItems().addAll(list);
			                            adapter.notifyDataSetChanged();
			                            // Jumps back to the top after the list is replaced.
			                            if (adapter.getCount() > 1) {
			                            	listView.setSelection(0);
			                            }
									}
								}, 1000);
                		}
                	}
                }else{
                	showToast(resp.getErrinfo());
                	if(loadMore){
                		cancelLoadMore();
                	}
                }
                // Stops the refresh indicator on every path that did not return early.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void ReqNo(Object o, SPException exception) {
            	// The empty view depends on newsBeans from the last successful response, so rows
            	// already shown keep it hidden.
            	if(newsBeans==null || newsBeans.size()==0){
            		newsBeans = new ArrayList<NewsBean>();
            		linear_empty.setVisibility(View.VISIBLE);
            	}else{
            		linear_empty.setVisibility(View.GONE);
            	}
            	if(loadMore){
            		cancelLoadMore();
                }else if(reFresh){
                	 // On a failed refresh the indicator stops after the same one-second delay
                	 // used on success.
                	 listView.postDelayed(new Runnable() {
                         @Override
                         public void run() {
                        	 swipeRefreshLayout.setRefreshing(false);
                        	 page = 1;
                         }
                     }, 1000);
                }
            	showToast(exception.getMessage());
            }
        });
	}

	@Override
	public void onRefresh() {
		requestData(false,true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_news_back:
			finish();
			break;
		case R.id.imgbtn_news_search:
			goToPage(this, SearchActivity.class);
			break;
		default:
			break;
		}
	}
	
}
