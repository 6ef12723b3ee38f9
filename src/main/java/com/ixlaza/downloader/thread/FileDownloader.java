/*
 * Downloads one URL with several threads, each fetching its own byte range into one preallocated
 * file, and stores each thread's byte count through FileService so a later run resumes where it
 * stopped. The constructor fetches the remote size and loads saved counts. download() resets those
 * counts if they don't fit the thread count, starts one DownloadThread per range, and polls until
 * all threads finish, one fails or exit() is called. The shared total and per-thread map change
 * only inside the synchronized append.
 */
package com.ixlaza.downloader.thread;

import android.content.Context;

import com.ixlaza.downloader.util.LogUtils;
import com.ixlaza.downloader.util.SdCardTools;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 多线程断点下载：文件按线程数分段，各线程用 Range 请求下载自己的一段，进度记在 FileService 里，
 * 下次从记录处继续。文件保存为 saveDir/地址最后一段。下载完成后删除断点记录。
 * 构造时要联网取文件大小，须在子线程创建。
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";

    /** 当前正在使用的下载器 */
    public static FileDownloader fileDLoader;

    private final FileService fileService;
    private final String downloadUrl;
    private final File saveFile;
    private final int threadNum;
    private final int fileSize;
    /**
     * Bytes per thread, rounded up: 10 bytes over 3 threads gives 4, so the ranges are 0-3, 4-7
     * and 8-9.
     */
    private final int block;
    /** 线程 id（从 1 开始）→ 已下载字节数 */
    private final Map<Integer, Integer> data = new HashMap<Integer, Integer>();
    private int downloadSize = 0;
    /**
     * Each thread checks this before every read, so setting it stops them all, whether it is set
     * by exit() or by the poll loop on a failure.
     */
    private volatile boolean exited = false;

    public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) {
        this.fileService = new FileService(context);
        this.downloadUrl = downloadUrl;
        this.threadNum = threadNum;
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        this.saveFile = new File(saveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
        long size = SdCardTools.getFileSize(downloadUrl);
        // A size beyond the int range counts as unknown (0), which download() rejects.
        this.fileSize = size > Integer.MAX_VALUE ? 0 : (int) size;
        this.block = threadNum > 0 ? (fileSize + threadNum - 1) / threadNum : fileSize;

        Map<Integer, Integer> logData = fileService.getData(downloadUrl);
        // Saved counts are reused only when there is one per thread and the partial file is still
        // present; otherwise data stays empty and download() starts over.
        if (logData.size() == threadNum && saveFile.exists()) {
            data.putAll(logData);
            for (int len : data.values()) {
                downloadSize += len;
            }
        }
        fileDLoader = this;
    }

    /** 文件大小（字节），取不到时为 0 */
    public int getFileSize() {
        return fileSize;
    }

    /**
     * 开始下载，阻塞到完成、失败或 exit()。约每秒回调一次已下载的总字节数。
     *
     * @return 已下载的字节数，完成时等于 getFileSize()
     * @throws Exception 取不到文件大小或某个线程下载失败
     */
    public int download(DownloadProgressListener listener, int tag) throws Exception {
        if (fileSize <= 0 || threadNum <= 0) {
            throw new Exception("无法获取文件大小");
        }
        if (data.size() != threadNum) {
            data.clear();
            downloadSize = 0;
            for (int i = 1; i <= threadNum; i++) {
                data.put(i, 0);
            }
            fileService.delete(downloadUrl);
            fileService.save(downloadUrl, data);
        }
        RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
        // Setting the full length up front lets each thread seek to its own offset and write
        // independently.
        if (raf.length() != fileSize) {
            raf.setLength(fileSize);
        }
        raf.close();

        DownloadThread[] threads = new DownloadThread[threadNum];
        for (int i = 0; i < threadNum; i++) {
            threads[i] = new DownloadThread(i + 1);
            threads[i].start();
        }
        boolean running = true;
        while (running && !exited) {
            Thread.sleep(900);
            running = false;
            for (DownloadThread t : threads) {
                if (t.failed) {
                    exited = true;
                    throw new Exception("下载失败：" + t.error);
                }
                if (!t.finished) {
                    running = true;
                }
            }
            if (listener != null) {
                listener.onDownloadSize(getDownloadSize(), tag);
            }
        }
        // Records are deleted only on completion; after exit() they remain so the next run
        // resumes.
        if (getDownloadSize() >= fileSize) {
            fileService.delete(downloadUrl);
        }
        return getDownloadSize();
    }

    /** 停止下载，已下载的部分保留，下次继续 */
    public void exit() {
        exited = true;
    }

    private synchronized int getDownloadSize() {
        return downloadSize;
    }

    private synchronized void append(int threadId, int size) {
        downloadSize += size;
        data.put(threadId, data.get(threadId) + size);
    }

    private synchronized int getThreadLength(int threadId) {
        return data.get(threadId);
    }

    private class DownloadThread extends Thread {
        private final int threadId;
        volatile boolean finished = false;
        volatile boolean failed = false;
        String error;

        DownloadThread(int threadId) {
            this.threadId = threadId;
        }

        @Override
        public void run() {
            // Starts past what this thread already wrote: with block 4 and 3 bytes saved, thread 2
            // fetches bytes 7 to 7.
            int start = block * (threadId - 1) + getThreadLength(threadId);
            int end = Math.min(block * threadId, fileSize) - 1;
            // Ranges can overrun the file: 2 bytes over 3 threads gives block 1, so thread 3 gets
            // start 2 and end 1 and finishes at once.
            if (start > end) {
                finished = true;
                return;
            }
            HttpURLConnection conn = null;
            RandomAccessFile raf = null;
            try {
                conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                // Asks for an uncompressed body, so the bytes read map one to one onto file
                // offsets.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
                int code = conn.getResponseCode();
                // A 200 means the server ignored Range and is sending the file from byte 0, which
                // is usable only when this thread's range is the whole file.
                boolean whole = start == 0 && end == fileSize - 1;
                if (code != 206 && !(code == 200 && whole)) {
                    throw new Exception("HTTP " + code);
                }
                InputStream in = conn.getInputStream();
                raf = new RandomAccessFile(saveFile, "rw");
                raf.seek(start);
                byte[] buffer = new byte[8192];
                int len;
                int remaining = end - start + 1;
                // Reads are capped at remaining so nothing spills into the next thread's range;
                // the stored count is updated after every chunk.
                while (!exited && remaining > 0 && (len = in.read(buffer, 0, Math.min(buffer.length, remaining))) != -1) {
                    raf.write(buffer, 0, len);
                    remaining -= len;
                    append(threadId, len);
                    fileService.update(downloadUrl, threadId, getThreadLength(threadId));
                }
                in.close();
                // The stream ended early without an exit request; failing here lets the poll loop
                // stop the other threads.
                if (!exited && remaining > 0) {
                    throw new Exception("连接中断");
                }
                finished = true;
            } catch (Exception e) {
                LogUtils.e(TAG, "线程" + threadId + "下载失败: " + e.getMessage());
                error = e.getMessage();
                failed = true;
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception e) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
