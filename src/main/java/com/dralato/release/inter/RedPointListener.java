/*
 * Receives a red-point answer: status code, message and time value.
 */
package com.dralato.release.inter;

public interface RedPointListener {
    void onResult(int code, String msg, long time);
}
