/*
 * Lists orders fetched from the mall order_list endpoint, turning each order into a header row,
 * one row per item detail and a summary row, all kept in mListFavor, which backs the adapter.
 * prepareActions builds two TaskItems: get() resets mTempListFavor and posts getWork, and
 * getWork's success callback fills that list and calls the task's update() to move the rows into
 * mListFavor and stop the spinner. Row buttons reach onClick, which confirms and then cancels,
 * deletes or confirms receipt, or opens the pay, logistics, return or chat screen; successful
 * actions and payments reload the list. A receiver registered between onStart and onStop follows
 * chat connection state.
 */
package com.ixlaza.downloader.ac;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaltetro.lib.interfaces.KFAPIs;
import com.zaltetro.lib.interfaces.KFCallBack;
import com.zaltetro.smack.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.util.DialogShowUtil;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.ListViewAnimation;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.activity.ActivityGoodsReturn;
import com.selrivio.activity.ActivityOrderPay;
import com.selrivio.activity.ActivityQuery;
import com.selrivio.adapter.ShoppingOrderListAdapter;
import com.selrivio.model.Detail;
import com.selrivio.model.Order;
import com.selrivio.model.ShoppingCart;
import com.selrivio.model.ShoppingOrderListItem;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back button and for any row button views routed to
 * onClick, and as the pull-to-refresh listener.
 */
