package com.selrivio.util.http;

import android.content.Context;

/**
 * HTTP代理类
 */
public class HttpUtil {
	private static HttpUtil mAbHttpUtil = null;
	private YlHttpClient client = null;
	private Context mContext;;

	private HttpUtil(Context context) {
		this.mContext = context;
		client = new YlHttpClient(this.mContext);
	}

	/**
	 * Only the first caller's context is kept. Later calls return the same instance whatever
	 * context they pass.
	 */
	public static HttpUtil getInstance(Context context) {
		if (mAbHttpUtil == null) {

			mAbHttpUtil = new HttpUtil(context);

		}
		return mAbHttpUtil;
	}
	/**
	 * 设置回调
	 * 
	 * @param responseListener
	 */
	public void setHandler(YlHttpResponseListener responseListener) {
		// Each call builds a new handler and replaces the one the listener held before.
		YlHttpClient.ResponderHandler handler = new YlHttpClient.ResponderHandler(
			responseListener);
		responseListener.setHandler(handler);
	}

	/**
	 * get请求
	 * 
	 * @param url
	 * @param responseListener
	 */
	public void get(String url, YlHttpResponseListener responseListener) {
		// The handler must be attached before the request starts, so that responses are delivered
		// through it.
		setHandler(responseListener);
		client.get(url, responseListener);
	}

	/**
	 * get请求
	 * 
	 * @param url
	 * @param params
	 * @param responseListener
	 */
	public void get(String url, YlRequestParams params,
		YlHttpResponseListener responseListener) {
		setHandler(responseListener);
		client.get(url, params, responseListener);
	}

	/**
	 * get请求
	 * 
	 * @param url
	 * @param params
	 * @param responseListener
	 */
	public void get(String url, YlRequestParams params,
		YlHttpResponseListener responseListener, int postion) {
		setHandler(responseListener);
		client.get(url, params, responseListener, postion);
	}

	/**
	 * get请求 有文件下载
	 * 
	 * @param url
	 * @param responseListener
	 */
	public void get(String url,
		final YlBinaryHttpResponseListener responseListener) {
		setHandler(responseListener);
		client.get(url, responseListener);
	}

	/**
	 * get请求
	 * 
	 * @param url
	 * @param params
	 * @param responseListener
	 */
	public void get(String url, final YlRequestParams params,
		YlFileHttpResponseListener responseListener) {
		setHandler(responseListener);
		client.get(url, params, responseListener);
	}

	/**
	 * post请求
	 * 
	 * @param url
	 * @param responseListener
	 */
	public void post(String url, YlHttpResponseListener responseListener) {
		setHandler(responseListener);
		client.post(url, responseListener);
	}

	/**
	 * post请求
	 * 
	 * @param url
	 * @param params
	 * @param responseListener
	 */
	public void post(String url, YlRequestParams params,
		YlHttpResponseListener responseListener) {
		setHandler(responseListener);
		client.post(url, params, responseListener);
	}

	/**
	 * post请求
	 * 
	 * @param url
	 * @param params
	 * @param responseListener
	 */
	public void post(String url, final YlRequestParams params,
		YlFileHttpResponseListener responseListener) {
		setHandler(responseListener);
		client.post(url, params, responseListener);
	}

	/**
	 * 设置超时时间
	 * 
	 * @param timeout
	 */
	public void setTimeout(int timeout) {
		client.setTimeout(timeout);
	}

	/**
	 * 设置当前请求是否是测试请求
	 * 
	 * @param testModel
	 */
	public void setDebug(boolean testModel) {
	}
}
