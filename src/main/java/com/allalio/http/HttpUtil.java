/*
 * Adapts the IHttpCallback results of HttpUtils to SdkJsonReqHandler callbacks for form posts and
 * JSON posts, from a lazily created singleton. A transport failure becomes ReqNo with a
 * network-error text. An exception thrown by the handler's own ReqYes is caught and turned into a
 * further ReqNo call with a data-error text.
 */
package com.allalio.http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.allalio.HttpUtils;

import java.io.IOException;
import java.util.Map;

public class HttpUtil {
    public static final String TAG = "HttpUtil";
    private static final String TIPS_NETWORK = "网络异常，请检查网络连接";
    private static HttpUtil httpsInstance;



    /**
     * Each NetException wraps a Throwable that holds the message text, so the handler's getMessage
     * returns exactly that text. The params map is handed back as the first argument of both
     * callbacks.
     */
    public void httpsPost(Activity activity, final String url, final Map<String, Object> params,
                          final SdkJsonReqHandler responseHandler) {
        HttpUtils.getInstance(activity).doPost(url, params, new IHttpCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    Log.e(TAG,"result:"+result);
                    responseHandler.ReqYes(params, result);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseHandler.ReqNo(params, new NetException(new Throwable("数据异常")));
                }

            }

            @Override
            public void onFail(IOException e) {
                responseHandler.ReqNo(params, new NetException(new Throwable(TIPS_NETWORK)));
                e.printStackTrace();
            }
        });
    }

    /**
     * Delegates to httpsPost on the static instance, so the request goes out as a form POST.
     * newHttpsIntance must already have created that instance.
     */
    public void httpsGet(Activity activity,String url, Map<String, Object> params, SdkJsonReqHandler handler){
        httpsInstance.httpsPost(activity, url, params, handler);
    }

    public void httpsPostJSON(Activity activity, final String url, final Map<String, Object> params,
            final SdkJsonReqHandler responseHandler) {
        HttpUtils.getInstance(activity).doPostJSON(url, params, new IHttpCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    responseHandler.ReqYes(params,result);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseHandler.ReqNo(params, new NetException(new Throwable("数据异常")));
                }

            }

            @Override
            public void onFail(IOException e) {
                responseHandler.ReqNo(params, new NetException(new Throwable(TIPS_NETWORK)));
                e.printStackTrace();
            }
        });
    }

    private HttpUtil() {
    }

    /**
     * Creates the instance on the first call and returns the same object on every later call,
     * whatever Context is passed.
     */
    public static HttpUtil newHttpsIntance(Context ctx) {
        if(httpsInstance==null)
            httpsInstance = new HttpUtil();
        return httpsInstance;
    }
}
