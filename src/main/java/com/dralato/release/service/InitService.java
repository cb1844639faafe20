package com.dralato.release.service;

/**
 * Holds the listener that a platform reports its initialisation to.
 */
public class InitService {
    public interface GameInitListener {
        void initSuccess(boolean flag, String msg);

        void initFail(String msg);
    }
}
