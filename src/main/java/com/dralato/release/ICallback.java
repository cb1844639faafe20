package com.dralato.release;

import com.dralato.release.model.UserInfoModel;

/**
 * Results of YYReleaseSDK calls. onError codes: 1 init, 2 login, 3 pay, 4 create role, 5 role info,
 * 6 logout, 7 exit.
 */
public interface ICallback {
    void initSuccess();

    void loginSuccess(UserInfoModel userInfo);

    void setGameInfoSuccess(String loginTime);

    void createRoleSuccess();

    void logoutSuccess();

    void paySuccess(String msg);

    void onError(int what, String msg);

    void exitSuccess();
}
