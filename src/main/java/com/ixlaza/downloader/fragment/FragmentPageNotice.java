/*
 * Lists system notices in a pull-to-refresh ListView whose rows live in the NoticeAdapter's items
 * list. Paging is by page number: noticePage resets to 1 on refresh and rises before a load-more
 * request. It drops back whenever that request fails or yields no usable page, so the next attempt
 * asks for the same page. Loading more needs two idle-at-bottom scroll events in a row and shows a
 * spinning footer. Tapping a row opens WebViewActivty on the notice's URL with the user id
 * appended. The host must be a SystemNoticeActivity, which is cast to show error toasts.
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
import com.ixlaza.downloader.ac.SystemNoticeActivity;
import com.ixlaza.downloader.ac.WebViewActivty;
import com.ixlaza.downloader.adapter.NoticeAdapter;
import com.ixlaza.downloader.po.NoticeBean;
import com.ixlaza.downloader.po.UserDetailBean;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPageNotice extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {
    /**
     * Inflated once and reused across onCreateView calls.
     */
    private View rootView = null;
    private boolean isFirstLoad = false;
    private Context context;
    private NoticeAdapter adapater;
    private LayoutInflater inflater;
    /**
     * True while a load-more runs; the scroll listener ignores bottom reaches until it is cleared.
     */
    private boolean loading = false;
    /**
     * False after a successful response with no notices; bottom reaches then only show a toast.
     */
    private boolean allowLoadMore = true;
    /**
     * Armed by one idle-at-bottom event and cleared by any onScroll callback.
     */
    private boolean canLoadMore = false;
    private View footterView;
    private ImageButton loadmore_image;
    private ObjectAnimator loadMoreRoate;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listview;
    /**
     * Read once from IxlazaAPP in initView; getNoticeData stops early while it is null.
     */
    private UserDetailBean userDetailBean;
    private int pageSize = 10;
    /**
     * 1-based page of the latest request, kept in step with the pages actually loaded.
     */
    private int noticePage = 1;

    /**
     * 如果此前未加载通知页面，则初始化并拉取网络数据填充列表。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        checkViewState();
        // Views, listeners and the first fetch are set up only when rootView was just inflated.
        if (isFirstLoad) {
            init();
        }
        return rootView;
    }

    /**
     * 检测当前的View对象（fragment）是否已经绘制并返回是否第一次加载的标识信息。
     *
     * @return first load
     */
    private boolean checkViewState() {
        if (rootView != null) {
            isFirstLoad = false;
        }
        if (rootView == null) {
            isFirstLoad = true;
            rootView = inflater.inflate(R.layout.system_notice_fragment, null);
        }
        // Detached from the old container, because a View can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return isFirstLoad;
    }

    public void init() {
        context = getActivity();
        initView();
        setViewOnClickListener();
        initData();
        listViewScrollListener();
    }

    @SuppressLint("InlinedApi")
    private void initView() {
        userDetailBean = IxlazaAPP.userDetailBean;
        // Replaces the inflater passed to onCreateView with one from the Activity context; the
        // footer is inflated with it.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        listview = (ListView) rootView.findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        adapater = new NoticeAdapter(context);
        listview.setAdapter(adapater);
        footterView = inflater.inflate(R.layout.item_footter_lode_more, null);
        loadmore_image = (ImageButton) footterView.findViewById(R.id.footter_loadmore_image);

        // Ten turns per 2000 ms cycle, repeated until a response handler calls cancel().
        loadMoreRoate = ObjectAnimator.ofFloat(loadmore_image, "rotation", 3600);
        loadMoreRoate.setStartDelay(100);
        loadMoreRoate.setDuration(2000);
        loadMoreRoate.setInterpolator(new AccelerateDecelerateInterpolator());
        loadMoreRoate.setRepeatCount(ValueAnimator.INFINITE);
    }

    private void setViewOnClickListener() {

    }

    private void listViewScrollListener() {
        //滚动监听实现的非自动加载的加载更多
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first idle-at-bottom event only arms canLoadMore; a second one with no
                // onScroll in between starts the load.
                if (scrollState == SCROLL_STATE_IDLE && isLastItemVisible() && !loading) {
                    if (canLoadMore) {
                        if (allowLoadMore) {
                            loading = true;
                            listview.addFooterView(footterView);
                            // Scrolls past the last row so the footer spinner is visible.
                            listview.setSelection(adapater.getCount() + 1);
                            loadMoreRoate.start();
                            getNoticeData(false);
                        } else {
                            ToastUtils.showToast(R.string.text_no_more, context, true);
                        }
                        canLoadMore = false;
                    } else {
                        canLoadMore = true;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (canLoadMore) {
                    canLoadMore = false;
                }
            }
        });
    }

    private boolean isLastItemVisible() {
        final int count = adapater.getCount();
        final int lastVisiblePosition = listview.getLastVisiblePosition();
        // With 10 notices, last visible positions 8 and 9 pass, and that row must then be fully
        // shown.
        if (lastVisiblePosition >= count - 1 - 1) {
            final int childIndex = lastVisiblePosition - listview.getFirstVisiblePosition();
            final int childCount = listview.getChildCount();
            final int index = Math.min(childIndex, childCount - 1);
            final View lastVisibleChild = listview.getChildAt(index);
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= listview.getBottom();
            }
        }
        return false;
    }

    private void initData() {
        // Posted so the spinner shows after layout; the fetch follows 800 ms later.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        new Handler().postDelayed(new Runnable() {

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

                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        getNoticeData(true);
    }

    private void getNoticeData(final boolean isRefresh) {
        Map<String, String> params = new HashMap<String, String>();
        // The page moves before the request: a refresh asks for page 1, a load-more for the next
        // page.
        if (isRefresh) {
            noticePage = 1;
        } else {
            noticePage++;
        }
        if (userDetailBean == null) {
            ((SystemNoticeActivity) context).showToast("获取用户信息失败");
            return;
        }
        params.put("id", userDetailBean.getId());
        params.put("page", noticePage + "");
        params.put("limit", IxlazaCst.LIMIT_SIZE + "");
        HttpUtil.newIntance().get(context, IxlazaCst.GetData.NOTICE, params, new RJsonReqHandler(params) {
            @Override
            public void ReqNo(Object data, SPException exception) {
                ToastUtils.showToast(exception.getMessage(), context, true);
                // A failed load-more gives its page back: from page 2, the attempt for 3 returns
                // noticePage to 2.
                if (!isRefresh) {
                    noticePage--;
                }
                swipeRefreshLayout.setRefreshing(false);
                loadMoreRoate.cancel();
                listview.removeFooterView(footterView);
                loading = false;
            }

            @Override
            public void ReqYes(Object object, String result) {
                // Set only once a 200 response has been handled, even an empty one; the finally
                // block uses it to decide whether to undo the page bump.
                boolean pageLoaded = false;
                try {
                    ImbarJsonResp response = Json.StringToObj(result, ImbarJsonResp.class);
                    if (response != null) {
                        // errno 200 marks success; any other value shows the server's errinfo.
                        if (response.getErrno() == 200) {
                            // 请求成功
                            List<NoticeBean> noticeBeans = Json.StringToList(response.getData(), NoticeBean.class);
                            // An empty page stops further load-more and leaves the current items
                            // in place.
                            if (noticeBeans != null && noticeBeans.size() > 0) {
                                allowLoadMore = true;
                                if (isRefresh) {
                                    // A refresh replaces the items only when the new page has
                                    // rows.
                                    adapater.getItems().clear();
                                }
                                adapater.getItems().addAll(noticeBeans);
                            } else {
                                allowLoadMore = false;
                            }
                            adapater.notifyDataSetChanged();
                            pageLoaded = true;
                        } else {
                            // 请求失败
                            ToastUtils.showToast(response.getErrinfo(), context, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Covers non-200 responses, a null parse result and exceptions; a successful
                    // load-more keeps its new page number.
                    if (!pageLoaded && !isRefresh) {
                        noticePage--;
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    loadMoreRoate.cancel();
                    listview.removeFooterView(footterView);
                    loading = false;
                }

            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on the load-more footer are ignored; with no header view, other positions index
        // items directly.
        if (view == footterView) {
            return;
        }
        if (((NoticeBean) adapater.getItems().get(position)).getUrl() == null) {
            ((SystemNoticeActivity) context).showToast("获取内容失败");
            return;
        }
        Intent intent = new Intent(context, WebViewActivty.class);
        // The URL is WEB_URL, then the notice's URL, then "&user_id=" and the user id, joined with
        // & rather than ?.
        intent.putExtra("TAG_URL",
                IxlazaCst.WEB_URL + ((NoticeBean) adapater.getItems().get(position)).getUrl() + "&user_id="
                        + userDetailBean.getId());
        intent.putExtra("title_value", "通知");
        startActivity(intent);
    }

    int topTitleHeight = 0;
}
