/*
 * Shows the user's messages in a pull-to-refresh ListView whose MyMsgAdapter reads the shared
 * messages list. onCreateView inflates the layout once and keeps it, wiring views, listeners and a
 * broadcast receiver only on that first pass, then starts a refresh. getMessageData is the one
 * fetch path: pull-to-refresh, reaching the bottom, resuming, a DELETE_TOPIC_REFRESH broadcast and
 * a successful clear all go through it. It updates the lastSort cursor, the loading and
 * allowLoadMore flags and the id buffers. The host activity must be a MainActivity1, since several
 * methods cast context to it.
 */
package com.ixlaza.downloader.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.util.DialogShowUtil;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.adapter.MyMsgAdapter;
import com.selrivio.po.Message;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Message list page. Messages are fetched in pages of IxlazaCst.LIMIT_SIZE, using the create_time
 * of the last fetched message as a cursor. Pull-to-refresh reloads from the top, and reaching the
 * bottom loads the next page. Every fetched unread message is reported back as read.
 */
public class FragmentPageNews extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Inflated once and reused across onCreateView calls, so the list and its state survive the
     * fragment's view being recreated.
     */
    private View rootView = null;
    private boolean isFirstLoad = false;
    private ListView listview;
    private Context context;
    private MyMsgAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed in place and never replaced, so
     * notifyDataSetChanged is enough to redraw.
     */
    private List<Message> messages = new ArrayList<Message>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Broadcast action that makes this page reload from the top; mBroadcastReceiver listens for
     * it.
     */
    public static final String DELETE_TOPIC_ACTION = "DELETE_TOPIC_REFRESH";
    private LayoutInflater inflater;
    private TextView sign_message;
    private LinearLayout ll_empty_message;
    private ImageView meBtn;
    private ImageButton imgbtnNewsDelete;
    /**
     * True while a load-more request is in flight; the scroll listener starts no second one until
     * a response handler clears it.
     */
    private boolean loading = false;
    /**
     * Comma-separated ids of fetched messages, recreated on each refresh and filled by setMsgId.
     */
    private StringBuffer deleteMsgId;
    /**
     * False once a page came back shorter than LIMIT_SIZE; a later bottom reach then shows the
     * no-more toast instead of fetching.
     */
    private boolean allowLoadMore = true;
    /**
     * Armed by one idle-at-bottom scroll event and disarmed by any onScroll callback.
     */
    private boolean canLoadMore = false;
    /**
     * Cursor for the next page: create_time of the last message parsed, null after a refresh.
     */
    private String lastSort;
    private View footterView;
    private ImageButton loadmore_image;

    private ObjectAnimator loadMoreRoate;

    /**
     * 如果此前未加载消息页面，则初始化并拉取网络数据填充列表。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        checkViewState();
        // Setup runs only for the first inflation; later calls return the same rootView with
        // listeners, receiver and data already in place.
        if (isFirstLoad) {
            init();
            initListener();
            setOnClickListener();

            registerBoradcastReceiver();

            initData();
        }

        ((MainActivity1) context).smSwitchListener(meBtn);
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
            rootView = inflater.inflate(com.ixlaza.downloader.R.layout.fragment_news, null);
        }
        // A View can have only one parent, so the kept rootView is detached from its previous
        // container before being returned; adding it again while attached would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return isFirstLoad;
    }

    private void initData() {
        // Posting defers the spinner until the layout has run, so the indicator shows on first
        // display.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // The first fetch starts 800 ms later, while the spinner is already showing.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                onRefresh();
            }
        }, 800);
    }


    public void init() {
        // The Activity; the receiver registration, HTTP calls and MainActivity1 casts all use it.
        context = this.getActivity();

        meBtn = (ImageView) rootView.findViewById(R.id.me_btn);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout_notice);
        listview = (ListView) rootView.findViewById(R.id.listview_notice);
        ll_empty_message = (LinearLayout) rootView.findViewById(R.id.favor_empty_view);
        imgbtnNewsDelete = (ImageButton) rootView.findViewById(R.id.imgbtn_news_delete);

        adapter = new MyMsgAdapter(getActivity(), messages, R.layout.item_msg, MyMsgAdapter.TYPE_MESSAGE, this);

        listview.setAdapter(adapter);
        listview.setVerticalScrollBarEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        sign_message = (TextView) rootView.findViewById(R.id.sign_message);

        // The footer is added to the list only while a load-more runs and is removed when its
        // response or failure arrives.
        footterView = inflater.inflate(R.layout.item_footter_lode_more, null);
        loadmore_image = (ImageButton) footterView.findViewById(R.id.footter_loadmore_image);

        // Rotating to 3600 degrees is ten full turns per 2000 ms cycle, repeated until a response
        // handler calls cancel().
        loadMoreRoate = ObjectAnimator.ofFloat(loadmore_image, "rotation", 3600);
        loadMoreRoate.setStartDelay(100);
        loadMoreRoate.setDuration(2000);
        loadMoreRoate.setInterpolator(new AccelerateDecelerateInterpolator());
        loadMoreRoate.setRepeatCount(ValueAnimator.INFINITE);
    }

    private void setOnClickListener() {
        meBtn.setOnClickListener(this);
        imgbtnNewsDelete.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * 判断列表最后一项是否已完整显示
     */
    private boolean isLastItemVisible() {
        final int count = adapter.getCount();
        final int lastVisiblePosition = listview.getLastVisiblePosition();
        // Passes when the last visible position is at least count - 2; with 10 messages, positions
        // 8 and 9 qualify.
        if (lastVisiblePosition >= count - 1 - 1) {
            final int childIndex = lastVisiblePosition - listview.getFirstVisiblePosition();
            final int childCount = listview.getChildCount();
            // Clamped so getChildAt stays inside the attached children.
            final int index = Math.min(childIndex, childCount - 1);
            final View lastVisibleChild = listview.getChildAt(index);
            if (lastVisibleChild != null) {
                // Only a fully shown last row counts: its bottom must not lie below the list's
                // bottom.
                return lastVisibleChild.getBottom() <= listview.getBottom();
            }
        }
        return false;
    }

    private void initListener() {
        //滚动监听实现的非自动加载的加载更多
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load starts only on the second idle-at-bottom event with no onScroll in
                // between; the first event just arms canLoadMore.
                if (scrollState == SCROLL_STATE_IDLE && isLastItemVisible() && !loading) {
                    if (canLoadMore) {
                        if (allowLoadMore) {
                            loading = true;
                            listview.addFooterView(footterView);
                            // Jumps past the last row so the just-added footer and its spinner
                            // come into view.
                            listview.setSelection(adapter.getCount() + 1);
                            loadMoreRoate.start();
                            getMessageData(false);
                        } else {
                            ToastUtils.showToast(R.string.text_no_more, context, true);
                        }
                        // Disarmed after either outcome, so the next attempt again needs two idle
                        // events.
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

    @Override
    public void onRefresh() {
        getMessageData(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ixlaza.downloader.R.id.me_btn:
                ((MainActivity1) context).sm.showMenu(true);
                break;
            case R.id.imgbtn_news_delete:
                // The dialog's confirm button runs clearMessage.
                showDialog(getString(R.string.msg_clear), getString(R.string.msg_clear_content));
                break;
            default:
                break;
        }
    }

    /**
     * 获取消息
     *
     * @param reFresh 是否刷新（否则加载更多）
     */
    private void getMessageData(final boolean reFresh) {
        Map<String, String> params = new HashMap<String, String>();
        String url = IxlazaCst.HOST + "/message/list?limit=" + IxlazaCst.LIMIT_SIZE;
        url = url + "&is_official=false";
        // A refresh sends no cursor. A load-more sends the create_time of the last message fetched,
        // URL-encoded, including one that was filtered out of the list.
        if (!reFresh && lastSort != null) {
            url = url + "&last_sort=" + URLEncoder.encode(lastSort);
        }

        // Both callbacks end by hiding the spinner, stopping the animation, removing the footer
        // and clearing loading, so the page is not left locked after a request.
        HttpUtil.newIntance().get(context, url, new RJsonReqHandler(params) {
            @Override
            public void ReqNo(Object data, SPException exception) {
                ToastUtils.showToast(exception.getMessage(), context, true);
                swipeRefreshLayout.setRefreshing(false);
                loadMoreRoate.cancel();
                listview.removeFooterView(footterView);
                loading = false;
            }

            @Override
            public void ReqYes(Object object, String result) {
                CheckResult.deal(result, (MainActivity1) context, new DoResult() {

                    @Override
                    public void deal(String result) {

                        try {

                            StringBuffer messageId = new StringBuffer();
                            Gson gson = new Gson();
                            Type type = new TypeToken<Message>() {
                            }.getType();
                            JSONArray arr = new JSONObject(result).getJSONArray("messages");
                            Message m = null;

                            // A refresh resets the cursor, the id buffer and the list before rows
                            // are added, so the first row of this response becomes the top.
                            if (reFresh) {
                                deleteMsgId = new StringBuffer();
                                lastSort = null;
                                messages.clear();
                            }
                            // A short page ends paging: if LIMIT_SIZE were 20 and 13 rows arrived,
                            // allowLoadMore becomes false; exactly 20 keeps it true even when
                            // nothing follows.
                            if (arr.length() < IxlazaCst.LIMIT_SIZE) {
                                allowLoadMore = false;
                            } else {
                                allowLoadMore = true;
                            }

                            for (int i = 0; i < arr.length(); i++) {
                                m = gson.fromJson(arr.getString(i), type);
                                lastSort = m.create_time;
                                // Ids are recorded for every parsed row before the filter below,
                                // so rows that are not shown are still marked read.
                                setMsgId(m, i, messageId);
                                // Only rows with a non-null context and a subtype the adapter
                                // supports are shown.
                                if (m.context != null && MyMsgAdapter.containType(m.subtype)) {
                                    messages.add(m);
                                }
                            }
                            // Chooses between the empty view and the delete button from the whole
                            // list, not just this page.
                            if (messages != null && messages.size() > 0) {
                                ll_empty_message.setVisibility(View.GONE);
                                imgbtnNewsDelete.setVisibility(View.VISIBLE);
                            } else {
                                ll_empty_message.setVisibility(View.VISIBLE);
                                imgbtnNewsDelete.setVisibility(View.GONE);
                            }

                            // Marks this page's unread rows read, then redraws and has the
                            // activity update its own message data.
                            clearUnreadMessage(messageId);
                            adapter.notifyDataSetChanged();
                            ((MainActivity1) context).getMessageData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs after success or a parse exception alike, releasing the refresh
                            // and load-more state.
                            swipeRefreshLayout.setRefreshing(false);
                            loadMoreRoate.cancel();
                            listview.removeFooterView(footterView);
                            loading = false;
                        }
                    }

                });

            }
        });
    }

    /**
     * 记录消息id：未读消息的id写入buffer，所有消息的id写入deleteMsgId
     *
     * @param m      消息对象
     * @param i      消息在本次结果中的序号
     * @param buffer StringBuffer
     */
    private void setMsgId(Message m, int i, StringBuffer buffer) {
        // Status 0 counts as unread: those ids go into buffer, which clearUnreadMessage posts with
        // status 1. For ids 5, 6, 7 with statuses 0, 1, 0, buffer becomes "5,7".
        if (m.status == 0) {
            if (buffer.length() == 0) {
                buffer.append(m.getId());
            } else {
                buffer.append("," + m.getId());
            }
        }
        // The separator depends on the row's position in this response; on a refresh, rows 5, 6, 7
        // give "5,6,7".
        if (i == 0) {
            deleteMsgId.append(m.getId());
        } else {
            deleteMsgId.append("," + m.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // INVISIBLE rather than GONE keeps the sign message's space in the layout.
        if (IxlazaCst.firstSigin) {
            sign_message.setVisibility(View.VISIBLE);
        } else {
            sign_message.setVisibility(View.INVISIBLE);
        }
        messageHandle();
    }

    private void messageHandle() {
        // Refreshes on each resume while the activity's unread indicator is visible.
        if (((MainActivity1) context).unread.getVisibility() == View.VISIBLE) {
            swipeRefreshLayout.setRefreshing(true);
            getMessageData(true);
        }
    }

    //删除消息
    public void deleteMessage(StringBuffer ids) {
        try {
            showProgressDialog("");
            if (ids != null && ids.length() > 0) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("ids", ids);
                String url = IxlazaCst.HOST + "/message/delete";
                HttpUtil.newIntance().post(context, url, params, new RJsonReqHandler(params) {
                    @Override
                    public void ReqNo(Object data, SPException exception) {
                        removeProgressDialog();
                    }

                    @Override
                    public void ReqYes(Object object, String result) {
                        removeProgressDialog();
                        // Leaves messages and the adapter as they are; it only switches to the
                        // empty view when the list is already empty.
                        if (messages.size() == 0) {
                            imgbtnNewsDelete.setVisibility(View.GONE);
                            ll_empty_message.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //清除消息
    public void clearMessage() {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // Asks the server to clear everything of the message display type, not a list of ids.
            params.put("display_type", "message");

            String url = IxlazaCst.HOST + "/message/clear";
            HttpUtil.newIntance().post(context, url, params, new RJsonReqHandler(params) {
                @Override
                public void ReqNo(Object data, SPException exception) {
                    ToastUtils.showToast(exception.getMessage(), context, true);
                }

                @Override
                public void ReqYes(Object object, String result) {
                    // On success the list reloads from the top, and the empty view is shown at
                    // once, before the reload answers.
                    swipeRefreshLayout.setRefreshing(true);
                    getMessageData(true);
                    imgbtnNewsDelete.setVisibility(View.GONE);
                    ll_empty_message.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type becomes the dialog title; only the confirm button is given an action, which clears all
     * messages.
     */
    private void showDialog(final String type, String content) {
        DialogShowUtil.showWrongDialog(getActivity(), type, content, getString(R.string.text_cancel), getString(R.string
                .text_queding), true, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                clearMessage();
                sDialog.dismissWithAnimation();
            }
        });
    }

    /**
     * 将所有状态置为1，即已读
     *
     * @param ids StringBuffer
     */
    private void clearUnreadMessage(StringBuffer ids) {
        try {
            // An empty buffer means nothing was unread, so no request is sent.
            if (ids != null && ids.length() > 0) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("ids", ids);
                params.put("status", 1);
                String url = IxlazaCst.HOST + "/message/set_status";
                // Both callbacks are empty, so the outcome of the status update is ignored.
                HttpUtil.newIntance().post(context, url, params, new RJsonReqHandler(params) {
                    @Override
                    public void ReqNo(Object data, SPException exception) {
                    }

                    @Override
                    public void ReqYes(Object object, String result) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any DELETE_TOPIC_REFRESH broadcast reloads the list from the top with the spinner
            // shown.
            if (intent.getAction().equals(DELETE_TOPIC_ACTION)) {
                swipeRefreshLayout.setRefreshing(true);
                getMessageData(true);
            }
        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DELETE_TOPIC_ACTION);
        context.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // context is set only by init, on the same first-load path that registers the receiver, so
        // unregistering happens only when registration did.
        if (context != null) {
            context.unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }

}
