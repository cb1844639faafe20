package com.dralato.release.service;

import com.dralato.release.model.UserInfoModel;

/**
 * Holds the listener that a platform reports a login to.
 */
public class LoginService {
    public interface GameLoginListener {
        void LoginSuccess(UserInfoModel user);

        void LoginFail(String msg);
    }
}
