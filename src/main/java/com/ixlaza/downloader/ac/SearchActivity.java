/*
 * A search screen that sends the typed text to a search endpoint in pages of six and shows the
 * results in a list, with pull-to-refresh and loading more at the bottom. The Enter key, the
 * search button, pull-to-refresh and returning to the screen all call getSearchData(false, true),
 * which resets to page 1 and replaces the list after a one-second delay. Reaching the end of the
 * list while idle calls getSearchData(true, false), which appends the next page. The scroll
 * callbacks and the request callbacks share page, loading and allowLoadMore: loading blocks
 * overlapping load-more requests, and allowLoadMore stops further loads once a page brings fewer
 * than six items.
 */
package com.ixlaza.downloader.ac;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.adapter.SearchListAdapter;
import com.ixlaza.downloader.po.SearchBean;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {
    private ListView listView;

    /**
     * Rotation animator for the footer spinner; it is created on the first load-more in
     * onScrollStateChanged and is null until then.
     */
    private ObjectAnimator loadMoreRoate;

    private SearchListAdapter adapter;

    private ImageButton loadmore_image;

    /**
     * Footer holding the spinner; it is added while a load-more runs and removed when that load
     * ends.
     */
    private View commtentsFootterView;

    /**
     * Last page requested. It starts at 0, is set to 1 by each fresh search, is raised before each
     * load-more and is lowered again by cancelLoadMore when that load fails.
     */
    private int page = 0;

    /**
     * True while a load-more request is in flight, so that reaching the list end again does not
     * send a second request.
     */
    private boolean loading = false;

    private SwipeRefreshLayout swipeRefreshLayout;

    private EditText edt_search_text;

    private TextView imgbtn_search_go;

    private LinearLayout linear_empty;

    private ImageView delete;

    /**
     * Rows from the first visible one to the end, set by onScroll. Example: with 10 rows and row 6
     * first visible this is 4, and if 4 rows fit on screen the last row is showing.
     */
    private int scorllItemCount = 0;

    private int visibleItemCount = 0;
    /**
     * Set from the size of each page. A page of six keeps it true; a shorter page turns it off
     * until a fresh search returns six or more.
     */
    private boolean allowLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHiddenActionBar(true);
        setContentView(R.layout.activity_search);
        SystemStatus.setStatus(this, findViewById(R.id.status));
        // init must run first because it looks up the views that the listeners below are attached
        // to.
        init();
        imgbtn_search_go.setOnClickListener(this);
        delete.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        addTextChangedListener();

    }



    private void init() {
        listView = (ListView) findViewById(R.id.listview_search);
        edt_search_text = (EditText) findViewById(R.id.edt_search_text);
        imgbtn_search_go = (TextView) findViewById(R.id.imgbtn_search_go);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_search);
        commtentsFootterView = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_footter_lode_more, null);
        loadmore_image = (ImageButton) commtentsFootterView.findViewById(R.id.footter_loadmore_image);
        linear_empty = (LinearLayout) findViewById(R.id.search_empty_view);
        delete = (ImageView) findViewById(R.id.delete);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        adapter = new SearchListAdapter(this, IxlazaAPP.userDetailBean);
        listView.setOnItemClickListener(adapter);
        listView.setAdapter(adapter);

        edt_search_text.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search; returning true consumes it, while
                // other keys fall through to normal editing.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    getSearchData(false, true);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reruns the current query when the user comes back to this screen; with an empty field
        // this only shows the prompt toast.
        getSearchData(false, true);
    }

    /**
     * 获取网络数据
     * @param loadMore 是否是加载更多
     * @param reFresh 是否是刷新
     */
    /** Ends a load-more that brought nothing: its spinner and footer go, and the page is asked for again next time. */
    private void cancelLoadMore() {
        loading = false;
        loadMoreRoate.cancel();
        listView.removeFooterView(commtentsFootterView);
        // Example: if page 3 fails, page drops back to 2, and the next scroll raises it to 3
        // again.
        page--;
    }

    /**
     * Builds the query from the field text, the page and a fixed limit, then sends it with
     * HttpUtil; the callbacks update the adapter. With empty text no request is sent, and a
     * load-more only tears down its footer, because page has not been raised yet.
     */
    private void getSearchData(final boolean loadMore, final boolean reFresh) {
        if (TextUtils.isEmpty(edt_search_text.getText().toString())) {
            showToast("请输入搜索内容");
            swipeRefreshLayout.setRefreshing(false);
            if (loadMore) {
                loading = false;
                loadMoreRoate.cancel();
                listView.removeFooterView(commtentsFootterView);
            }
            return;
        }
        // A fresh search always restarts at page 1; a load-more advances first, for example from 2
        // to 3.
        if (loadMore) {
            page++;
        } else {
            page = 1;
        }
        Map<String, String> map = new HashMap<>();
        String key = edt_search_text.getText().toString();
        if (key == null) {
            showToast("请输入搜索内容");
            return;
        }
        map.put("search", key);
        map.put("page", "" + page);
        // Six is also the threshold used for allowLoadMore, so a full page of 6 means more pages
        // may follow.
        map.put("limit", "6");
        HttpUtil.newIntance().get(this, IxlazaCst.GetData.SEARCH, map,
                new RJsonReqHandler(map) {

                    @Override
                    public void ReqYes(Object data, String Jsondata) {
                        ImbarJsonResp jsonResp = (ImbarJsonResp) Json
                                .StringToObj(Jsondata, ImbarJsonResp.class);
                        // A response that cannot be parsed shows the empty view, and a load-more
                        // is rolled back; returning here skips the spinner stop at the end.
                        if (jsonResp == null) {
                            linear_empty.setVisibility(View.VISIBLE);
                            if (loadMore) {
                                cancelLoadMore();
                            }
                            return;
                        }
                        if (jsonResp.getErrno() == 200) {
                            List<SearchBean> beans = Json
                                    .StringToList(jsonResp.getData(),
                                            SearchBean.class);
                            // A null list is replaced by an empty one so the size checks and
                            // adapter calls below still work; the second check also shows the
                            // empty view for a list that parsed as empty.
                            if (beans == null) {
                                beans = new ArrayList<SearchBean>();
                                linear_empty.setVisibility(View.VISIBLE);
                                showToast("没有相关搜索");
                            } else {
                                linear_empty.setVisibility(View.GONE);
                            }
                            if (beans.size() == 0) {
                                linear_empty.setVisibility(View.VISIBLE);
                            } else {
                                linear_empty.setVisibility(View.GONE);
                            }
                            if (reFresh) {
                                final List<SearchBean> result = beans;
                                // A fresh search replaces all adapter items after 1000 ms on the
                                // list's message queue and jumps to the top when there is more
                                // than one row.
                                listView.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Example: 6 results keep loading more enabled, and 5
                                        // results disable it.
                                        if (!result.isEmpty() && result.size() >= 6) {
                                            allowLoadMore = true;
                                        } else {
                                            allowLoadMore = false;
                                        }
                                        swipeRefreshLayout.setRefreshing(false);
                                        adapter.getItems().clear();
                                        adapter.getItems().addAll(result);
                                        adapter.notifyDataSetChanged();
                                        if (adapter.getCount() > 1) {
                                            listView.setSelection(0);
                                        }
                                    }
                                }, 1000);

                            } else {
                                // A load-more appends its items. A short page, say 4 items,
                                // disables further loads and shows a toast, but page keeps its
                                // value.
                                if (beans.isEmpty() || beans.size() < 6) {
                                    allowLoadMore = false;
                                    showToast("没有更多数据了");
                                }
                                loading = false;
                                adapter.getItems().addAll(beans);
                                adapter.notifyDataSetChanged();
                                loadMoreRoate.cancel();
                                swipeRefreshLayout.setRefreshing(false);
                                listView.removeFooterView(commtentsFootterView);
                            }
                        } else {
                            // Any errno other than 200 shows the server's message, and a load-more
                            // is rolled back.
                            showToast(jsonResp.getErrinfo());
                            if (loadMore) {
                                cancelLoadMore();
                            }
                        }
                        // Stops the refresh spinner on every path that parsed a response; the
                        // delayed refresh runnable stops it again later.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void ReqNo(Object data, SPException netWorkException) {
                        // A failed load-more rolls back the page. A failed fresh search stops the
                        // spinner after the same one-second delay and sets page to 1, leaving the
                        // current list untouched.
                        if (loadMore) {
                            cancelLoadMore();
                        } else if (reFresh) {
                            listView.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                    page = 1;
                                }
                            }, 1000);
                        }
                        showToast(netWorkException.getMessage());
                    }
                });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when scrolling has stopped with the last row on screen, no load is
        // running, and the last page was full.
        if (scrollState == SCROLL_STATE_IDLE && scorllItemCount == visibleItemCount && !loading && allowLoadMore) {
            loading = true;
            if (loadMoreRoate == null) {
                // The animator is built once and turns the image 3600 degrees in each 1000 ms
                // cycle, repeating until it is cancelled.
                loadMoreRoate = ObjectAnimator.ofFloat(loadmore_image, "rotation", 3600F);
                loadMoreRoate.setStartDelay(100);
                loadMoreRoate.setDuration(1000);
                loadMoreRoate.setInterpolator(new AccelerateDecelerateInterpolator());
                loadMoreRoate.setRepeatCount(ObjectAnimator.INFINITE);
            }

            // The footer is added and scrolled to before the request so the spinner is visible;
            // every end of a load-more removes it again.
            listView.addFooterView(commtentsFootterView);
            listView.setSelection(adapter.getCount() + 1);
            loadMoreRoate.start();
            getSearchData(true, false);
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stores the counts for the bottom check in onScrollStateChanged.
        scorllItemCount = totalItemCount - firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_search_go:
                String str = imgbtn_search_go.getText().toString().trim();
                // The text watcher labels the button as cancel while the field is empty, so
                // tapping it then closes the screen; otherwise it starts a fresh search.
                if (getString(R.string.text_cancel).equals(str)) {
                    finish();
                } else {
                    getSearchData(false, true);
                }
                break;
            case R.id.delete:
                // Clearing the text also fires afterTextChanged, which switches the button back to
                // cancel.
                edt_search_text.setText("");
                delete.setVisibility(View.GONE);
                break;
        }

    }


    @Override
    public void onRefresh() {
        getSearchData(false, true);
    }

    private void addTextChangedListener() {
        edt_search_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the delete icon and the button label in step with whether the field has
                // text.
                if (edt_search_text.getText().toString().isEmpty()) {
                    delete.setVisibility(View.GONE);
                    imgbtn_search_go.setText(getString(R.string.text_cancel));
                } else {
                    delete.setVisibility(View.VISIBLE);
                    imgbtn_search_go.setText(getString(R.string.text_search));
                }
            }
        });
    }
}
