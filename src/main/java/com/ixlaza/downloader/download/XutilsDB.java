/*
 * Reads and deletes DownloadInfo records by their downloadId through xUtils DbUtils. Each lookup
 * runs a raw query on the DownloadInfo table, takes the id of the matching row and passes it to
 * findById or deleteById. Exceptions are printed and swallowed, so callers get null or no change.
 */
package com.ixlaza.downloader.download;

import android.database.Cursor;

import com.lidroid.xutils.DbUtils;

/**
 * 操作数据库
 */
public class XutilsDB {

    public DownloadInfo findByDownLoadUrl(long downloadId, DbUtils dbUtils) {
        Cursor cursor = null;
        try {
            cursor = dbUtils.execQuery("select * from com_ixlaza_downloader_download_DownloadInfo where downloadId = " + downloadId);
            long id = 0;
            // With several matching rows the loop keeps the last one's id, so only that row is
            // returned or deleted.
            while (cursor.moveToNext()) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            }
            // An id of 0 is taken to mean that no row matched.
            if (id != 0) {
                return dbUtils.findById(DownloadInfo.class, id);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * 删除下载id
     */
    public void deleteDownloadId(long downloadId, DbUtils dbUtils) {
        Cursor cursor = null;
        try {
            cursor = dbUtils.execQuery("select * from com_ixlaza_downloader_download_DownloadInfo where downloadId = " + downloadId);
            long id = 0;
            while (cursor.moveToNext()) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            }
            if (id != 0) {
                dbUtils.deleteById(DownloadInfo.class, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }


    }


    /*删除所有下载数据*/
    public void deleteDownload(DbUtils dbUtils) {
        try {
            // Removes every row but keeps the table itself.
            dbUtils.execNonQuery("delete from com_ixlaza_downloader_download_DownloadInfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
