/*
 * Creates a payment order on the server as soon as it is constructed and, when the server returns
 * an order number, starts the matching payment flow. The constructor reads the amount and order
 * fields from the Bundle, builds a LyPayOrder, and calls createOrderNumber. That method shows a
 * progress dialog and posts the order as JSON through HttpUtil. The reply picks the path: errno
 * 200 with an out_trade_no hands pay_info to doStartPay, 423 reports an order that is already
 * paid, and any other errno shows the server's errinfo. Alipay results come back through
 * lyPayResult, which shows a toast and notifies OnPaySuccessListener on success.
 */
package com.allalio.lypay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.allalio.http.HttpUtil;
import com.allalio.http.NetException;
import com.allalio.http.SdkJsonReqHandler;
import com.allalio.lypay.alipay.LyAlipay;
import com.allalio.lypay.modle.OrderNumber;
import com.allalio.lypay.modle.PayModeInfo;
import com.allalio.lypay.modle.RespModel;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.SDKMark;
import com.selrivio.activity.ActivityOrderPay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LyPayUtil {

    /**
     * Created lazily by showGetOrderDialog and set back to null when dismissed, so each wait gets
     * a fresh dialog.
     */
    private ProgressDialog orderDialog;
    private String wxAppid = "";
    private double ly_amount = 0;
    private String product_name = "";                            // 商品名称
    private String uid ="";
    private double total_amount = 0;
    private String app_order_id="";
    private String app_uid="";
    private String product_id="";
    private String app_username="";
    private String access_token="";
    private String notify_uri="";
    private String pack_key="";

    private String Tag = "LyPayUtil";

    /**
     * Holds only the Alipay entry, which initPayMode adds.
     */
    private ArrayList<PayModeInfo> payModeInfo;
    private LyPayOrder lyPayOrder;
    private LyAlipay alipay;

    private final Activity mActivity;
    private final Bundle mBundle;
    private int payModeIndex = -1;
    private boolean isLand = true; //是否是横屏
    private static final int CFT_REQ = 20;
    private OnPaySuccessListener mPaySuccessListener;

    /**
     * The network request starts inside the constructor, so the Activity must be able to show
     * dialogs and toasts by this point. orderType selects both the server channel and the payment
     * flow started after the reply.
     */
    public LyPayUtil(Activity activity, Bundle bundle, int orderType, OnPaySuccessListener mPaySuccessListener)  {
        this.mActivity    = activity;
        this.mBundle      = bundle;
        this.mPaySuccessListener = mPaySuccessListener;

        InitData(bundle);
        // Replaces the access_token read from the Bundle with the app-wide token, and the app-wide
        // token is what goes into the order.
        access_token = IxlazaAPP.ACCESS_TOKEN;

        // lyPayOrder is always null at this point, so the order is built on every construction.
        // total_amount*100 is passed as text: for example, 12.5 becomes "1250.0".
        if( lyPayOrder == null ){
            lyPayOrder = new LyPayOrder(
                    pack_key, ""+total_amount*100, app_order_id,
                    app_uid, notify_uri, product_name,
                    product_id, app_username, access_token
            );
        }
        // The amount is passed as decimal text, for example "12.5", and createOrderNumber
        // multiplies it by 100.
        createOrderNumber(orderType,lyPayOrder,"",""+total_amount,null);

    }

    private void InitData(Bundle bundle) {
        getIntentData(bundle);
        initPayMode();
    }

    private void initPayMode() {
        payModeInfo = new ArrayList<PayModeInfo>();
        //-------- 支付宝 ------------
        PayModeInfo alipayModeInfoModel = new PayModeInfo(
                0                                                                       //支付方式标识 支付宝 , 微信
                , "支付宝"                                                                            //支付方式描述
                , null                             //支付方式所对应的图标
                ,isLand
        );
        payModeInfo.add(alipayModeInfoModel);

    }

    /**
     * "amount" must be present and numeric, because Double.parseDouble throws on null or malformed
     * text, and that aborts the constructor.
     */
    private void getIntentData(Bundle bundle) {
        total_amount = Double.parseDouble(bundle.getString("amount"));
        ly_amount = Double.parseDouble("0.0");
        // pack_key is read from the app's own APK through getMark, not from the Bundle.
        pack_key = getMark(mActivity);
        uid = bundle.getString("uid");
        app_order_id = bundle.getString("app_order_id");
        app_uid = bundle.getString("app_uid");
        notify_uri = bundle.getString("notify_uri");
        product_name = bundle.getString("product_name");
        product_id = bundle.getString("product_id");
        app_username = bundle.getString("app_username");
        access_token = bundle.getString("access_token");
    }


    private void createOrderNumber(final int orderType, LyPayOrder lyPayOrder,String payway,String amount,String phone_number) {
        showGetOrderDialog("订单获取中，请稍候....");
        String url = IxlazaCst.SERVICE + "/V201601/Order/game?";
        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("pack_key", lyPayOrder.getPack_key());
        // Multiplies by 100 and truncates toward zero: "12.5" gives 1250.0, which is sent as
        // "1250".
        map.put("amount", ""+Long.valueOf((long) (Double.parseDouble(amount)*100)));
        String out_trade_no = lyPayOrder.getApp_order_id();
        map.put("app_order_id", lyPayOrder.getApp_order_id());
        map.put("app_uid", lyPayOrder.getApp_uid());
        map.put("notify_uri", lyPayOrder.getNotify_uri());
        map.put("product_name", lyPayOrder.getProduct_name());
        map.put("product_id", lyPayOrder.getProduct_id());
        map.put("app_username", lyPayOrder.getApp_username());
        map.put("access_token",lyPayOrder.getAccess_token());
        // orderType values 0 to 4 map to the channel names below; any other value sends no channel
        // key.
        if (orderType == 0 ) {
            map.put("channel","alipayquick");
        } else if (orderType == 1) {
            map.put("channel","weixin");
        } else if (orderType == 2) {
            map.put("channel","upmp");
        } else if (orderType == 3) {
            map.put("channel","ten");
        } else if (orderType == 4) {
            map.put("channel","ilypay");
        }
        // When a fresh read of the APK mark is non-empty, it overrides the pack_key copied from
        // lyPayOrder.
        if(!TextUtils.isEmpty(getMark(mActivity))){
            map.put("pack_key", getMark(mActivity));
        }

        // HttpUtils delivers these callbacks on the UI thread, so the dialog and the toasts are
        // used directly.
        HttpUtil.newHttpsIntance(mActivity).httpsPostJSON(mActivity, url, map, new SdkJsonReqHandler(map) {
            @Override
            public void ReqYes(Object reqObj, String content) {
                System.out.println("请求订单返回："+content);
                try {
                    // The dialog is dismissed before parsing so that it does not stay up if
                    // parsing throws; the later dismiss calls then find it null and do nothing.
                    dissmissOrderDilaog();
                    RespModel respModel = Json.StringToObj(content, RespModel.class);
                    if( respModel.getErrno() == 200){
                        // data is parsed twice: once as a JSONObject for its pay_info field, and
                        // once as an OrderNumber for out_trade_no.
                        JSONObject jsonObject = new JSONObject(respModel.getData());
                        OrderNumber orderNumber = Json.StringToObj(respModel.getData(), OrderNumber.class);
                        String out_trade_no1 = orderNumber.getOut_trade_no();
                        // A missing or empty out_trade_no is handled as a failed order even though
                        // errno was 200.
                        if(orderNumber != null && orderNumber.getOut_trade_no() != null
                                && !orderNumber.getOut_trade_no().isEmpty()){
                            doStartPay(
                                    jsonObject.getString("pay_info"),
                                    orderType,
                                    orderNumber.getOut_trade_no(),
                                    payway,
                                    amount
                            );
                        }else{
                            onMakeOrderFailed();
                        }
                    } else if( respModel.getErrno() == 423){
                        Toast.makeText(mActivity,"订单已支付",Toast.LENGTH_SHORT).show();
                        dissmissOrderDilaog();
                    }
                    else {
                        Toast.makeText(mActivity,""+respModel.getErrinfo(),Toast.LENGTH_SHORT).show();
                        dissmissOrderDilaog();
                    }

                } catch (Exception e) {
                    // Any parse error, including a missing pay_info field, ends in the generic
                    // order-failure toast.
                    e.printStackTrace();
                    onMakeOrderFailed();
                }

            }

            @Override
            public void ReqNo(Object reqObject, NetException e1) {
                Log.e("SdkJsonReqHandler", e1.toString());
                dissmissOrderDilaog();
                onMakeOrderFailed();
            }
        });

    }


    /**
     * Does nothing when no dialog is showing. An exception thrown by dismiss is only printed.
     */
    private void dissmissOrderDilaog(){
        try {
            if(orderDialog != null && orderDialog.isShowing()){
                orderDialog.dismiss();
                orderDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the current dialog when one exists and only updates its message; the user cannot
     * cancel it.
     */
    private void showGetOrderDialog(String message) {
        if(orderDialog == null){
            orderDialog = new ProgressDialog(mActivity);
            orderDialog.setCancelable(false);
            orderDialog.setCanceledOnTouchOutside(false);
        }
        orderDialog.setMessage(message);
        orderDialog.show();
    }

    public void onMakeOrderFailed(){
        Toast.makeText(mActivity,"生成订单失败",Toast.LENGTH_SHORT).show();
        dissmissOrderDilaog();
    }


    /**
     * Only payModeId 0 (Alipay) and 1 (wxPay) lead anywhere; for any other value the method
     * returns with the order dialog already closed.
     */
    private void doStartPay(String payInfo, int payModeId, String orderNumber, String payway, final String amount) {

        switch (payModeId){
            case 0:
                aliyPay(payInfo);
                break;
            case 1:
                wxPay(payInfo);
                break;
            default:
                break;
        }
    }

    /**
     * One LyAlipay is created on first use, reused afterwards, and reports its outcome to
     * lyPayResult.
     */
    private void aliyPay(String payInfo) {
        if(alipay == null ){
            alipay = new LyAlipay(mActivity, lyPayResult);
        }
        alipay.pay(payInfo);
    }

    /**
     * Returns the text that SDKMark.ZipContraFile reads from a fixed entry of this app's own APK.
     * It returns an empty string when context is null or when any step throws, including a
     * package-name lookup that fails.
     */
    private String getMark(Context context) {
        String channel_code = "";
        try {
            if(context == null){
                return channel_code;
            }
            String file_maker = getApkPath(context,context.getPackageName());
            channel_code = SDKMark.ZipContraFile(
                    file_maker,
                    "META-INF/9d0b011a75f9"
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel_code;

    }
    /**
     * sourceDir is the path of the installed APK file; a package that cannot be found throws
     * NameNotFoundException to the caller.
     */
    private String getApkPath(Context context, String pkgName)
            throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
        return appInfo != null ? appInfo.sourceDir : null;
    }

    private void wxPay(String payInfo) {

    }
    // 获取支付单号，成功，并且支付完成之后的回调函数
    private ActivityOrderPay.LyPayResult lyPayResult = new ActivityOrderPay.LyPayResult() {
        // Shows a success toast and calls the listener when one was supplied; orderType is not
        // consulted.
        @Override
        public void lyPayYes(int orderType) {
            Toast.makeText(mActivity,"购买成功",Toast.LENGTH_SHORT).show();
            if( mPaySuccessListener != null ){
                mPaySuccessListener.OnPaySuccess();
            }

        }

        // Only the exact error text for a cancelled payment gets the cancel toast. Any other text
        // gets the generic failure toast, and the listener is not called in either case.
        @Override
        public void lyPayNo(int orderType, String Error) {
            if (Error.equals("支付取消")) {
                Toast.makeText(mActivity,"支付取消",Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity,"支付失败",Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * A null listener is allowed, because lyPayYes checks for it before calling.
     */
    public interface OnPaySuccessListener {
        void OnPaySuccess();
    }
}
