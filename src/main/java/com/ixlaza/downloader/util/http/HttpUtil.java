/*
 * Wraps AsyncHttpClient as one lazily built instance. newIntance creates it once, with a 15-second
 * timeout, a user agent carrying a device id, and IxlazaAPP.cstore as its cookie store. Each
 * request method stores the caller's Context in a static field. It then turns a parameter map into
 * RequestParams or a query string and hands the call to the parent client. Every outgoing request
 * passes through sendRequest, which gives it its own HttpContext layered over the shared one.
 */
package com.ixlaza.downloader.util.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.po.FileWrapper;
import com.ixlaza.downloader.util.LogUtils;
import com.ixlaza.downloader.util.SdCardTools;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Shared client for the app. newIntance creates it, and the cookie store is shared with
 * IxlazaAPP.cstore.
 */
public class HttpUtil extends AsyncHttpClient {
	
	/**
	 * Static, so it holds the Context from the most recent request method; newIntance reads it
	 * when it builds the user agent.
	 */
	private static Context context;
	
	
	public static final String TAG = "TAG";
	/**
	 * Null until the first newIntance call. The multipart post and postLogin call through it
	 * directly, so newIntance must have run before them.
	 */
	private static HttpUtil intance = null;
	
	/**
	 * Form post; getParams also logs the url followed by each non-file key and value.
	 */
	public RequestHandle post(Context context,String url, Map reqparams,ResponseHandlerInterface responseHandler){
		this.context = context;
		return super.post(context,url,getParams(url,reqparams),responseHandler);
	}
	public RequestHandle post(Context context,IxlazaAPP rApp,String url,ConcurrentHashMap<String, FileWrapper> reqparams,String accesstoken,ResponseHandlerInterface responseHandler){
		this.context = context;
		intance.setCookieStore(IxlazaAPP.cstore);
		// Headers added here stay on the shared client and go out with every later request as
		// well.
		intance.addHeader("charset", "UTF-8");
		intance.addHeader("User-Agent", rApp.getUA());
		intance.removeHeader("Content-Type");// 文件上传: the multipart entity sets its own type and boundary
		return super.post(context,url,getConcurrentParams(url,reqparams),responseHandler);
	}
	
	/**
	 * Sends params as a raw UTF-8 string body. If the entity cannot be built, h stays null and the
	 * caller receives null instead of a handle.
	 */
	public RequestHandle postLogin(Context context,String url,String params,ResponseHandlerInterface responseHandler){
		this.context = context;
		RequestHandle h = null;
		try {
			h = intance.post(context, url,new StringEntity(params,"UTF-8"), "Content-Type",responseHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(TAG, "字符转换失败，可能是StringEntity过时");
		}
		return h;
	}
	
	@Override
	public RequestHandle get(Context context, String url,ResponseHandlerInterface responseHandler) {
		this.context = context;
		return super.get(context, url, responseHandler);
	}
	
	/**
	 * GET whose map entries are appended to the url by getMapToGetUrl.
	 */
	public RequestHandle get(Context context, String url, Map  reqparams,ResponseHandlerInterface responseHandler) {
		this.context = context;
		return super.get(context, getMapToGetUrl(url, reqparams), responseHandler);
	}
	
	/**
	 * Each request keeps its own state over the client's shared context (the cookie store): HttpClient writes the
	 * target host there, so two requests at once to two hosts would otherwise send each other's Host and cookies.
	 */
	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler, Context context) {
		return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
	}

	public void cancleSend() {
		// true lets requests that are already running be interrupted.
		cancelAllRequests(true);
	}
	private HttpUtil(){}
	/**
	 * Only the first call configures the client; later calls return the same object unchanged.
	 */
	public static HttpUtil newIntance(){
		if(intance == null){
			intance = new HttpUtil();
			// 15 * 1000 = 15000 ms.
			intance.setTimeout(15 * 1000);
			// The agent is the system http.agent value plus a fixed tag and a device id derived
			// from the static context.
			intance.setUserAgent(System.getProperty("http.agent") + " SELRIVIO/1.0 lite;"+" Device/"+SdCardTools.getCustomDeviceId(context)+";");
			intance.setCookieStore(IxlazaAPP.cstore);
		}
		return intance;
	}
	
	
	
	/**
	 * Appends each entry as name=value, in the map's iteration order. For example, "a" with {b:2,
	 * c:3} gives "a?b=2&c=3", and "a?x=1" with {b:2} gives "a?x=1&b=2". Values go through
	 * String.valueOf and are appended as given. A null map returns url untouched.
	 */
	public String getMapToGetUrl(String url,Map<String, Object> params){
		if(null!=params){
			StringBuilder sb = null;
			Set<String> set = params.keySet();
			Iterator<String> iter = set.iterator();
			// URL already has a query string: parameters are joined with "&"
			if(containsString(url, "?")){
				// Creating sb up front sends the first pair down the "&" branch instead of adding
				// a second "?".
				sb = new StringBuilder();
			}
			while(iter.hasNext()){
				String name = iter.next();
				String value = String.valueOf(params.get(name));
				if(null==sb){
					sb = new StringBuilder();
					sb.append("?");
				}else{
					sb.append("&");
				}
				sb.append(name);
				sb.append("=");
				sb.append(value);
				
			}
			// An empty map with no "?" leaves sb null, so url comes back unchanged.
			if(null!=sb)
				url = url + sb.toString();
		}
		return url;
	}
	public static boolean containsString(String src,String findstr){
		return src.contains(findstr);

	}
	/**
	 * Same as getParams, but for a map of FileWrapper values. This is the path the multipart post
	 * uses.
	 */
	public RequestParams getConcurrentParams(String methoedName, Map<String, FileWrapper> params) {
		StringBuilder sb = new StringBuilder(methoedName);
		RequestParams pParams = new RequestParams();
		Set<Entry<String, FileWrapper>> set = params.entrySet();
		Iterator<Entry<String, FileWrapper>> iter = set.iterator();
		while (iter.hasNext()) {
			Entry<String, FileWrapper> entry = iter.next();
			Object tmpObj = entry.getValue();
			if(tmpObj instanceof File){
				try{
					pParams.put(entry.getKey(),(File)tmpObj);
				}catch (Exception e) {}
				continue;
			}
			sb.append("/" + entry.getKey() + "/" + tmpObj);
			pParams.put(entry.getKey(), tmpObj);
		}
		LogUtils.d(HttpUtil.TAG, sb.toString());
		return pParams;
	}
	/**
	 * Turns each entry into a request parameter. File values become file parts, and every other
	 * value is put as is. The log line is the prefix followed by "/key/value" per non-file entry;
	 * {a:1, b:2} after "u" logs "u/a/1/b/2".
	 */
	public RequestParams getParams(String methoedName, Map<String, Object> params) {
		StringBuilder sb = new StringBuilder(methoedName);
		RequestParams pParams = new RequestParams();
		Set<Entry<String, Object>> set = params.entrySet();
		Iterator<Entry<String, Object>> iter = set.iterator();
		while (iter.hasNext()) {
			Entry<String, Object> entry = iter.next();
			Object tmpObj = entry.getValue();
			if(tmpObj instanceof File){
				try{
					pParams.put(entry.getKey(),(File)tmpObj);
				}catch (Exception e) {}
				continue;
			}
			sb.append("/" + entry.getKey() + "/" + tmpObj);
			pParams.put(entry.getKey(), tmpObj);
		}
		LogUtils.d(HttpUtil.TAG, sb.toString());
		return pParams;
	}
	
	
	
}
