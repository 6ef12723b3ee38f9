/*
 * Wraps one loopj AsyncHttpClient per instance for GET and for form or multipart POST. Each call
 * converts YlRequestParams in toRequestParams, refreshes the shared cookie store and User-Agent in
 * prepare, and sends the request with a Responder. Responder turns loopj callbacks into listener
 * messages on the worker thread, and ResponderHandler dispatches such messages on the main looper.
 * The listener's class decides how a successful body arrives: as a UTF-8 string, as raw bytes, or
 * written to a file.
 */
package com.selrivio.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixlaza.downloader.IxlazaAPP;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * HTTP 客户端（loopj AsyncHttpClient）：请求在后台线程池执行，带 IxlazaAPP.cstore 的 cookie，
 * 服务端设置的 cookie 也存回 cstore；默认 15 秒超时。HTTP 2xx 为成功，其他状态码和网络错误
 * 回调 onFailure（异常不为 null）。回调经监听器的 handler 回到主线程。
 */
public class YlHttpClient {

	private static final int DEFAULT_TIMEOUT = 15 * 1000;
	/**
	 * Charset for turning response bodies into strings, both for string listeners and for failure
	 * content.
	 */
	private static final String CHARSET = "UTF-8";

	private Context mContext;
	private AsyncHttpClient mClient;

