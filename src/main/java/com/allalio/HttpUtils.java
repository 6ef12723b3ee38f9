/*
 * Sends asynchronous HTTP POST requests through one shared OkHttpClient, as a URL-encoded form, as
 * JSON, or as multipart with files, and hands each outcome back on the UI thread. getInstance must
 * be called first: it lazily creates the singleton and its client, and it stores the caller's
 * Activity in a static field that every later callback uses. Each public post method builds a
 * Request from the parameter map with the private helpers and passes it to the private doPost,
 * which enqueues it and delivers either the failure or the body text through IHttpCallback.
 */
package com.allalio;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.allalio.http.IHttpCallback;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * Shared by every request; it is created once in getInstance and never replaced.
     */
    static OkHttpClient okHttpClient;
    static HttpUtils httpUtils;
    static Activity mActivity;



    /**
     * Shows a toast when DeviceUtil reports no connection, but still returns the instance, so the
     * caller's request is attempted anyway. Each call overwrites mActivity, so callbacks of
     * requests still in flight are posted through the most recently passed Activity.
     */
    public static HttpUtils getInstance( Activity activity) {
        boolean connected = DeviceUtil.isConnect(activity);
        if(!connected)
            BaseUtil.showToastNotSame(activity,"网络连接已断开，请重新连接",Toast.LENGTH_SHORT);
        if (httpUtils==null){
            httpUtils=new HttpUtils();
            okHttpClient=new OkHttpClient();
        }
        mActivity = activity;
        return httpUtils;
    }



    /**
     * The body comes from getParamsStr, so File values and null values are left out of it.
     */
    public   void doPost(String url, Map<String, Object> params, IHttpCallback callback){
        Log.e(TAG,"网络请求：url: "+url+params.toString());
        doPost(callback, new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), getParamsStr(params)))
                .build());
    }

    /**
     * The body is the whole map serialized by getJsonValue and sent under a JSON media type.
     */
    public   void doPostJSON(String url, Map<String, Object> params, IHttpCallback callback){
        // only parameter names are logged, values may carry tokens
        Log.e(TAG,"网络请求：url: "+url+"params:"+params.keySet().toString());
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        doPost(callback, new Request.Builder()
                .url(url)
                .post(RequestBody.create(MEDIA_TYPE_JSON, getJsonValue(params)))
                .build());

    }
    /**
     * Non-File entries become text parts. File entries become file parts named after the file, and
     * every file part is typed image/png whatever its content.
     */
    public   void doPostFile(String url, Map<String, Object> params, IHttpCallback callback){
        Log.e(TAG,"网络请求：url: "+url+"params:"+params.toString());
        // With no Activity stored there is nowhere to deliver callbacks, so the request is dropped
        // and callback is never called.
        if(mActivity==null )  return;
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        //添加上传的String类型
        Map<String, Object> paramsStrMap = getParamsStrMap(params);
        if( paramsStrMap != null ){
            for (String m : paramsStrMap.keySet()) {
                builder.addFormDataPart(m,params.get(m).toString());
            }
        }
        //提交的数据   文件 类型
        Map<String, File> paramsFile = getParamsFile(params);
        if ( paramsFile != null) {
            for (String m : paramsFile.keySet()) {
                File f = paramsFile.get(m);
                builder.addFormDataPart(m,f.getName(),
                        RequestBody.create(MediaType.parse("image/png"),f));
            }
        }
        RequestBody requestBody = builder.build();

        doPost(callback, new Request.Builder()
                .url(url)
                .post(requestBody)
                .build());
    }

    /**
     * The call runs on OkHttp's own threads. Both outcomes are reposted to the UI thread through
     * mActivity, so IHttpCallback implementations may touch views.
     */
    private void doPost(final IHttpCallback callback, final  Request request){
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(e);
                    }
                });

            }
            @Override
            public void onResponse(final  Call call, Response response) throws IOException {
                final String result;
                try {
                    // Reading the body can fail after the headers have arrived; that error is
                    // routed through onFailure, so the caller sees one failure path.
                    result = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                Log.i(TAG,"返回数据：response.body(): "+result);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result);
                    }
                });
            }
        });
    }


    /**
     * Joins the entries as key=value pairs separated by '&' and URL-encodes only the value, in
     * UTF-8. For example, {name:"a b", pic:File} yields "name=a+b", and the pairs follow the map's
     * iteration order.
     */
    private String getParamsStr(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (Object o : params.keySet()) {
            if (params.get(o) instanceof File ) continue;
            if(params.get(o)==null) continue;
            // i counts appended pairs rather than visited keys, so skipped entries never produce a
            // leading or doubled '&'.
            if (i > 0) {
                sb.append("&");
            }
            try {
                sb.append(String.format("%s=%s", o, URLEncoder.encode(params.get(o).toString(), "utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            i++;
        }
        return  sb.toString();
    }

    /**
     * The result is never null; it is empty when no value is a File.
     */
    private Map<String, File> getParamsFile(Map<String, Object> params) {
        Map<String, File> fileMap = new HashMap<String, File>();
        StringBuilder sb = new StringBuilder();
        for (Object o : params.keySet()) {
            if (params.get(o) instanceof File ) {
                fileMap.put((String)o, (File)params.get(o));
            }
        }
        return fileMap;
    }

    private Map<String, Object> getParamsStrMap(Map<String, Object> params) {
        Map<String, Object> strMap = new HashMap<String, Object>();
        StringBuilder sb = new StringBuilder();
        for (Object o : params.keySet()) {
            if (params.get(o) instanceof File )
                continue;
            strMap.put((String) o, params.get(o));
        }
        return strMap;
    }
    /**
     * Every entry goes into a fastjson JSONObject, and the JSON text is passed through
     * DeviceUtil.encodeData before it is returned.
     */
    private String getJsonValue(Map<String, Object> params) {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, Object> m : params.entrySet()) {
                Object value = m.getValue();
                object.put(m.getKey(),value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String value = object.toString();
        return DeviceUtil.encodeData(value);
    }
}
