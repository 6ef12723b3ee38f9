// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves: written from the app's callers.
package com.lidroid.xutils.exception;

/**
 * 下载失败的原因；exceptionCode 是 HTTP 状态码，连接或读写出错时为 0。
 */
public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
