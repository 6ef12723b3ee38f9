/*
 * Shows the user's shopping cart in a pull-to-refresh list and keeps a price total for the ticked
 * rows. Each row can be ticked, counted up or down, deleted, or sent to checkout. Loading runs one
 * TaskItem through the shared TaskQueue: its get step starts the cart request, doTopicHot parses
 * the reply into newList1, and its update step copies that into list1, which the adapter shows.
 * Each successful edit or delete re-runs the same item, so the cart is reloaded from the server
 * rather than patched locally. Tick state lives on the rows and in map, which lets a reload
 * restore it.
 */
package com.selrivio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.adapter.ShoppingCartActivityAdapter;
import com.selrivio.model.ShoppingCart;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own button clicks and the check-all box, and also handles R.id.item_check views in
 * onCheckedChanged, reading the row position from their tag.
 */
public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener, CheckBox.OnCheckedChangeListener,
        SwipeRefreshLayout.OnRefreshListener {
    private TaskQueue mTaskQueue;
    /**
     * The single reload job; it is executed from onResume, from onRefresh and after each
     * successful edit or delete.
     */
    private TaskItem item1Refresh;
    private Button btnEdit;
    private CheckBox checkAll;
    private TextView txtSum, txt_empty;
    /**
     * Rows on screen; the adapter is built on this list, so it is cleared and refilled in place
     * and never replaced.
     */
    private List<ShoppingCart> list1 = new ArrayList<>();
    /**
     * Staging list: recreated by get, filled by doTopicHot and drained by update; it is null until
     * get first runs, and doTopicHot relies on it being set.
     */
    private List<ShoppingCart> newList1 = null;
    /**
     * Reused buffer of the ticked rows, rebuilt before checkout or delete.
     */
    private List<ShoppingCart> listToBuy = new ArrayList<>();
    /**
     * Remembers ticks across reloads; the key is good_id followed by the list index, e.g. good
     * "g7" at index 2 gives "g72".
     */
    private Map<String, Boolean> map = new HashMap<>();
    private ListView mLvShoppingCart;
    private ShoppingCartActivityAdapter plAdapter1 = null;
    private Handler handler = new Handler();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Total of the ticked rows as set by the check handlers, each row adding style_price times
     * num.
     */
    private float sum;
    /**
     * Always two decimals, e.g. 28 shows as "28.00" and 0 as "0.00".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHiddenActionBar(true);
        setContentView(R.layout.activity_shopping_cart);
        SystemStatus.setStatus(this, findViewById(R.id.status));
        mLvShoppingCart = (ListView) findViewById(R.id.mListView);
        txtSum = (TextView) findViewById(R.id.sum);
        // sum is still 0 here, so the label starts at the currency mark plus "0.00".
        txtSum.setText(getString(R.string.mark_money) + df.format(sum));
        plAdapter1 = new ShoppingCartActivityAdapter(this, list1);
        mLvShoppingCart.setAdapter(plAdapter1);
        mTaskQueue = TaskQueue.getInstance();

        checkAll = (CheckBox) findViewById(R.id.item_check_all);
        checkAll.setOnCheckedChangeListener(this);
        btnEdit = (Button) findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_shoppingcart);
        swipeRefreshLayout.setOnRefreshListener(this);
        //设置刷新进度条的颜色变化
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        findViewById(R.id.btn_delete).setOnClickListener(this);

        findViewById(R.id.btn_return).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_return).setOnClickListener(this);
        findViewById(R.id.btn_accounts).setOnClickListener(this);
        txt_empty = (TextView) findViewById(R.id.txt_shopingcart_empty);

        item1Refresh = new TaskItem();
        item1Refresh.listener = new TaskListener() {

            @Override
            public void update() {
                // list1 is replaced wholesale; an empty cart array leaves newList1 empty, so list1
                // ends up empty too.
                list1.clear();
                if (newList1 != null && newList1.size() > 0) {
                    list1.addAll(newList1);
                    newList1.clear();
                }
                plAdapter1.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void get() {
                try {
                    // A fresh staging list must exist before the reply arrives, since doTopicHot
                    // clears and fills it.
                    newList1 = new ArrayList<>();
                    // The handler field was built on the UI thread with the activity, so the
                    // request is started from the main looper whichever thread TaskQueue calls get
                    // on.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getTopicHot(0, item1Refresh, true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Queued on the view so the spinner is turned on once the layout is attached.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        // The first load goes through onRefresh after 800 ms; onResume, which follows onCreate,
        // also executes item1Refresh, so both paths queue it on a first start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        }, 800);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, so changes made on other screens show up.
        mTaskQueue.execute(item1Refresh);
    }

    /**
     * Fetches the cart with an empty parameter map; on success the reply goes to doTopicHot, and
     * on either outcome the progress dialog and spinner are dismissed.
     */
    public void getTopicHot(final int page, final TaskItem item, final boolean isRefresh) {

        String url = IxlazaCst.HOST + "/mall/shoppingcart_info";

        HttpUtil.newIntance().get(this, url, new RJsonReqHandler(new HashMap<String, String>()) {
            @Override
            public void ReqYes(Object param, String result) {
                doTopicHot(result, item, isRefresh);
                removeProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void ReqNo(Object param, SPException ex) {
                showToast("请求失败");
                removeProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Parses a reply holding a "shoppingcart" array into newList1, then publishes it through the
     * item's update. An empty reply returns before update. A parse error only shows a toast and
     * re-notifies the adapter, so list1 keeps its old rows.
     */
    public void doTopicHot(String result, TaskItem item, boolean isRefresh) {
        try {
            // Cleared first so rows left from an earlier reply are not shown twice.
            newList1.clear();
            if (result.equals(""))
                return;
            Gson gson = new Gson();
            Type type1 = new TypeToken<ShoppingCart>() {
            }.getType();
            JSONObject result_shoppingcart = new JSONObject(result);
            JSONArray array = result_shoppingcart.getJSONArray("shoppingcart");
            if (isRefresh)
                list1.clear();
            //处理购物车的删除按钮
            if (array.length() == 0) {
                // An empty cart hides the checkout bar, the edit button and the delete bar and
                // shows the empty-cart text instead.
                txt_empty.setVisibility(View.VISIBLE);
                findViewById(R.id.rela_account).setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);
                findViewById(R.id.rela_delete).setVisibility(View.GONE);
            } else {
                findViewById(R.id.rela_account).setVisibility(View.VISIBLE);
                txt_empty.setVisibility(View.GONE);
                btnEdit.setVisibility(View.VISIBLE);
                // The button text is the mode flag: "编辑" means normal mode with the total shown,
                // anything else means edit mode with the delete bar shown, so a reload keeps the
                // current mode.
                if (btnEdit.getText().equals("编辑")) {
                    findViewById(R.id.total).setVisibility(View.VISIBLE);
                    findViewById(R.id.rela_delete).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.total).setVisibility(View.GONE);
                    findViewById(R.id.rela_delete).setVisibility(View.VISIBLE);
                }
            }

            // This local total shadows the field sum, which is left as it was.
            float sum = 0;
            for (int i = 0; i < array.length(); i++) {
                ShoppingCart o = gson.fromJson(array.getString(i), type1);
                // Same key scheme as onCheckedChanged; a row never toggled keeps the isChecked
                // value parsed from the JSON.
                if (map != null && map.get(o.good_id + i) != null) {
                    o.isChecked = map.get(o.good_id + i);
                }
                if (o.isChecked) {
                    // E.g. style_price 12.5 with num 2 adds 25.
                    sum += o.style_price * o.num;
                }
                newList1.add(o);
            }
            txtSum.setText(getString(R.string.mark_money) + df.format(sum));
            // Runs after the total label is set, copying newList1 into list1 and refreshing the
            // list.
            item.listener.update();
        } catch (Exception e) {
            e.printStackTrace();
            plAdapter1.notifyDataSetChanged();
            showToast("请求失败");
        }
    }

    //编辑购物车商品数量
    public void editCart(ShoppingCart cart) {
        // Posts good_id, the row's current num and style_index as form fields; success reloads the
        // whole cart and failure only shows a toast.
        Map<String, String> params = new HashMap<>();
        String url = IxlazaCst.HOST + "/mall/shoppingcart_edit";
        params.put("good_id", cart.good_id);
        // num is read right here while the parameters are built, so the caller may restore
        // cart.num as soon as this method returns.
        params.put("num", String.valueOf(cart.num));
        params.put("style_index", String.valueOf(cart.style_index));
        showProgressDialog();
        HttpUtil.newIntance().post(this, url, params, new RJsonReqHandler(params) {
            @Override
            public void ReqYes(Object params, String o) {
                mTaskQueue.execute(item1Refresh);
                removeProgressDialog();
            }

            @Override
            public void ReqNo(Object params, SPException e) {
                removeProgressDialog();
                showToast("请求失败");
                removeProgressDialog();
            }
        });
    }

    //删除购物车商品
    public void deleteCart(List<ShoppingCart> list) {
        // Builds the request from list1's ticked rows; e.g. ticked rows "a" with style 0 and "b"
        // with style 1 give ["a,0","b,1"].
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        String url = IxlazaCst.HOST + "/mall/shoppingcart_delete";
        String good_id_indexes = "[";
        for (int i = 0; i < list1.size(); i++) {
            if (list1.get(i).isChecked) {
                good_id_indexes += "\"" + list1.get(i).good_id + "," + list1.get(i).style_index + "\",";
            }
        }
        // The substring drops the trailing comma; with no ticked rows only "]" would be left, so
        // callers check for a ticked row first.
        params.put("good_id_indexes", good_id_indexes.substring(0, good_id_indexes.length() - 1) + "]");
        HttpUtil.newIntance().post(this, url, params, new RJsonReqHandler(params) {
            @Override
            public void ReqYes(Object params, String o) {
                mTaskQueue.execute(item1Refresh);
                removeProgressDialog();
            }

            @Override
            public void ReqNo(Object params, SPException e) {
                showToast("请求失败");
                removeProgressDialog();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                finish();
                break;

            case R.id.btn_add:
                // The stock limit is taken from the row's chosen entry in good.styles.
                ShoppingCart cart1 = (ShoppingCart) v.getTag();
                // Stock comes from getStyle, or from the first style when that is null; e.g. stock
                // 3 with num 2 passes and sends 3, while stock 3 with num 3 shows the out-of-stock
                // toast.
                if (((float) (cart1.getStyle() != null ? cart1.getStyle() : cart1.good.styles.get(0)).num) > cart1.num) {
                    // The local count is kept until the refresh after a saved edit brings it in.
                    cart1.num++;
                    // editCart reads num while building its parameters, so the decrement below
                    // does not change what is sent.
                    editCart(cart1);
                    cart1.num--;
                } else
                    showToast("库存不足");
                break;

            case R.id.btn_remove:
                ShoppingCart cart = (ShoppingCart) v.getTag();
                // A count never goes below 1 here; at 1 the tap sends nothing.
                if (cart.num > 1) {
                    cart.num--;
                    editCart(cart);
                    cart.num++;
                }
                break;

            case R.id.btn_edit:
                // Toggles between normal mode, showing the total, and edit mode, showing the
                // delete bar.
                if (btnEdit.getText().equals("编辑")) {
                    btnEdit.setText("完成");
                    findViewById(R.id.total).setVisibility(View.GONE);
                    findViewById(R.id.rela_delete).setVisibility(View.VISIBLE);
                } else {
                    btnEdit.setText("编辑");
                    findViewById(R.id.total).setVisibility(View.VISIBLE);
                    findViewById(R.id.rela_delete).setVisibility(View.GONE);
                }
                break;

            case R.id.btn_accounts:
                // Collects the ticked rows in list order; an empty selection only shows a toast.
                listToBuy.clear();
                for (int i = 0; i < list1.size(); i++) {
                    if (list1.get(i).isChecked) {
                        listToBuy.add(list1.get(i));
                    }
                }
                if (!listToBuy.isEmpty()) {
                    Intent intent = new Intent(this, ActivityOrderConfirm.class);
                    Bundle mBundle = new Bundle();
                    // The ticked rows go to the order screen as one Serializable extra, along with
                    // isFromCart set to true.
                    mBundle.putSerializable("shoppingcart", (Serializable) listToBuy);
                    mBundle.putBoolean("isFromCart", true);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                } else {
                    showToast("请选择商品后结算");
                }
                break;

            case R.id.btn_delete:
                listToBuy.clear();
                for (int i = 0; i < list1.size(); i++) {
                    if (list1.get(i).isChecked) {
                        listToBuy.add(list1.get(i));
                    }
                }
                // Only calls deleteCart with at least one ticked row, so its request string always
                // holds an entry.
                if (!listToBuy.isEmpty()) {
                    deleteCart(list1);
                } else {
                    showToast("还未选择商品，请选择商品后删除");
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Starts true and is cleared by any unticked row in the recount below.
        boolean isCheckAll = true;
        switch (buttonView.getId()) {
            case R.id.item_check_all:
                // Ticks every row, records each in map and adds up the total; e.g. rows of 12.5 ×
                // 2 and 3.0 × 1 give 28.00.
                if (isChecked) {
                    sum = 0;
                    for (int i = 0; i < list1.size(); i++) {
                        list1.get(i).isChecked = true;
                        map.put(list1.get(i).good_id + i, true); //用map记录已经选择的购物车的ID，当数据刷新的时候重新加载数据
                        sum += list1.get(i).style_price * list1.get(i).num;
                    }
                    plAdapter1.notifyDataSetChanged();
                    txtSum.setText(getString(R.string.mark_money) + df.format(sum));
                } else {
                    // Unticking all also records false for each row, so a reload does not bring
                    // the ticks back, and the total drops to 0.
                    sum = 0;
                    for (int i = 0; i < list1.size(); i++) {
                        list1.get(i).isChecked = false;
                        map.put(list1.get(i).good_id + i, false); //用map记录已经选择的购物车的ID，当数据刷新的时候重新加载数据
                    }
                    plAdapter1.notifyDataSetChanged();
                    txtSum.setText(getString(R.string.mark_money) + df.format(sum));
                }
                break;

            case R.id.item_check:
                // The tag must be the row position as a String; parseInt throws on anything else.
                int position = Integer.parseInt((String) buttonView.getTag());
                if (isChecked) {
                    list1.get(position).isChecked = true;
                    map.put(list1.get(position).good_id + position, true); //用map记录已经选择的购物车的ID，当数据刷新的时候重新加载数据
                    plAdapter1.notifyDataSetChanged();
                } else {
                    list1.get(position).isChecked = false;
                    map.put(list1.get(position).good_id + position, false); //用map记录已经选择的购物车的ID，当数据刷新的时候重新加载数据
                    plAdapter1.notifyDataSetChanged();
                }

                // The total is recounted from all rows, not adjusted by the one that changed, so
                // it always matches the list.
                sum = 0;
                for (int i = 0; i < list1.size(); i++) {
                    if (list1.get(i).isChecked) {
                        sum += list1.get(i).style_price * list1.get(i).num;
                    } else {
                        isCheckAll = false;
                    }
                }
                // The listener is detached while syncing the box; otherwise setChecked would call
                // back into the check-all branch and overwrite every row's tick.
                checkAll.setOnCheckedChangeListener(null);
                checkAll.setChecked(isCheckAll);
                checkAll.setOnCheckedChangeListener(this);
                txtSum.setText(getString(R.string.mark_money) + df.format(sum));
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh re-runs the same reload job as onResume.
        mTaskQueue.execute(item1Refresh);
    }
}
