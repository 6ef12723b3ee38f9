// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves: written from the app's callers.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 下载回调。所有方法都在主线程（main looper）上调用。
 * onLoading 只在总长度已知（total > 0）时调用。
 */
public abstract class RequestCallBack<T> {

    public RequestCallBack() {
    }

    /** 开始连接之前 */
    public void onStart() {
    }

    /** 已写入 current 字节，共 total 字节（续传时都包括已有的部分） */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /** 调用 HttpHandler.cancel() 之后；此后不再有其它回调 */
    public void onCancelled() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
