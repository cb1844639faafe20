package com.dralato.release.service;

/**
 * Holds the listener that a platform reports a logout to.
 */
public class LogOutService {
    public interface GameLogoutListener {
        void logoutSuccess();

        void logoutFail(String msg);
    }
}
