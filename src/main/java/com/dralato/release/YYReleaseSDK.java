/*
 * Fronts a channel platform for the game. One process-wide instance lazily creates a
 * JiuYou_Platform on the first call that passes an Activity. Each game call is forwarded to it
 * with a small listener that turns the platform's answer into an ICallback call or an error code.
 * sdkInit also loads the release server address into Url.BASE_URL, which the token request needs,
 * so it should run before login. The lifecycle forwarders never create the platform and stay
 * silent until some call has made it. The support-function and red-point queries answer at once
 * without consulting the platform.
 */
package com.dralato.release;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dralato.release.api.Url;
import com.dralato.release.inter.OnKeyPress;
import com.dralato.release.inter.RedPointListener;
import com.dralato.release.inter.SupportFuncListener;
import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.model.UserInfoModel;
import com.dralato.release.platform.BasePlatform;
import com.dralato.release.platform.JiuYou_Platform;
import com.dralato.release.service.CreateRoleService;
import com.dralato.release.service.ExitService;
import com.dralato.release.service.InitService;
import com.dralato.release.service.LevelUpdateService;
import com.dralato.release.service.LogOutService;
import com.dralato.release.service.LoginService;
import com.dralato.release.service.OrderGenerateService;
import com.dralato.release.service.SetGameInfoService;

/**
 * The release SDK's entry: hands each call to the channel platform and reports through ICallback
 * (onError codes: 1 init, 2 login, 3 pay, 4 create role, 5 role info, 6 logout).
 */
public class YYReleaseSDK {
    private static final String TAG = "YYReleaseSDK";
    /**
     * Eagerly built singleton, so getInstance needs no locking; the platform field below is the
     * state that every call shares.
     */
    private static final YYReleaseSDK INSTANCE = new YYReleaseSDK();
    private BasePlatform platform;

    public static YYReleaseSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the platform once and then reuses it; onAppCreate receives the Application of the
     * first Activity passed in, and later Activities do not repeat it.
     */
    private BasePlatform platform(Activity activity) {
        if (platform == null) {
            platform = new JiuYou_Platform();
            platform.onAppCreate(activity.getApplication());
        }
        return platform;
    }

    /**
     * Shows the agreement dialog on every start; only an agreed one initialises the platform.
     */
    public void sdkInit(final Activity activity, final ICallback cb) {
        // Read before the dialog appears, so the address is set even when the user rejects; a
        // missing meta-data key leaves BASE_URL null.
        Url.BASE_URL = BasePlatform.getValue(activity, "YY_BASE_URL");
        Log.d(TAG, "sdkInit: BASE_URL = " + Url.BASE_URL);
        // The platform is created here, before consent, so p exists for the dialog callbacks; only
        // onAgree calls init, which is where BasePlatform records the Activity.
        final BasePlatform p = platform(activity);
        new AgreementDialog(activity, new AgreementDialog.CallBack() {
            @Override
            public void onAgree() {
                // The ICallback is handed to the platform itself as well as the listener that maps
                // initFail to code 1.
                p.init(activity, new InitService.GameInitListener() {
                    @Override
                    public void initSuccess(boolean flag, String msg) {
                        cb.initSuccess();
                    }

                    @Override
                    public void initFail(String msg) {
                        cb.onError(1, msg);
                    }
                }, cb);
            }

            @Override
            public void onReject() {
                Log.d(TAG, "sdkInit: agreement rejected");
                cb.onError(1, "user rejected the agreement");
            }
        }).show();
    }

    public void sdkLogin(final Activity activity, final ICallback cb) {
        platform(activity).login(activity, new LoginService.GameLoginListener() {
            @Override
            public void LoginSuccess(UserInfoModel user) {
                // The field is already non-null here because platform(activity) ran when the login
                // started; the float is shown before the game hears of the login.
                platform.showFloat(activity);
                cb.loginSuccess(user);
            }

            @Override
            public void LoginFail(String msg) {
                cb.onError(2, msg);
            }
        });
    }

    public void doPay(Activity activity, GameInfo gameInfo, GamePayInfo payInfo, final ICallback cb) {
        // The order id and notify URL are read from payInfo and passed separately, alongside the
        // whole object.
        platform(activity).pay(activity, payInfo, payInfo.getCpOrderId(), gameInfo, payInfo.getNotifyUrl(), new OrderGenerateService.OrderGenerateListener() {
            @Override
            public void onSuccess(String msg) {
                cb.paySuccess(msg);
            }

            @Override
            public void onFail(String msg) {
                cb.onError(3, msg);
            }
        });
    }

