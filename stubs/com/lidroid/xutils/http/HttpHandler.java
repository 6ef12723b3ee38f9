// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves: written from the app's callers.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一次下载：在后台线程里用 HttpURLConnection 把 url 写到 target，回调都转到主线程。
 * autoResume 时从已有文件的长度续传（Range），服务器回 206 就接在文件后面写，回 200 就从头重写。
 * 服务器对续传回 416（文件已经完整）时，回调 onFailure(e, DOWNLOADED_MSG)；
 * 应用里的 R.string.download_com 必须就是这段文字（APKDownLoader 据此直接安装已下好的文件）。
 */
public class HttpHandler<T> implements Runnable {

    /** 续传时服务器回 416：文件已经下载完整 */
    public static final String DOWNLOADED_MSG = "文件已下载完成";

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    /**
     * Progress is posted at most every 300 ms, with no setting on the callback; xUtils 2 spaces
     * onLoading by the callback's own rate, 1000 ms unless changed.
     */
    private static final long LOADING_INTERVAL = 300;

    private final String url;
    private final File target;
    private final boolean autoResume;
    private final RequestCallBack<T> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile State state = State.WAITING;
    private volatile boolean cancelled = false;
    private volatile HttpURLConnection connection;

    public HttpHandler(String url, String target, boolean autoResume, RequestCallBack<T> callBack) {
        this.url = url;
        this.target = new File(target);
        this.autoResume = autoResume;
        this.callBack = callBack;
    }

    public State getState() {
        return state;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** 停止下载；已写入的部分留在文件里，之后可以续传 */
    public void cancel() {
        if (cancelled || state == State.SUCCESS || state == State.FAILURE) {
            return;
        }
        cancelled = true;
        state = State.CANCELLED;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onCancelled();
                }
            }
        });
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        state = State.STARTED;
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        try {
            download();
        } catch (final HttpException e) {
            fail(e, e.getMessage());
        } catch (final IOException e) {
            fail(new HttpException(e), e.toString());
        }
    }

    private void download() throws IOException, HttpException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long existing = (autoResume && target.isFile()) ? target.length() : 0;

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        connection = conn;
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestProperty("Accept-Encoding", "identity");
            if (existing > 0) {
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = conn.getResponseCode();
            if (cancelled) {
                return;
            }
            // Any 416 takes this path, whether or not a Range header was sent; xUtils 2 treats a
            // 416 as an already finished file only when autoResume is set, and it gives its own
            // message.
            if (code == 416) {
                throw new HttpException(code, DOWNLOADED_MSG);
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                String message = conn.getResponseMessage();
                throw new HttpException(code, message != null ? message : "HTTP " + code);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL && existing > 0;
            long current = append ? existing : 0;
            long length = conn.getContentLength();
            final long total = length > 0 ? current + length : -1;

            state = State.LOADING;
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(target, append);
            try {
                byte[] buffer = new byte[8192];
                long lastPost = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (total > 0 && now - lastPost >= LOADING_INTERVAL) {
                        lastPost = now;
                        loading(total, current);
                    }
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                return;
            }
            if (total > 0 && current < total) {
                throw new HttpException("下载不完整：" + current + "/" + total);
            }
            if (total > 0) {
                loading(total, current);
            }
            state = State.SUCCESS;
            final int status = code;
            post(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    callBack.onSuccess(new ResponseInfo<T>((T) target, status));
                }
            });
        } catch (IOException e) {
            if (cancelled) {
                return;
            }
            throw e;
        } finally {
            conn.disconnect();
            connection = null;
        }
    }

    private void loading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void fail(final HttpException e, final String msg) {
        if (cancelled) {
            return;
        }
        state = State.FAILURE;
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, msg);
            }
        });
    }

    /** 在主线程上调用回调；取消之后不再调用 */
    private void post(final Runnable r) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }
}
