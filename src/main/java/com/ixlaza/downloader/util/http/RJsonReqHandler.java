/*
 * Adapts the text response handler into two abstract callbacks. ReqYes receives the response body
 * and ReqNo receives an SPException, and both are handed the reqObject given at construction. On
 * failure, a JSONException or an IOException is replaced by a fixed message; any other throwable
 * is wrapped as the cause.
 */
package com.ixlaza.downloader.util.http;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.ixlaza.downloader.util.LogUtils;

import java.io.IOException;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;

public abstract class RJsonReqHandler<T> extends TextHttpResponseHandler {

	public static final String TAG = "TAG";
	/**
	 * Whatever the caller passed in is handed back to both callbacks unchanged, so a callback can
	 * tell which request it answers.
	 */
	protected Object reqObject;
	public RJsonReqHandler(Map<String, Object> reqObject) {
		super();
		this.reqObject = reqObject;
	}
	public RJsonReqHandler( Object reqObject) {
		super();
		this.reqObject = reqObject;
	}
	    public abstract void ReqYes(Object obj, String responseString);
	    public abstract void ReqNo(Object obj, SPException error);
	    
		@Override
	    public void onFailure(int status, Header[] arg1, String arg2, Throwable arg3) {
	    	// Starts by wrapping the throwable itself, which is kept unless one of the two cases
	    	// below replaces it.
	    	SPException e = new SPException(arg3);
	    	LogUtils.d(HttpUtil.TAG, e.getMessage());
	    	if (arg3 instanceof JSONException) {
				e = new SPException("数据异常");
	    	}else if(arg3 instanceof IOException){
				e = new SPException("暂无网络");
	    	}
	    	Log.i(HttpUtil.TAG, "arg3---"+arg3.getMessage());
	    	Log.i(HttpUtil.TAG, "status---"+status);
	    	Log.i(HttpUtil.TAG, "arg1---"+arg1);
	    	Log.i(HttpUtil.TAG, "arg2---"+arg2);
	    	ReqNo(reqObject, e);
	    }

	    @Override
	    public void onSuccess(int arg0, Header[] arg1, String arg2) {
	    	LogUtils.d(HttpUtil.TAG, arg2);
	    	ReqYes(reqObject,arg2);
	    }
}
