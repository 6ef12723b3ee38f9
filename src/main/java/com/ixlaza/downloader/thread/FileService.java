/*
 * Keeps resume records in a SQLite table, one row per URL and thread id holding that thread's byte
 * count. getData reads them as a map, save inserts a set of rows in one transaction, update
 * rewrites one thread's count, and delete drops every row for a URL. The helper opens the database
 * on the first getReadableDatabase or getWritableDatabase call, not in the constructor.
 */
package com.ixlaza.downloader.thread;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 多线程下载的断点记录：每个下载地址、每个线程已下载的字节数。
 * 构造时不打开数据库，第一次读写时才打开。
 */
public class FileService {

    private static final String DB_NAME = "download.db";
    private static final String TABLE = "filedownlog";

    private final DBOpenHelper openHelper;

    public FileService(Context context) {
        // Holding the application context keeps the helper from pinning an Activity; the passed
        // context is used only if there is none.
        Context app = context.getApplicationContext();
        openHelper = new DBOpenHelper(app != null ? app : context);
    }

    /**
     * 某个地址的断点记录：线程 id → 该线程已下载的字节数。没有记录时为空 Map。
     */
    public Map<Integer, Integer> getData(String path) {
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select threadid, downlength from " + TABLE + " where downpath=?",
                new String[]{path});
        try {
            while (cursor.moveToNext()) {
                // If a URL has two rows for the same thread id, the row read later overwrites the
                // earlier one in the map.
                data.put(cursor.getInt(0), cursor.getInt(1));
            }
        } finally {
            cursor.close();
        }
        return data;
    }

    /** 保存各线程的初始进度 */
    public void save(String path, Map<Integer, Integer> map) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // Inserts only add rows, so callers delete the URL's old rows first, as FileDownloader
        // does; the transaction makes either the whole set appear or none of it.
        db.beginTransaction();
        try {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                db.execSQL("insert into " + TABLE + "(downpath, threadid, downlength) values(?,?,?)",
                        new Object[]{path, entry.getKey(), entry.getValue()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** 更新某个线程已下载的字节数 */
    public void update(String path, int threadId, int pos) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.execSQL("update " + TABLE + " set downlength=? where downpath=? and threadid=?",
                new Object[]{pos, path, threadId});
    }

    /** 删除某个地址的断点记录（下载完成或文件被删掉时） */
    public void delete(String path) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.execSQL("delete from " + TABLE + " where downpath=?", new Object[]{path});
    }

    private static class DBOpenHelper extends SQLiteOpenHelper {

        DBOpenHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
