/*
 * Starts a payment for an order given as JSON. pay parses it into an Order and, by type, either
 * toasts for "wechat" or, for "alipay", fills a Bundle and hands it to LyPayUtil. The Bundle holds
 * the amount, order id, user, notify URL, product name, consignee, and the app's access token and
 * user id. A success reported by LyPayUtil is passed on to the IPayCallBack given at construction.
 */
package com.selrivio.util;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.allalio.lypay.LyPayUtil;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.util.Json;
import com.selrivio.model.Detail;
import com.selrivio.model.Order;
import com.selrivio.util.http.HttpUtil;

import java.text.DecimalFormat;
import java.util.List;

public class LusirPay {

    public static final String TAG = "LusirPay";
    public static final int PAY_SUCCESS = 9000;
    public static final int ALIPAY_RESULT = 2001;
    private Activity mContext;
    private IPayCallBack mCallBack;
    private String sign = "";
    private HttpUtil mAbHttpUtil;

    private interface ICallBack {
        public void onCallBack(String data);
    }

    /**
     * pay reports success through onPaySuccess with an empty string.
     */
    public interface IPayCallBack {
        public void onPaySuccess(String data);
        public void onPayFailed(String data);
    }


    public LusirPay (Activity activity, IPayCallBack callBack) {
        this.mContext = activity;
        this.mCallBack = callBack;
        mAbHttpUtil = HttpUtil.getInstance(mContext);
    }

    /**
     * DecimalFormat(".00") keeps two decimals and no forced integer digit. For example, a
     * pay_amount of 12.5 gives "12.50" and 0.5 gives ".50"; a null order gives an empty string.
     */
    private String getTotalMoney(Order order) {
        if (order == null) {
            return "";
        }

        DecimalFormat df = new DecimalFormat(".00");
        return df.format(order.settlement_detail.pay_amount);
    }

    /**
     * Names are joined with no separator, and the suffix is added only when there are two or more
     * details. For example, "A" and "B" give "AB" plus the suffix, one item "A" gives "A", and
     * null details give an empty string.
     */
    private String getAllProductName(List<Detail> details) {
        String name = "";

        if (details != null) {
            for (Detail d : details) {
                name += d.good.name;
            }
            if (details.size() > 1) {
                name += "等商品";
            }
        }

        Log.e(TAG,"name" + name);

        return name;
    }

    private static final int REQUEST_CODE_PAYMENT = 1;

    public void pay(final String orderJson, String type) {
        // A null JSON, null type, or unparsable order returns silently, with no callback.
        if (orderJson == null || type == null) {
            return;
        }

        final Order order = Json.StringToObj(orderJson, Order.class);

        if (order == null) {
            return;
        }

        // Type matching is exact and case-sensitive; an unrecognized type does nothing.
        if (type.equals("wechat")) {
            Toast.makeText(mContext, "尚未接入",Toast.LENGTH_SHORT).show();
        } else if (type.equals("alipay")) {
            final Bundle bundle = new Bundle();
            bundle.putString("amount", getTotalMoney(order));
            bundle.putString("app_order_id", order.extern_order_id);
            bundle.putString("app_uid", order.user_id);
            bundle.putString("notify_uri", IxlazaCst.NOTIFY_URL);
            bundle.putString("product_name", getAllProductName(order.details));
            bundle.putString("product_id", order.extern_order_id);
            bundle.putString("app_username", order.address.consignee);
            bundle.putString("access_token", IxlazaAPP.ACCESS_TOKEN);
            bundle.putString("uid",IxlazaAPP.USER_ID);

            // LyPayUtil receives everything it needs through the bundle. The listener turns its
            // success into mCallBack.onPaySuccess, so mCallBack must be non-null by then.
            LyPayUtil lpu = new LyPayUtil(mContext,bundle,0,new LyPayUtil.OnPaySuccessListener() {
                @Override
                public void OnPaySuccess() {
                    mCallBack.onPaySuccess("");
                }
            });
        }
    }

}
