package com.ixlaza.downloader.thread;

/**
 * 获取文件大小的回调，由 SdCardTools.getFileSize(url, callback, context) 在主线程调用。
 * 子类覆盖 callback 处理得到的大小。
 */
public class FileLenghtCallback {

    /**
     * @param fileLength 文件大小（字节），取不到时为 0
     */
    public void callback(long fileLength) {
    }
}
