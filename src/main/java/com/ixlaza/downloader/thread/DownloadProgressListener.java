package com.ixlaza.downloader.thread;

/**
 * 多线程下载的进度回调。
 */
public interface DownloadProgressListener {

    /**
     * @param downloadedSize 已下载的总字节数
     * @param tag            FileDownloader.download 传入的标记（如列表位置）
     */
    void onDownloadSize(int downloadedSize, int tag);
}
