/*
 * Moves a StringRequest off the caller's thread. Each execute starts a new thread that calls
 * HttpEngine.request with the request's method, URL and params. If a response is set, it then
 * posts one callback to that response on the main looper.
 */
package com.dralato.release.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

/**
 * Runs a StringRequest on a background thread and posts the answer to the main thread: HTTP 200
 * gives onSuccess(body), any other status or an I/O error onFail.
 */
public class NetTask {
    private static final String TAG = "NetTask";

    public void execute(final StringRequest request) {
        // Bound to the main looper rather than the caller's, so execute may be called from any
        // thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    HttpEngine.Result result = HttpEngine.request(request.getMethod(), request.getUrl(), request.getParams());
                    Log.d(TAG, request.getUrl() + " -> " + result.code);
                    // Only exactly 200 counts; a 201 or 204 also ends in onFail, e.g. as "HTTP
                    // 204: ".
                    if (result.code == 200) {
                        body = result.body;
                    } else {
                        error = "HTTP " + result.code + ": " + result.body;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    error = e.toString();
                }
                final IHttpResponse response = request.getResponse();
                if (response == null) {
                    // With no response set, the request is still sent but its outcome is dropped.
                    return;
                }
                // Copied to final locals for the inner Runnable; fail being null is what selects
                // onSuccess, so a 200 with an empty body still succeeds.
                final String ok = body;
                final String fail = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fail == null) {
                            response.onSuccess(ok);
                        } else {
                            response.onFail(fail);
                        }
                    }
                });
            }
        }).start();
    }
}
