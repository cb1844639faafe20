package com.dralato.release.service;

/**
 * Holds the listener that a platform reports a confirmed exit to.
 */
public class ExitService {
    public interface GameExitListener {
        void onSuccess();
    }
}
