package com.dralato.release.net;

/**
 * The answer to a StringRequest, delivered on the main thread.
 */
public interface IHttpResponse {
    void onSuccess(String body);

    void onFail(String msg);
}
