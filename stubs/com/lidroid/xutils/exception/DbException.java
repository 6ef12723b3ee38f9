// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves: written from the app's callers.
package com.lidroid.xutils.exception;

/**
 * 数据库操作失败（DbUtils 抛出，调用方都在 try/catch 里）。
 */
public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