    public void onSdkLogOut(Activity activity, GameInfo gameInfo, final ICallback cb) {
        platform(activity).logOut(activity, new LogOutService.GameLogoutListener() {
            @Override
            public void logoutSuccess() {
                cb.logoutSuccess();
            }

            @Override
            public void logoutFail(String msg) {
                cb.onError(6, msg);
            }
        }, gameInfo);
    }

    public void onSdkExit(Activity activity, GameInfo gameInfo, final ICallback cb) {
        platform(activity).exit(activity, new ExitService.GameExitListener() {
            @Override
            public void onSuccess() {
                cb.exitSuccess();
            }

            @Override
            public void onFail(String msg) {
                cb.onError(7, msg);
            }
        }, gameInfo);
    }

    public void createRole(Activity activity, GameInfo gameInfo, final ICallback cb) {
        platform(activity).createRole(activity, gameInfo, new CreateRoleService.CreateRoleListener() {
            @Override
            public void onSuccess() {
                cb.createRoleSuccess();
            }

            @Override
            public void onFail(String msg) {
                cb.onError(4, msg);
            }
        });
    }

    /**
     * The login time given to setGameInfoSuccess is now in Unix seconds when entering the server,
     * else "".
     */
    public void setGameInfo(Activity activity, GameInfo gameInfo, final boolean isEnterServer, final ICallback cb) {
        platform(activity).setGameInfo(activity, gameInfo, new SetGameInfoService.SetGameInfoListener() {
            @Override
            public void onSuccess() {
                // Example: a currentTimeMillis of 1234567 becomes "1234" by integer division; when
                // isEnterServer is false the game gets an empty string instead of a time.
                cb.setGameInfoSuccess(isEnterServer ? String.valueOf(System.currentTimeMillis() / 1000) : "");
            }

            @Override
            public void onFail(String msg) {
                cb.onError(5, msg);
            }
        });
    }

    public void levelUpdate(Activity activity, GameInfo gameInfo) {
        // The result is only logged; this method takes no ICallback, so the game is never told
        // whether the level upload worked.
        platform(activity).levelUpdate(activity, gameInfo, new LevelUpdateService.LevelUpdateListener() {
            @Override
            public void LevelUpdateSuccess() {
                Log.d(TAG, "levelUpdate success");
            }

            @Override
            public void LevelUpdateFail() {
                Log.d(TAG, "levelUpdate fail");
            }
        });
    }

    /** The platform offers no extra functions ("vipService", "community"): code 1, false. */
    public void checkSupportFunc(Activity activity, String name, SupportFuncListener listener) {
        // Answers synchronously on the caller's thread and never creates or asks the platform;
        // e.g. name "shop" gives (1, "shop not supported", false).
        listener.onResult(1, name + " not supported", false);
    }

    public void invokeSupportFunc(Activity activity, String name, SupportFuncListener listener) {
        listener.onResult(1, name + " not supported", false);
    }

    public void invokeRedPoint(Activity activity, String name, RedPointListener listener) {
        // The same fixed answer for any name, with 0 as the time value.
        listener.onResult(1, name + " not supported", 0);
    }

    // Lifecycle: nothing happens before sdkInit has made the platform.

    public void onBackKey(Activity activity, OnKeyPress onKeyPress) {
        Log.d(TAG, "onBackKey");
        // Without a platform the back key is only logged and onKeyPress is never called, so the
        // game gets no exit signal.
        if (platform != null) platform.onBackKey(activity, onKeyPress);
    }

    public void onSdkDestory(Activity activity) {
        Log.d(TAG, "onSdkDestory");
        if (platform != null) platform.onDestory(activity);
    }

    public void onCreate(Activity activity) {
        if (platform != null) platform.onCreate(activity);
    }

    public void onSdkStart(Activity activity) {
        if (platform != null) platform.onStart(activity);
    }

    public void onSdkResume(Activity activity) {
        if (platform != null) platform.onResume(activity);
    }

    public void onSdkPause(Activity activity) {
        if (platform != null) platform.onPause(activity);
    }

    public void onSdkStop(Activity activity) {
        if (platform != null) platform.onStop(activity);
    }

    public void onRestart(Activity activity) {
        if (platform != null) platform.onRestart(activity);
    }

    public void onNewIntent(Intent intent, Activity activity) {
        if (platform != null) platform.onNewIntent(intent, activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (platform != null) platform.onActivityResult(requestCode, resultCode, data, activity);
    }
}
