/*
 * Lists coupons that can be bought with points, under a header showing the user's point balance.
 * onCreate builds the list and header, then initData shows the refresh spinner and calls onRefresh
 * after 800 ms; onRefresh, also fired by a swipe, fetches the list. Tapping a row checks the
 * balance, asks for confirmation, and posts the exchange. On success the cost is subtracted from
 * the in-memory balance in IxlazaAPP.user and the header is redrawn.
 */
package com.selrivio.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.ActivityCouponActivity;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.po.ExchangeVouchersBean;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.adapter.CouponExchangeAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActivityCouponExchange extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ListView plView1 = null;
    private CouponExchangeAdapter plAdapter1 = null;
    private List<ExchangeVouchersBean> listData;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the most recent confirmation dialog; hideDialog cancels whichever one it points to.
     */
    private Dialog alertConfirm;
    private TextView txt_tickets;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHiddenActionBar(true);
        setContentView(R.layout.activity_coupon_exchange);
        SystemStatus.setStatus(this, findViewById(R.id.status));
        initView();
        initData();
    }




    private void initData() {

        // Posted to the view's queue so the spinner is turned on after the layout is attached.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // Waits 800 ms with the spinner visible, then loads data through onRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        }, 800);
    }



    public void initView() {
        listData = new ArrayList<ExchangeVouchersBean>();
        plView1 = (ListView) findViewById(R.id.mListView);
        plAdapter1 = new CouponExchangeAdapter(this, listData);
        plView1.setAdapter(plAdapter1);
        findViewById(R.id.btn_return).setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);


        View head = LayoutInflater.from(ActivityCouponExchange.this).inflate(R.layout.couponexchange_head,null);
        txt_tickets = (TextView)head.findViewById(R.id.txt_tickets);
        head.findViewById(R.id.layout_mytickets).setOnClickListener(this);
        plView1.addHeaderView(head);

        // Shows the balance as it is when the screen is created; it changes locally only after a
        // successful exchange.
        txt_tickets.setText("当前积分   "+getTickets(IxlazaAPP.user.boat_tickets));
    }
    /**
     * Values above 9999 are shown in ten-thousands with one decimal and a unit string: 12345
     * becomes "1.2" plus the unit, 10000 becomes "1.0", and 9999 stays "9999".
     */
    public String getTickets(int tickets){
        if(tickets>9999){
            return new DecimalFormat("#.0").format(tickets/10000.0)+getString(R.string.home_tickets_unit);
        }else{
            return String.valueOf(tickets);
        }
    }

    private void getData() {
        String url=IxlazaCst.HOST+"/mall/coupon_cash";
        Map<String,Object> requestBean = new HashMap<String,Object>();
        HttpUtil.newIntance().get(ActivityCouponExchange.this,url,  new RJsonReqHandler(requestBean) {
            @Override
            public void ReqYes(Object reqObj, String json) {
                try {
                    JSONObject object=new JSONObject(json);
                    // Response code 0 means success; the JSON key names come from string
                    // resources.
                    if(object.getInt(getString(R.string.task_response_code))==0){
                        // Replaces the field with a new list and passes it to the adapter, which
                        // must then use the new list.
                        ActivityCouponExchange.this.listData= ((List<ExchangeVouchersBean>) Json.StringToList(object.getString("cash"),ExchangeVouchersBean.class));
                        plAdapter1.notifyDataSetChanged(listData);
                    }else{
                        ToastUtils.showToast(object.getString(getString(R.string.task_response_message)), ActivityCouponExchange.this, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally{
                    // The finally block stops the spinner after success, an error code, or a parse
                    // exception alike.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
            @Override
            public void ReqNo(Object reqObj, SPException ex) {
                ToastUtils.showToast(ex.getMessage(), ActivityCouponExchange.this, true);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void getExchangeCoupon(String cash, final String coupon, int date) {
        // The progress dialog is removed in both callbacks; in ReqYes it is removed before
        // parsing, so a malformed response cannot leave it showing.
        showProgressDialog();
        Map<String,Object> requestbean=new HashMap<String,Object>();
        requestbean.put("cash",cash);
        requestbean.put("coupon", coupon);
        requestbean.put("date", date);
        String url=IxlazaCst.HOST+"/coin/exchange_coupon";
        HttpUtil.newIntance().post(ActivityCouponExchange.this,url,requestbean, new RJsonReqHandler(requestbean) {
            @Override
            public void ReqYes(Object reqObj, String json) {
                try {
                    removeProgressDialog();
                    JSONObject object=new JSONObject(json);
                    if(object.getInt(getString(R.string.task_response_code))==0){
                        showToast(R.string.mall_coupon_text_5);
                        // The balance is adjusted locally rather than reloaded: a balance of 1200
                        // minus a coupon costing 500 leaves 700. A non-numeric coupon string
                        // throws and is caught below.
                        IxlazaAPP.user.boat_tickets-=Integer.valueOf(coupon);
                        txt_tickets.setText("当前积分  "+getTickets(IxlazaAPP.user.boat_tickets));
                    }else{
                        ToastUtils.showToast(object.getString(getString(R.string.task_response_message)), ActivityCouponExchange.this, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void ReqNo(Object reqObj, SPException ex) {
                removeProgressDialog();
                ToastUtils.showToast(ex.getMessage(), ActivityCouponExchange.this, true);
            }
        });
    }

    public void hideDialog(){
        if(alertConfirm !=null){
            alertConfirm.cancel();
        }
    }
    /**
     * Each call builds a new dialog and replaces the alertConfirm reference.
     */
    public void showConfirmDialog(final ExchangeVouchersBean evb){

        View layout=LayoutInflater.from(this).inflate(R.layout.alert_ticket, null);
        alertConfirm =new Dialog(this, R.style.dialog_normal);
        TextView txt=(TextView)layout.findViewById(R.id.text1);
        txt.setText(getString(R.string.mall_coupon_text_7)+evb.getData().getCoupon()+getString(R.string.mall_coupon_text_8));
        alertConfirm.setContentView(layout);
        alertConfirm.getWindow().setBackgroundDrawableResource(R.color.transparent);
        layout.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
                // The dialog closes before the request starts; cash and coupon are sent as strings
                // and date as an int.
                getExchangeCoupon(String.valueOf(evb.getData().getCash()),String.valueOf(evb.getData().getCoupon()),evb.getData().getDate());
            }
        });
        layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
            }
        });
        alertConfirm.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_return:
                finish();
                break;
            // The clicked row's tag must hold its ExchangeVouchersBean, because the cast and cost
            // lookup depend on it.
            case R.id.lv_parent:
                final ExchangeVouchersBean evb=(ExchangeVouchersBean) view.getTag();
                // The local balance is checked against the points it costs before confirming. The
                // server's response code still decides the exchange.
                if(IxlazaAPP.user.boat_tickets<evb.getData().getCoupon()){
                    showToast("你的积分不够啦");
                    return;
                }
                showConfirmDialog(evb);
                break;
            case R.id.layout_mytickets:
                // The header's balance area opens ActivityCouponActivity.
                goToPage(ActivityCouponExchange.this,ActivityCouponActivity.class);
                break;
        }
    }

    @Override
    public void onRefresh() {
        getData();
    }
}
