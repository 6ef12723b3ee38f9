/*
 * Keeps the list of game downloads and the running HTTP transfers, keyed by the game's download
 * id. Records load from the database once, in the constructor, and each later change is written to
 * both the list and the database. Each started transfer gets a ManagerCallBack that updates its
 * record before forwarding to the caller's callback. save() skips records that are no longer in
 * the list, so callbacks arriving after a removal do not write the row back. Every public method
 * that restarts or drops a record first cancels its handler, because handlers holds at most one
 * per download id.
 */
package com.ixlaza.downloader.download;

import android.content.Context;

import com.ixlaza.downloader.util.LogUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏下载管理：每个下载一条 DownloadInfo 记录（存在 DbUtils 里，程序重启后还在），
 * 以游戏的下载 id 区分。下载用 HttpUtils 断点续传，回调都在主线程，本类的方法也在主线程调用。
 */
public class DownloadManager {

    private final Context context;
    private final List<DownloadInfo> downloadInfoList;
    /**
     * Running transfers by download id; an entry is removed on cancel, success or failure, so a
     * missing entry means nothing is running.
     */
    private final Map<Long, HttpHandler<File>> handlers = new HashMap<Long, HttpHandler<File>>();
    private final HttpUtils http = new HttpUtils();

    /**
     * Package-private; DownloadService creates it with the application context.
     */
    DownloadManager(Context appContext) {
        this.context = appContext;
        List<DownloadInfo> list = null;
        try {
            list = db().findAll(DownloadInfo.class);
        } catch (DbException e) {
            LogUtils.e("DownloadManager", "读取下载记录失败: " + e.getMessage());
        }
        // Falls back to an empty list when reading fails or yields null, so the other methods
        // never see a null list.
        downloadInfoList = list != null ? list : new ArrayList<DownloadInfo>();
        // 程序重新启动时没有任务在下载，原来“正在下载”的记为暂停
        for (DownloadInfo info : downloadInfoList) {
            // Only the in-memory objects change here; each stored row keeps its old status until
            // that record is next saved.
            if (info.getStatus() == DownloadInfo.STATUS_LOADING) {
                info.setStatus(DownloadInfo.STATUS_STOPPED);
            }
        }
    }

    Context getContext() {
        return context;
    }

    /**
     * A DbUtils is obtained from the stored context on every call rather than kept in a field.
     */
    private DbUtils db() {
        return DbUtils.create(context);
    }

    public int getDownloadInfoListCount() {
        return downloadInfoList.size();
    }

    /** 按游戏下载 id 取记录，没有时返回 null */
    public DownloadInfo getDownloadInfo(String downloadId) {
        // Matches by text: a record with id 42 is found by "42" but not by "042"; a null argument
        // matches nothing.
        for (DownloadInfo info : downloadInfoList) {
            if (String.valueOf(info.getDownloadId()).equals(downloadId)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 新建一个下载并开始。同一游戏原有的记录先删除。status 为记录的初始状态（1 = 正在下载）。
     */
    public void addNewDownload(String url, String fileName, String target, boolean autoResume,
                               boolean autoRename, long downloadId, int status,
                               RequestCallBack<File> callback) throws DbException {
        // Cancels and deletes any earlier record for the same game, so the list never holds two
        // records with one download id.
        removeDownload(String.valueOf(downloadId));
        DownloadInfo info = new DownloadInfo();
        info.setDownloadUrl(url);
        info.setFileName(fileName);
        info.setFileSavePath(target);
        info.setAutoResume(autoResume);
        info.setAutoRename(autoRename);
        info.setDownloadId(downloadId);
        // The int is widened to long; onStart sets STATUS_LOADING again once the transfer begins.
        info.setStatus(status);
        // Stored before it is added to the list and started, so its id is bound when the first
        // callback's save() runs saveOrUpdate. If this throws, nothing is started, but the old
        // record is already gone.
        db().saveBindingId(info);
        downloadInfoList.add(info);
        start(info, callback);
    }

    /** 继续一个暂停的下载（从已下载的部分接着下） */
    public void resumeDownload(String downloadId, RequestCallBack<File> callback) throws DbException {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info == null) {
            return;
        }
        // Drops any transfer still running for this id before a new one writes to the same file
        // and replaces the map entry.
        cancelHandler(info);
        info.setStatus(DownloadInfo.STATUS_LOADING);
        db().saveOrUpdate(info);
        start(info, callback);
    }

    /** 暂停下载，记录和已下载的文件保留 */
    public void stopDownload(String downloadId) throws DbException {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info == null) {
            return;
        }
        // Progress keeps the value from the last onLoading save; only the status changes here.
        cancelHandler(info);
        info.setStatus(DownloadInfo.STATUS_STOPPED);
        db().saveOrUpdate(info);
    }

    /** 停止下载并删除记录（文件不删） */
    public void removeDownload(String downloadId) throws DbException {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info == null) {
            return;
        }
        cancelHandler(info);
        // Removed from the list before the row is deleted, so a late callback for this record sees
        // it missing in save() and writes nothing.
        downloadInfoList.remove(info);
        db().delete(info);
    }

