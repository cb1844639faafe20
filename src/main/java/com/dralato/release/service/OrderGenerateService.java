package com.dralato.release.service;

/**
 * Holds the listener that a platform reports a payment to.
 */
public class OrderGenerateService {
    public interface OrderGenerateListener {
        void onSuccess(String msg);

        void onFail(String msg);
    }
}