public class ShoppingOrderListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView mAddOrder;
    /**
     * Shared queue from TaskQueue.getInstance(), assigned in initViews; every reload goes through
     * it with taskRefresh.
     */
    private TaskQueue mTaskQueue = null;
    private ShoppingOrderListAdapter adapter;
    /**
     * Recreated by prepareActions on every onResume; code that queues a refresh reads the field at
     * that moment and so uses the newest instance.
     */
    private TaskItem taskRefresh;
    private TaskItem taskMore;
    private TextView text_empty;
    private ListView plView = null;
    private Handler handler = new Handler();

    /**
     * Staging list: get() replaces it with a new list, getWork fills it with parsed rows, and
     * update() copies it into mListFavor and empties it.
     */
    private List<ShoppingOrderListItem> mTempListFavor = new ArrayList<ShoppingOrderListItem>();
    /**
     * Rows shown by the adapter, which holds this same list instance; the field is only cleared
     * and appended to, never reassigned, so notifyDataSetChanged sees every change.
     */
    private List<ShoppingOrderListItem> mListFavor = new ArrayList<ShoppingOrderListItem>();
    /**
     * Orders requested per page, sent as limit; the offset sent as skip is a row count, see
     * taskMore.
     */
    private int pageSize1 = 10;

    public static final int REQ_REFRESH_LIST = 100;
    public static final int REP_REFRESH_LIST = 101;
    /**
     * Request code for the payment screen; onActivityResult reacts only to this code.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;


    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Support group id read from app config in onCreate; used for the online check and to open
     * chat.
     */
    private String mGroupId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHiddenActionBar(true);
        mGroupId = ((IxlazaAPP) getApplication()).getVal("FieldConfig", "groupid");
        setContentView(R.layout.activity_shopping_order_list);
        SystemStatus.setStatus(this, findViewById(R.id.status));
        // Logs in to the chat service as a visitor; the receiver's CONNECTION_CHANGED handling
        // checks whether support is online once state 3 arrives.
        KFAPIs.visitorLogin(this);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_return).setOnClickListener(this);
        mTaskQueue = TaskQueue.getInstance();
        plView = (ListView) findViewById(R.id.mListView);
        text_empty = (TextView) findViewById(R.id.txt_shopingorder_empty);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_shopping_order);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);

        // Posted to the view's queue so the spinner is switched on after the layout has been laid
        // out.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // Delayed first load; taskRefresh is read only when the runnable runs 500 ms later, after
        // onResume has created it in prepareActions. Together with the load that prepareActions
        // queues itself, the first launch requests the list twice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTaskQueue.execute(taskRefresh);
            }
        }, 500);

        mAddOrder = (TextView) findViewById(R.id.add_order);
        mAddOrder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
    }

    private void setListViewAnimation() {
        plView.setLayoutAnimation(ListViewAnimation.getListAnim());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop so the pair stays balanced; unregistering a
        // receiver that is not registered throws.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED");
        filter.addAction("com.zaltetro.lib.action.XMPP.MESSAGE_RECEIVED");
        filter.addAction("com.zaltetro.lib.action.XMPP.WORKGROUP_ONLINESTATUS");
        registerReceiver(mXmppreceiver, filter);
    }


    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(mXmppreceiver);
    }

    /**
     * Maps chat connection states: only 3 starts the async support-online check; 1, 2, 4, 5 and 6
     * are ignored, and any other value throws IllegalStateException, including 0, which the
     * receiver passes when new_state is absent.
     */
    private void updateStatus(int status) {
        switch (status) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
                break;
            case 3:
                // once logged in, ask whether the support group is online
                KFAPIs.checkKeFuIsOnlineAsync(
                        mGroupId,
                        ShoppingOrderListActivity.this);
                break;
            default:
                throw new IllegalStateException();

        }
    }

    /**
     * Runs on the main thread for the three chat actions registered in onStart; CONNECTION_CHANGED
     * passes its new state to updateStatus.
     */
    private BroadcastReceiver mXmppreceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED")) {
                updateStatus(intent.getIntExtra("new_state", 0));

            } else if (action.equals("com.zaltetro.lib.action.XMPP.MESSAGE_RECEIVED")) {
                String body = intent.getStringExtra("body");
                String from = intent.getStringExtra("from");
                from = StringUtils.parseName(from);

            } else if (action.equals("com.zaltetro.lib.action.XMPP.WORKGROUP_ONLINESTATUS")) {
                String onlineStatus = intent.getStringExtra("onlinestatus");
                onlineStatus.equals("online");
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the adapter and tasks and reloads the list each time the screen comes back, for
        // example after returning from the return or chat screen.
        prepareActions();
    }

    private void prepareActions() {
        // A new adapter is bound to the same mListFavor on each resume.
        adapter = new ShoppingOrderListAdapter(this, mListFavor);
        plView.setAdapter(adapter);
        taskRefresh = new TaskItem();
        taskRefresh.listener = new TaskListener() {
            @Override
            public void update() {
                // A refresh replaces everything: the shown rows are cleared first, so a response
                // with no orders leaves the list empty and shows the empty text.
                mListFavor.clear();
                if (mTempListFavor != null && mTempListFavor.size() > 0) {
//                  刷新UI
                    mListFavor.addAll(mTempListFavor);
                    mTempListFavor.clear();
                }
                if (mListFavor.size() == 0) {
                    text_empty.setVisibility(View.VISIBLE);
                } else {
                    text_empty.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void get() {
                try {
                    // A fresh staging list per load; the request callback fills whichever list the
                    // field holds when the response arrives.
                    mTempListFavor = new ArrayList<ShoppingOrderListItem>();
                    // get() only posts the request to the main-thread handler; the rows are
                    // delivered later, when getWork's success callback calls this task's update().
                    // On failure update() is not called, and getWork's own handlers stop the
                    // spinner.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getWork(0, taskRefresh, true);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        taskMore = new TaskItem();
        taskMore.listener = new TaskListener() {
            @Override
            public void update() {
                // Load-more appends without clearing and leaves the empty text as it was.
                if (mTempListFavor != null && mTempListFavor.size() > 0) {
//                  刷新UI
                    mListFavor.addAll(mTempListFavor);
                    mTempListFavor.clear();
                }
                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void get() {
                try {
                    mTempListFavor = new ArrayList<ShoppingOrderListItem>();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The offset is the number of rows shown, not orders: two orders of
                            // three details each give 2 × (1 + 3 + 1) = 10 rows, so skip=10 is
                            // sent.
                            int index = mListFavor.size();
                            getWork(index, taskMore, false);
                        }
                    });
                } catch (Exception ex) {
                    mTempListFavor.clear();
                    showToastInThread(ex.getMessage());
                }
            }
        };
        mTaskQueue.execute(taskRefresh);
    }

    /**
     * Requests one page and turns each order into rows of item_type 0, 1 and 2 in that order, then
     * hands them to the given task's update(); isRefresh also empties the shown rows before
     * parsing.
     */
    public void getWork(int page, TaskItem task, boolean isRefresh) {
        // With page 0 the URL ends in /mall/order_list?skip=0&limit=10.
        String url = IxlazaCst.HOST + "/mall/order_list?skip=" + page + "&limit=" + pageSize1;
        HttpUtil.newIntance().get(this, url, new RJsonReqHandler(new HashMap<Object, Object>()) {
            public void ReqYes(Object object, String response) {
                try {
                    // Cleared so rows left on the same staging list from an earlier response do
                    // not repeat.
                    mTempListFavor.clear();

                    Gson gson = new Gson();
                    Type type = new TypeToken<Order>() {
                    }.getType();
                    JSONObject jsonresponse = new JSONObject(response);
                    // The response must hold an orders array; without it getJSONArray throws and
                    // the catch block reports the failure.
                    JSONArray jsonArray = jsonresponse.getJSONArray("orders");
                    int total = jsonArray.length();
                    int pageSize = pageSize1;
                    // For a refresh the shown list is emptied here too, before update() clears it
                    // again and copies the staged rows.
                    if (isRefresh) {
                        mListFavor.clear();
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        ShoppingOrderListItem item = new ShoppingOrderListItem();
                        item.item_type = 0;
                        // Each array entry is read as a string and parsed by Gson into an Order;
                        // every row of the order stores that order again as itemJson.
                        Order order = gson.fromJson(jsonArray.getString(i), type);
                        item.order_id = order.extern_order_id;
                        item.itemJson = Json.ObjToString(order);
                        item.status_message = order.status_message;
                        //把这个订单放到
                        mTempListFavor.add(item);

                        // One type-1 row per detail, carrying the order's status and id plus the
                        // item's is_score flag; an order with no details yields only the header
                        // and summary rows.
                        for (int j = 0; j < order.details.size(); j++) {
                            ShoppingOrderListItem item1 = new ShoppingOrderListItem();
                            item1.item_type = 1;
                            item1.detail = order.details.get(j);
                            item1.status = order.status;
                            item1.id = order.id;
                            item1.itemJson = Json.ObjToString(order);
                            item1.is_score = order.details.get(j).good.is_score;
                            //把这个订单包含的详情放进去
                            mTempListFavor.add(item1);
                        }

                        // Type-2 summary row with the pay amount and delivery id; it is the only
                        // row type that keeps the Order object, which goodsReturn reads from a row
                        // tag.
                        ShoppingOrderListItem item2 = new ShoppingOrderListItem();
                        item2.item_type = 2;
                        item2.sum = order.settlement_detail.pay_amount;
                        item2.id = order.id;
                        item2.order_id = order.extern_order_id;
                        item2.itemJson = Json.ObjToString(order);
                        item2.status = order.status;
                        item2.deliver_id = order.deliver_id;
                        item2.order = order;

                        //把订单的价格放进去
                        mTempListFavor.add(item2);
                    }
                    // update runs only after every order has parsed. If parsing throws, the rows
                    // built so far stay in mTempListFavor and are never shown; the spinner is
                    // stopped and the adapter is told the shown list changed.
                    task.listener.update();
                } catch (Exception e) {
                    // A parse failure leaves the shown list as it was, unless isRefresh has
                    // already cleared it, and reports the request failure.
                    adapter.notifyDataSetChanged();
                    showToast("请求失败");
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }

            // Network or server failure: no task update runs, so staged and shown rows stay as
            // they were and only the spinner stops.
            public void ReqNo(Object object, SPException e) {
                showToast("请求失败");
                swipeRefreshLayout.setRefreshing(false);
            }

        });
    }

    private String getOrderDetialInfo() {
        JSONObject detailDeliverJSONObj = new JSONObject();
        try {
            detailDeliverJSONObj.put("", "");
            detailDeliverJSONObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("TAG", "onActivityResult: " + data);

        // Only a finished payment screen with RESULT_OK is handled: pay_result success and fail
        // each get their own toast, any other value gets the cancel toast, and the list reloads so
        // the order's new status shows.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                String pay_result = extras.getString("pay_result");
                showToast(pay_result.equals("success") ? "支付成功" : pay_result.equals("fail") ? "支付失败" : "支付取消");
                mTaskQueue.execute(taskRefresh);
            }
        }
    }

    /**
     * Cancels an order on the server by id. The progress dialog opened here is closed on every
     * path: in finally on success or an unparsable reply, in ReqNo on failure. The list reloads
     * only when the reply is JSON with a message, which is appended to the toast.
     */
    public void postCancelId(final String id) {
        showProgressDialog();
        Map map = new HashMap();
        String url = IxlazaCst.HOST + "/mall/inner_order_cancel";
        map.put("id", id);

        HttpUtil.newIntance().post(this, url, map, new RJsonReqHandler(map) {
            @Override
            public void ReqYes(Object object, String response) {
                JSONObject jsonresponse;
                try {
                    jsonresponse = new JSONObject(response);
                    String message = jsonresponse.getString("message");
                    showToast("订单取消" + message);
                    mTaskQueue.execute(taskRefresh);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    removeProgressDialog();
                }
            }

            public void ReqNo(Object object, SPException e) {
                showToast("请求失败");
                removeProgressDialog();
            }

        });
    }

    /**
     * Same flow as postCancelId, against the delete endpoint.
     */
    public void postDeleteId(final String id) {
        showProgressDialog();
        Map map = new HashMap();
        String url = IxlazaCst.HOST + "/mall/inner_order_delete";
        map.put("id", id);

        HttpUtil.newIntance().post(this, url, map, new RJsonReqHandler(map) {
            @Override
            public void ReqYes(Object object, String response) {
                JSONObject jsonresponse;
                try {
                    jsonresponse = new JSONObject(response);
                    String message = jsonresponse.getString("message");
                    showToast("订单删除" + message);
                    mTaskQueue.execute(taskRefresh);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    removeProgressDialog();
                }
            }

            public void ReqNo(Object object, SPException e) {
                showToast("请求失败");
                removeProgressDialog();
            }

        });
    }

    /**
     * Same flow as postCancelId, against the finish endpoint, to confirm receipt.
     */
    public void postConfirmId(final String id) {
        showProgressDialog();
        Map map = new HashMap();
        String url = IxlazaCst.HOST + "/mall/inner_order_finish";
        map.put("id", id);

        HttpUtil.newIntance().post(this, url, map, new RJsonReqHandler(map) {
            @Override
            public void ReqYes(Object object, String response) {
                JSONObject jsonresponse;
                try {
                    jsonresponse = new JSONObject(response);
                    String message = jsonresponse.getString("message");
                    showToast("确认收货" + message);
                    mTaskQueue.execute(taskRefresh);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    removeProgressDialog();
                }
            }

            public void ReqNo(Object object, SPException e) {
                showToast("请求失败");
                removeProgressDialog();
            }

        });
    }

    /**
     * Starts the goods-return screen for the clicked row's order: the tag must be a
     * ShoppingOrderListItem whose order is set, which in getWork is only the type-2 summary row.
     * Each detail becomes a ShoppingCart entry, passed as a serializable list under shoppingcart
     * with the order id under id.
     */
    public void goodsReturn(View v) {
        List<ShoppingCart> products = new ArrayList<>();
        Order order = ((ShoppingOrderListItem) v.getTag()).order;

        for (int k = 0; k < order.details.size(); k++) {
            Detail detail = order.details.get(k);
            ShoppingCart p = new ShoppingCart();
            p.good = detail.good;
            p.good_id = detail.good_id;
            // Quantity is narrowed to int for the cart model.
            p.num = (int) detail.num;
            p.style_index = detail.style_index;
            products.add(p);
        }
        Intent intent = new Intent(this, ActivityGoodsReturn.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("shoppingcart", (Serializable) products);
        intent.putExtra("id", order.id);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private Dialog alertConfirm;

    @Override
    public void onClick(View v) {
        TextView tv;
        int id = v.getId();

        String text_queding = getString(R.string.text_queding);
        String text_cancel = getString(R.string.text_cancel);
        switch (id) {
            case R.id.btn_return:
                finish();
                break;
            case R.id.m_textview_query:
                tv = (TextView) v;
                // One button serves two roles chosen by its text: "查询物流" opens the logistics query
                // with the tag as delivery id; any other text treats the tag as comma-separated
                // codes shown one per line, and the copy button copies the tag with its commas.
                if (tv.getText().toString().equals("查询物流")) {
                    Intent intent = new Intent(ShoppingOrderListActivity.this, ActivityQuery.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("deliverId", (String) v.getTag());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    DialogShowUtil.showWrongDialog(ShoppingOrderListActivity.this, ((String) v.getTag()).replace(",", "\n"), "点击复制按钮复制CDK", text_cancel, "复制", true, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText((String) v.getTag());
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    });
                }
                break;
            case R.id.m_textview_confirm:

                DialogShowUtil.showWrongDialog(ShoppingOrderListActivity.this, getString(R.string.text_alert_msg_1), getString(R.string.text_alert_msg_2), text_cancel, text_queding, true, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        postConfirmId((String) v.getTag());
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });

                break;
            case R.id.m_textview_cancel:
                DialogShowUtil.showWrongDialog(ShoppingOrderListActivity.this, getString(R.string.order_quite_title), getString(R.string.order_quite_content), text_cancel, text_queding, true, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        postCancelId((String) v.getTag());
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
                break;
            case R.id.m_textview_pay:
                Order orderInfo = (Order) v.getTag();

                Intent intent = new Intent(ShoppingOrderListActivity.this, ActivityOrderPay.class);
                // The result comes back to onActivityResult under REQUEST_CODE_PAYMENT.
                intent.putExtra("orderInfo", orderInfo);
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);

                break;
            case R.id.m_textview_contact:
                // Opens support chat for mGroupId with a preset message that ends in the tag text.
                KFAPIs.startChat(
                        ShoppingOrderListActivity.this,
                        mGroupId,
                        "客服小秘书",
                        getString(R.string.text_alert_msg_3) + (String) v.getTag(),
                        false,
                        5,
                        null,
                        null,
                        true,
                        new KFCallBack() {
                            @Override
                            public void OnChatActivityTopRightButtonClicked() {

                            }

                            @Override
                            public void OnECGoodsTitleDetailClicked(String goodstitle) {

                            }

                            @Override
                            public void OnECGoodsPriceClicked(String goodsprice) {

                            }

                            @Override
                            public void OnECGoodsImageViewClicked(String imageurl) {

                            }
                        }
                );
                // The nickname falls back to username when nick is empty; IxlazaAPP.user must be
                // set by this point.
                KFAPIs.setTagNickname(IxlazaAPP.user.nick.equals("") ? IxlazaAPP.user.username : IxlazaAPP.user.nick, ShoppingOrderListActivity.this);
                break;
            case R.id.m_textview_return_goods:
                goodsReturn(v);
                break;
            case R.id.m_textview_delete:
                DialogShowUtil.showWrongDialog(ShoppingOrderListActivity.this, getString(R.string.order_delete), getString(R.string.order_delete_content), text_cancel, text_queding, true, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        postDeleteId((String) v.getTag());
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The pull-down gesture queues the same full reload as every other refresh.
        mTaskQueue.execute(taskRefresh);
    }
}
