// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves: written from the app's callers.
package com.lidroid.xutils.http;

/**
 * 请求成功时交给 RequestCallBack.onSuccess 的结果：下载时 result 是写好的文件。
 */
public class ResponseInfo<T> {

    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