    /** 停止所有下载并删除所有记录 */
    public void removeDownloadAll() throws DbException {
        for (DownloadInfo info : downloadInfoList) {
            cancelHandler(info);
        }
        // Clearing the list makes save() ignore any late callbacks from the cancelled transfers.
        downloadInfoList.clear();
        db().deleteAll(DownloadInfo.class);
    }

    private void start(DownloadInfo info, RequestCallBack<File> callback) {
        // autoResume and autoRename come from the record, so a resume repeats the options chosen
        // when the download was added.
        HttpHandler<File> handler = http.download(info.getDownloadUrl(), info.getFileSavePath(),
                info.isAutoResume(), info.isAutoRename(), new ManagerCallBack(info, callback));
        // Replaces any handler already stored for this id; callers cancel that one first.
        handlers.put(info.getDownloadId(), handler);
    }

    private void cancelHandler(DownloadInfo info) {
        // Taken out of the map before cancelling, so cancelHandler does nothing if called twice.
        HttpHandler<File> handler = handlers.remove(info.getDownloadId());
        if (handler != null) {
            handler.cancel();
        }
    }

    private void save(DownloadInfo info) {
        // contains compares by reference because DownloadInfo does not override equals, so only
        // the exact object held in the list is saved.
        if (!downloadInfoList.contains(info)) {
            return;
        }
        try {
            // Failures are logged and swallowed, so a database error never reaches the HTTP
            // callback or the caller.
            db().saveOrUpdate(info);
        } catch (DbException e) {
            LogUtils.e("DownloadManager", "保存下载记录失败: " + e.getMessage());
        }
    }

    /** 先更新下载记录，再转给调用方的回调 */
    private class ManagerCallBack extends RequestCallBack<File> {
        private final DownloadInfo info;
        private final RequestCallBack<File> callback;

        ManagerCallBack(DownloadInfo info, RequestCallBack<File> callback) {
            this.info = info;
            this.callback = callback;
        }

        @Override
        public void onStart() {
            // Changed only in memory; the next onLoading save writes it.
            info.setStatus(DownloadInfo.STATUS_LOADING);
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Writes the row on every progress callback. For example, total 1000 and current 250
            // store fileLength 1000 and progress 250.
            info.setFileLength(total);
            info.setProgress(current);
            save(info);
            if (callback != null) {
                callback.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onCancelled() {
            // Only forwards: stopDownload and removeDownload, the code paths here that cancel a
            // handler, have already updated or deleted the record.
            if (callback != null) {
                callback.onCancelled();
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // The transfer is over, so a later stop or remove finds no handler to cancel.
            handlers.remove(info.getDownloadId());
            info.setStatus(DownloadInfo.STATUS_SUCCESS);
            // Marks the record complete. If onLoading never ran, fileLength is still 0 and
            // progress becomes 0 as well.
            info.setProgress(info.getFileLength());
            save(info);
            if (callback != null) {
                callback.onSuccess(responseInfo);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            handlers.remove(info.getDownloadId());
            // A failed download is stored as paused, so resumeDownload can pick it up later.
            info.setStatus(DownloadInfo.STATUS_STOPPED);
            save(info);
            if (callback != null) {
                callback.onFailure(error, msg);
            }
        }
    }
}
