package com.dralato.release.service;

/**
 * Holds the listener that a platform reports a role info upload to.
 */
public class SetGameInfoService {
    public interface SetGameInfoListener {
        void onSuccess();

        void onFail(String msg);
    }
}
