// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves: written from the app's callers.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 下载工具：每个下载在本对象的线程池里跑（池大小由 configRequestThreadPoolSize 设定，默认 3）。
 */
public class HttpUtils {

    private int threadPoolSize = 3;
    private ExecutorService executor;

    public HttpUtils() {
    }

    /**
     * The size only matters before the first download, because the executor is built then and
     * kept; xUtils 2 resizes one static pool shared by all instances.
     */
    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        if (threadPoolSize > 0) {
            this.threadPoolSize = threadPoolSize;
        }
        return this;
    }

    /**
     * 把 url 下载到 target。autoResume：从已有文件的长度续传。
     * autoRename（按服务器给的文件名改名）不做：调用方都从 target 读下好的文件。
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, callback);
        executor().execute(handler);
        return handler;
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "HttpUtils-download");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return executor;
    }
}
