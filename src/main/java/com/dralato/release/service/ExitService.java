package com.dralato.release.service;

/**
 * Holds the listener that a platform reports a confirmed exit, or a failed exit call, to.
 */
public class ExitService {
    public interface GameExitListener {
        void onSuccess();
        void onFail(String msg);
    }
}
