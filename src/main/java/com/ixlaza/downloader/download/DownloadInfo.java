/*
 * Plain record of one download, held by DownloadManager both in its in-memory list and as a
 * DbUtils row. The manager fills it in addNewDownload, and its callback rewrites status, progress
 * and fileLength while the transfer runs.
 */
package com.ixlaza.downloader.download;

/**
 * 一条游戏下载记录，存在 DbUtils 的表 com_ixlaza_downloader_download_DownloadInfo 中
 * （表名由类的全名而来，XutilsDB 直接用 SQL 查询它）。id 为主键，downloadId 为游戏的下载 id。
 */
public class DownloadInfo {

    /** 正在下载 */
    public static final long STATUS_LOADING = 1;
    /** 已暂停（或出错、程序重启后未继续） */
    public static final long STATUS_STOPPED = 0;
    /** 已下载完成 */
    public static final long STATUS_SUCCESS = 2;

    /**
     * Row primary key. It stays unset until saveBindingId in addNewDownload writes the generated
     * id back, and later saveOrUpdate calls use it to find the row.
     */
    private long id;
    private long downloadId;
    /**
     * Holds one of the STATUS_* constants; addNewDownload stores the caller's int here widened to
     * long.
     */
    private long status;
    private String downloadUrl;
    private String fileName;
    private String fileSavePath;
    /**
     * Last current value passed to onLoading. onSuccess sets it to fileLength, so progress /
     * fileLength reaches 1 once finished.
     */
    private long progress;
    private long fileLength;
    /**
     * Passed straight to HttpUtils.download each time the record is started or resumed, and
     * decides whether an existing partial file is continued.
     */
    private boolean autoResume;
    private boolean autoRename;

    public DownloadInfo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }
}
