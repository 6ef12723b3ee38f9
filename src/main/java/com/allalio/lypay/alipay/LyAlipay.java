/*
 * Starts a payment on a worker thread and reports the outcome on the main thread to an
 * ActivityOrderPay.LyPayResult. Each callback carries the same order type, so the receiver can
 * tell it came from this class.
 */
package com.allalio.lypay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.selrivio.activity.ActivityOrderPay;
import com.selrivio.util.AliPayResult;

import java.util.Map;

/**
 * 用支付宝 SDK 支付服务器给的订单串（pay_info）。PayTask.payV2 会一直等到支付结束，
 * 所以在后台线程里调用，结果再转到主线程交给 LyPayResult：
 * "9000" 支付成功，"6001" 用户取消（"支付取消"），其它都算支付失败。
 */
public class LyAlipay {

    /**
     * Passed to every lyPayYes and lyPayNo call made by this class.
     */
    private static final int ORDER_TYPE = 0;

    private final Activity mActivity;
    private final ActivityOrderPay.LyPayResult mPayResult;
    /**
     * Bound to the main looper, so onResult and the payment callbacks run on the UI thread even
     * though payV2 returns on the worker thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LyAlipay(Activity activity, ActivityOrderPay.LyPayResult payResult) {
        this.mActivity = activity;
        this.mPayResult = payResult;
    }

    /**
     * Each call starts its own thread. The result map is captured as final so that the runnable
     * posted back can read it.
     */
    public void pay(final String payInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(mActivity);
                final Map<String, String> result = payTask.payV2(payInfo, true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(new AliPayResult(result));
                    }
                });
            }
        }).start();
    }

    private void onResult(AliPayResult result) {
        String status = result.getResultStatus();
        if (TextUtils.equals(status, "9000")) {
            mPayResult.lyPayYes(ORDER_TYPE);
        } else if (TextUtils.equals(status, "6001")) {
            mPayResult.lyPayNo(ORDER_TYPE, "支付取消");
        } else {
            // Any status other than "9000" or "6001" reports the SDK memo when it has text; a
            // blank or null memo falls back to the generic failure text.
            String memo = result.getMemo();
            mPayResult.lyPayNo(ORDER_TYPE, TextUtils.isEmpty(memo) ? "支付失败" : memo);
        }
    }
}