	public YlHttpClient(Context context) {
		this.mContext = context;
		mClient = new AsyncHttpClient() {
			// 每个请求有自己的 context（共用的只读：cookie）：HttpClient 把目标主机写在 context 里，
			// 同时发往两台主机的请求否则会带上对方的 Host 和 cookie
			@Override
			protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
					String contentType, ResponseHandlerInterface responseHandler, Context context) {
				// A BasicHttpContext with a parent reads through to the shared context, such as
				// its cookie store, while attributes HttpClient sets during execution land only in
				// the new child.
				return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
			}
		};
		// Covers connect and read; setTimeout changes it for all later requests of this client.
		mClient.setTimeout(DEFAULT_TIMEOUT);
	}

	/**
	 * get请求
	 */
	public void get(String url, YlHttpResponseListener responseListener) {
		get(url, null, responseListener);
	}

	/**
	 * get请求，参数接在 url 后面（url 已带 ? 时用 & 连接）
	 */
	public void get(String url, YlRequestParams params,
			YlHttpResponseListener responseListener) {
		// Null means a file was unreadable and the listener already got start, failure and finish,
		// so no request is sent.
		RequestParams rp = toRequestParams(params, responseListener);
		if (rp == null) {
			return;
		}
		// Read per request rather than at construction, so a cookie store or User-Agent set up
		// after this client was created is still used.
		prepare();
		// Passing mContext ties the request to that Context in loopj, which groups requests by
		// Context for cancelling.
		mClient.get(mContext, url, rp, new Responder(responseListener));
	}

	/**
	 * get请求（position 不影响请求）
	 */
	public void get(String url, YlRequestParams params,
			YlHttpResponseListener responseListener, int position) {
		get(url, params, responseListener);
	}

	/**
	 * post请求
	 */
	public void post(String url, YlHttpResponseListener responseListener) {
		post(url, null, responseListener);
	}

	/**
	 * post请求：表单；参数里有文件时用 multipart
	 */
	public void post(String url, YlRequestParams params,
			YlHttpResponseListener responseListener) {
		RequestParams rp = toRequestParams(params, responseListener);
		if (rp == null) {
			return;
		}
		prepare();
		mClient.post(mContext, url, rp, new Responder(responseListener));
	}

	/**
	 * 设置超时时间（毫秒）
	 */
	public void setTimeout(int timeout) {
		mClient.setTimeout(timeout);
	}

	/**
	 * 每次请求前取当前的 cookie 库和 User-Agent。
	 */
	private void prepare() {
		// A null cstore leaves whatever cookie store the client already had.
		if (IxlazaAPP.cstore != null) {
			mClient.setCookieStore(IxlazaAPP.cstore);
		}
		IxlazaAPP app = IxlazaAPP.getApp();
		if (app != null) {
			mClient.setUserAgent(app.getUA());
		}
	}

	/**
	 * 文件读不到时直接回调 onStart、onFailure、onFinish，返回 null。
	 */
	private RequestParams toRequestParams(YlRequestParams params,
			YlHttpResponseListener listener) {
		RequestParams rp = new RequestParams();
		if (params == null) {
			// Null params send no parameters, but the request still goes out.
			return rp;
		}
		for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
			rp.put(e.getKey(), e.getValue());
		}
		for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
			try {
				// loopj opens the file here, so a missing file throws now, before any request
				// exists.
				rp.put(e.getKey(), e.getValue(), params.getFileType(e.getKey()));
			} catch (Exception ex) {
				listener.sendStartMessage();
				// Status 0 and null content mark a local failure. The three messages keep the
				// start, failure, finish order a real request would give.
				listener.sendFailureMessage(0, null, new Exception("文件不存在：" + e.getValue().getName(), ex));
				listener.sendFinishMessage();
				// The whole request is abandoned on the first bad file; string parameters already
				// added are discarded with rp.
				return null;
			}
		}
		return rp;
	}

	/**
	 * 在 loopj 的工作线程收到结果，转成监听器的消息。
	 */
	private static class Responder extends AsyncHttpResponseHandler {

		private final YlHttpResponseListener listener;

		Responder(YlHttpResponseListener listener) {
			// true makes loopj call these methods on its own worker thread instead of posting them
			// to a Looper; the listener's send methods then carry the results to the main thread.
			super(true);
			this.listener = listener;
		}

		@Override
		public void onStart() {
			listener.sendStartMessage();
		}

		@Override
		public void onFinish() {
			listener.sendFinishMessage();
		}

		@Override
		public void onProgress(long bytesWritten, long totalSize) {
			// Byte counts are narrowed to int for the progress message.
			listener.sendProgressMessage((int) bytesWritten, (int) totalSize);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			try {
				// A listener that is none of the three types gets no success message, only start
				// and finish.
				if (listener instanceof YlStringHttpResponseListener) {
					// A null body becomes an empty string or empty array, so success handlers
					// never receive null content.
					String content = body == null ? "" : new String(body, CHARSET);
					((YlStringHttpResponseListener) listener).sendSuccessMessage(statusCode, content);
				} else if (listener instanceof YlBinaryHttpResponseListener) {
					((YlBinaryHttpResponseListener) listener).sendSuccessMessage(statusCode,
							body == null ? new byte[0] : body);
				} else if (listener instanceof YlFileHttpResponseListener) {
					YlFileHttpResponseListener fl = (YlFileHttpResponseListener) listener;
					// The body is already fully in memory. It is written to the file on the worker
					// thread before success is sent, so onSuccess sees the complete file.
					FileOutputStream out = new FileOutputStream(fl.getFile());
					try {
						if (body != null) {
							out.write(body);
						}
					} finally {
						out.close();
					}
					fl.sendSuccessMessage(statusCode);
				}
			} catch (Exception e) {
				// A decoding or file-write error turns the success into a failure that keeps the
				// real status code.
				listener.sendFailureMessage(statusCode, null, e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			String content = null;
			try {
				// Error bodies are decoded so the caller can still read a server message; a
				// decoding error just leaves content null.
				if (body != null) {
					content = new String(body, CHARSET);
				}
			} catch (Exception e) {
			}
			// 调用方直接提示 error.getMessage()，这里换成中文说明，原异常作为 cause
			if (statusCode > 0) {
				// Example: a 404 becomes 请求失败（404） with the original error as cause. Status 0 with
				// an IOException, such as a timeout or refused connection, becomes 暂无网络. Any other
				// error without a message becomes 网络连接失败, and one with a message passes through
				// unchanged.
				error = new Exception("请求失败（" + statusCode + "）", error);
			} else if (error == null || error instanceof IOException) {
				error = new Exception("暂无网络", error);
			} else if (error.getMessage() == null || error.getMessage().length() == 0) {
				error = new Exception("网络连接失败", error);
			}
			listener.sendFailureMessage(statusCode, content, error);
		}
	}

	/**
	 * 在主线程分发监听器的消息：0 成功、1 失败、2 开始、3 结束、4 进度。
	 */
	public static class ResponderHandler extends Handler {

		private YlHttpResponseListener mResponseListener;

		public ResponderHandler(YlHttpResponseListener responseListener) {
			// Bound to the main looper, so every callback runs on the UI thread whichever thread
			// sent the message.
			super(Looper.getMainLooper());
			this.mResponseListener = responseListener;
		}

		@Override
		public void handleMessage(Message msg) {
			Object[] response;
			switch (msg.what) {
			case YlHttpResponseListener.SUCCESS_MESSAGE:
				// Message layouts: success carries [status, payload], failure [status, content,
				// error], progress [written, total].
				response = (Object[]) msg.obj;
				int statusCode = ((Integer) response[0]).intValue();
				// The payload type follows the listener class, in the same order
				// Responder.onSuccess checks.
				if (mResponseListener instanceof YlStringHttpResponseListener) {
					((YlStringHttpResponseListener) mResponseListener).onSuccess(statusCode,
							(String) response[1]);
				} else if (mResponseListener instanceof YlBinaryHttpResponseListener) {
					((YlBinaryHttpResponseListener) mResponseListener).onSuccess(statusCode,
							(byte[]) response[1]);
				} else if (mResponseListener instanceof YlFileHttpResponseListener) {
					((YlFileHttpResponseListener) mResponseListener).onSuccess(statusCode,
							(File) response[1]);
				}
				break;
			case YlHttpResponseListener.FAILURE_MESSAGE:
				response = (Object[]) msg.obj;
				mResponseListener.onFailure(((Integer) response[0]).intValue(),
						(String) response[1], (Throwable) response[2]);
				break;
			case YlHttpResponseListener.START_MESSAGE:
				mResponseListener.onStart();
				break;
			case YlHttpResponseListener.FINISH_MESSAGE:
				mResponseListener.onFinish();
				break;
			case YlHttpResponseListener.PROGRESS_MESSAGE:
				response = (Object[]) msg.obj;
				mResponseListener.onProgress(((Integer) response[0]).intValue(),
						((Integer) response[1]).intValue());
				break;
			default:
				break;
			}
		}
	}
}
