/*
 * Receives a support-function answer: status code, message and availability flag.
 */
package com.dralato.release.inter;

public interface SupportFuncListener {
    void onResult(int statusCode, String msg, boolean success);
}
