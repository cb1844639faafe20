package com.dralato.release.service;

/**
 * Holds the listener that a platform reports a level upload to.
 */
public class LevelUpdateService {
    public interface LevelUpdateListener {
        void LevelUpdateSuccess();

        void LevelUpdateFail();
    }
}
