/*
 * Holds the single DownloadManager, creating it on the first call and again whenever the
 * application context it was built with is no longer the one passed in.
 */
package com.ixlaza.downloader.download;

import android.content.Context;

/**
 * 提供全局唯一的 DownloadManager（不是需要启动的 Service，只按需创建管理器）。
 */
public class DownloadService {

    private static DownloadManager downloadManager;

    /**
     * 第一次调用时创建；应用（Application）换了新的实例时重新创建，重新读取下载记录。
     */
    public static synchronized DownloadManager getDownloadManager(Context appContext) {
        // Falls back to the given context when getApplicationContext returns null; comparing by
        // reference then decides whether to rebuild.
        Context app = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        if (downloadManager == null || downloadManager.getContext() != app) {
            downloadManager = new DownloadManager(app);
        }
        return downloadManager;
    }
}
