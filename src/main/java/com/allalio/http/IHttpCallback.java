/*
 * Receives the outcome of one HttpUtils request: an IOException on failure, or the response body
 * text.
 */
package com.allalio.http;

import java.io.IOException;

public interface IHttpCallback {
    void onFail(IOException e);
    void onResponse(String result);
}
