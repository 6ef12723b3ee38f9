/*
 * Shows the user's favored topics in a list that supports pull-to-refresh and paging when the user
 * scrolls to the bottom. The root view is inflated once and reused, so its views and listeners are
 * set up only on the first onCreateView. Each onResume shows the refresh spinner and, 800 ms
 * later, reloads the first page through getCollectData(true). An idle scroll at the bottom appends
 * the next page through getCollectData(false), using the last item's create_time as the cursor.
 * The loading flag is shared by refresh and paging so their requests never overlap, and both
 * response callbacks reset it.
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
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.PostDetailActivity;
import com.ixlaza.downloader.adapter.TopicCollectAdapater;
import com.ixlaza.downloader.util.ListViewAnimation;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.model.topic.Favor;
import com.selrivio.model.topic.Topic;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicCollectFragment extends BaseFragment implements View.OnClickListener ,SwipeRefreshLayout.OnRefreshListener{
	private View rootView=null;
	/**
	 * Sent as the limit parameter; a response with fewer items than this marks the end of the
	 * data.
	 */
	private int pageSize=10;
	/**
	 * True only on the onCreateView call that inflated rootView; later calls reuse the views as
	 * they are.
	 */
	private boolean isFirstLoad=false;
	private LayoutInflater inflater;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ImageButton back,loadmore_image;
	private ListView listview;
	private LinearLayout empty_view;
	private List<Favor> listData;
	private TopicCollectAdapater adapater;
	/**
	 * Set while a load-more request is in flight; onRefresh and the scroll listener both check it,
	 * and the response callbacks clear it.
	 */
	private boolean loading=false;
	/**
	 * Added to the list only while a page is loading, then removed again in the response
	 * callbacks.
	 */
	private View footterView;
	private ObjectAnimator loadMoreRoate;
	private boolean allowLoadMore = true; // 是否允许加载更, 默认可以 
	/**
	 * Two-step arming for load-more: the first idle event at the bottom sets it, any onScroll call
	 * clears it, and only a second idle event at the bottom with no scroll callback between the
	 * two starts a load.
	 */
	private boolean canLoadMore=false;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		this.inflater=inflater;
		// Views are wired only when checkViewState has just inflated them, which keeps listeners
		// from being attached twice to the reused view.
		if(checkViewState()){
			initView();
			setViewOnClickListener();
			listViewScrollListener();
		}
		return this.rootView;
	}
	
	
	/**
	 * Returns true only when rootView was null and has just been inflated; otherwise it reuses the
	 * existing view.
	 */
	private boolean checkViewState(){
		if(this.rootView!=null){
			isFirstLoad=false;
		}
		if(this.rootView==null){
			isFirstLoad=true;
			this.rootView=this.inflater.inflate(R.layout.collect_activity, null);
		}
		// A view can have only one parent, so the reused root is detached from its old container
		// before onCreateView returns it again.
		ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
        	p.removeView(rootView);
        }
		return isFirstLoad;
	}


	@SuppressLint("InlinedApi")
	private void initView(){
		// Replaces the inflater passed to onCreateView; the footer below is inflated with the
		// activity's own inflater.
		inflater=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		swipeRefreshLayout=(SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
		back=(ImageButton) rootView.findViewById(R.id.back);
		empty_view=(LinearLayout) rootView.findViewById(R.id.empty_view);
		listview=(ListView) rootView.findViewById(R.id.listview);
		listData=new ArrayList<Favor>();
		adapater=new TopicCollectAdapater(getActivity(),listData,this);
		listview.setAdapter(adapater);
		this.footterView=inflater.inflate(R.layout.item_footter_lode_more, null);
		loadmore_image=(ImageButton) footterView.findViewById(R.id.footter_loadmore_image);
		// Spins the footer icon through 3600 degrees (ten turns) every 2000 ms and repeats until
		// the response callbacks cancel it.
		loadMoreRoate = ObjectAnimator.ofFloat(loadmore_image, "rotation", 3600);
		loadMoreRoate.setStartDelay(100);
		loadMoreRoate.setDuration(2000);
		loadMoreRoate.setInterpolator(new AccelerateDecelerateInterpolator());
		loadMoreRoate.setRepeatCount(ObjectAnimator.INFINITE);
	}
	
	private void setViewOnClickListener(){
		back.setOnClickListener(this);
	}
	
	private void setListViewAnimation(){
		LayoutAnimationController controller=ListViewAnimation.getListAnim();
		listview.setLayoutAnimation(controller);
	}
	
	private void listViewScrollListener(){
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only when scrolling has stopped, the last row is fully visible and no page
				// is loading.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLastItemVisible() && !loading){
					if(canLoadMore){
						if(allowLoadMore){
							loading=true;
							listview.addFooterView(footterView);
							// Scrolls past the last data row so the footer that was just added
							// comes into view; the position is beyond the footer, so the list
							// moves to its end.
							listview.setSelection(adapater.getCount() + 1);
							loadMoreRoate.start();
							getCollectData(false);
							
						}
						else{
							ToastUtils.showToast(R.string.text_no_more, getActivity(), true);
						}
						// Disarms after each attempt, whether it loaded or only showed the "no
						// more" toast, so the next attempt again needs two idle events.
						canLoadMore=false;
					}
					else{
						canLoadMore=true;
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				if(canLoadMore){
					canLoadMore=false;
				}
			}
		});
	}
	
	/**
	 * Treats the list as being at the bottom when one of the last two adapter rows is visible and
	 * the last visible child's bottom edge does not go past the list's bottom edge.
	 */
	private boolean isLastItemVisible() {
		int adpterSize=adapater.getCount();
		// For example, with 10 items this passes once the last visible position is 8 or higher.
		if (listview.getLastVisiblePosition() >= adpterSize - 1-1) {
			final int childIndex = listview.getLastVisiblePosition()
					- listview.getFirstVisiblePosition();
			// Clamps the index to the children that actually exist; with no children the index is
			// -1, getChildAt returns null and the method returns false.
			int min=Math.min(childIndex, listview.getChildCount() - 1);
			final View lastVisibleChild = listview
					.getChildAt(min);
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= listview.getBottom();
			}
		}
		return false;
	}
	
	private void initData(){
		// Posted so the spinner is turned on from the view's message queue instead of directly
		// inside onResume.
		swipeRefreshLayout.post(new Runnable() {
			
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
				
			}
		});
		
		Handler lHandler=new Handler();
		// Waits 800 ms after the spinner appears before starting the reload.
		lHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				onRefresh();
			}
		}, 800);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.line_parent:
			Object tag = v.getTag();
			// Only views with a Topic tag open the detail screen, passing the topic id under "id"
			// with request code 301; other tags are ignored.
			if (tag != null && tag instanceof Topic) {
				Topic collect = (Topic) tag;
				Intent intent = new Intent(getActivity(), PostDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", collect.id);
				intent.putExtras(bundle);
				startActivityForResult(intent, 301);
			}
			break;
		case R.id.back:
			getActivity().onBackPressed();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A page append is already running, so the pull gesture is dropped and its spinner hidden;
		// this keeps a reload from clearing the list while a page is being appended.
		if(loading){
			swipeRefreshLayout.setRefreshing(false);
			return;
		}
		getCollectData(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}
	
	private void showEmptyView(boolean show){
		// The empty view appears only when show is true and the list has no items; page appends
		// pass false and so always hide it.
		if(!show || listData.size()>0){
			empty_view.setVisibility(View.GONE);
		}
		else{
			empty_view.setVisibility(View.VISIBLE);
		}
	}
	
	public void deleteCollect(String topicIds){
		Map<String, String> params=new HashMap<String, String>();
		params.put("topic_ids", topicIds);
		String shootUrl=IxlazaCst.HOST + "/topic/unfavor";
		HttpUtil.newIntance().post(getActivity(), shootUrl, params, new RJsonReqHandler(params){

			@Override
			public void ReqYes(Object obj, String tips) {
				// After the server confirms the unfavor, this only rechecks the empty view against
				// the current contents of listData.
				showEmptyView(true);
			}

			@Override
			public void ReqNo(Object obj, SPException ex) {
				ToastUtils.showToast(ex.getMessage(), getActivity(), true);
			}
			
		});
	}
	
	/**
	 * get favored topics from svr, and fill them to listview.
	 *  @param reload : true to replace the list, false to append the next page
	 */
	private void getCollectData(final boolean reload){
		Map<String,String> params=new HashMap<String,String>();
		String shootUrl=IxlazaCst.HOST + "/topic/favored"+"?limit="+pageSize;
		// On a page append with existing data, the request adds a cursor: with 10 items loaded it
		// sends limit=10 and last_sort set to the URL-encoded create_time of item 10.
		if(listData.size()>0 && !reload){
			shootUrl+="&last_sort="+URLEncoder.encode(listData.get(listData.size()-1).create_time);
		}
		HttpUtil.newIntance().get(getActivity(), shootUrl, params, new RJsonReqHandler(params){

			@Override
			public void ReqYes(Object obj, String tips) {
				
				Gson gson=new Gson();
				Type favorListType=new TypeToken<Favor>(){}.getType();
				
				try {
					JSONObject jData = new JSONObject(tips);
					JSONArray jTopicFavors = jData.getJSONArray("favors");
					// Compares the raw array length, before any filtering, against pageSize; for
					// example, 10 favors with 2 empty titles add 8 rows but still allow another
					// page.
					if (jTopicFavors.length() < pageSize) {
						allowLoadMore = false;
					} else {
						allowLoadMore = true;
					}
					// The list is cleared only after the favors array has been read, so a response
					// without that array leaves the old rows in place.
					if(reload){
						listData.clear();
					}
					if (jTopicFavors != null && jTopicFavors.length() > 0) {
						for (int i = 0; i < jTopicFavors.length(); i++) {
							Favor favor=gson.fromJson(jTopicFavors.getString(i), favorListType);
							// Favors whose topic title is empty are not added to the list.
							if (!favor.topic.title.isEmpty()) {
								listData.add(favor);
							}
						}
					}
					adapater.notifyDataSetChanged();
				} catch (Exception e) { 
					e.printStackTrace();
				}
				finally{ 
					// Runs even when parsing throws, so the spinner, the footer animation, the
					// footer and the loading flag are always reset after a response.
					showEmptyView(reload);
					swipeRefreshLayout.setRefreshing(false);
					loadMoreRoate.cancel();
					listview.removeFooterView(footterView);
					loading=false;
				}
			}

			@Override
			public void ReqNo(Object obj, SPException ex) {
				ToastUtils.showToast(ex.getMessage(), getActivity(), true);
				showEmptyView(reload);
				swipeRefreshLayout.setRefreshing(false);
				loadMoreRoate.cancel();
				listview.removeFooterView(footterView);
				loading=false;
			}
			
		});
	}
	
	
}
