/*
 * Base for the channel platforms that YYReleaseSDK drives. Subclasses implement the channel calls,
 * while this class supplies manifest lookup, the release-server token step and no-op lifecycle
 * hooks. init records the Activity in mActivity, and TokenListener later reads it for the app id,
 * so init must run before a token answer arrives. A login ends through getToken: a GetTokenApi is
 * sent by NetTask, and TokenListener completes the UserInfoModel and calls the login listener on
 * the main thread.
 */
package com.dralato.release.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dralato.release.ICallback;
import com.dralato.release.api.GetTokenApi;
import com.dralato.release.inter.OnKeyPress;
import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.model.UserInfoModel;
import com.dralato.release.net.JsonCallback;
import com.dralato.release.net.NetTask;
import com.dralato.release.service.CreateRoleService;
import com.dralato.release.service.ExitService;
import com.dralato.release.service.InitService;
import com.dralato.release.service.LevelUpdateService;
import com.dralato.release.service.LogOutService;
import com.dralato.release.service.LoginService;
import com.dralato.release.service.OrderGenerateService;
import com.dralato.release.service.SetGameInfoService;
import com.dralato.release.util.SDKUtils;

import org.json.JSONObject;

/**
 * A channel platform behind YYReleaseSDK: the channel SDK's calls, the lifecycle, and the token
 * request that ends a login.
 */
public abstract class BasePlatform {
    /**
     * Set only in init here; TokenListener reads it, so an overriding init has to keep this
     * assignment.
     */
    protected Activity mActivity;

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Copied into UserInfoModel.pid when a token arrives.
     */
    public abstract String getPlatformId();

    /**
     * A manifest meta-data value as a String (a number comes back as its digits); null when absent.
     */
    public static String getValue(Context context, String key) {
        try {
            // Looks in this app's own package; a manifest with no meta-data at all also yields
            // null rather than throwing.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks the release server for the token; the listener finishes the login.
     */
    public void getToken(GetTokenApi api, TokenListener listener) {
        // The response must be set before execute, because NetTask reads it once the HTTP call
        // ends; the listener then runs on the main thread.
        api.setResponse(listener);
        new NetTask().execute(api);
    }

    /**
     * YYReleaseSDK calls this right after creating the platform and before init.
     */
    public void onAppCreate(Application application) {
    }

    /**
     * Only records the Activity; the listener and callback are left for subclasses to use.
     */
    public void init(Activity activity, InitService.GameInitListener listener, ICallback callback) {
        mActivity = activity;
    }

    public abstract void login(Activity activity, LoginService.GameLoginListener listener);

    public abstract void showFloat(Activity activity);

    public abstract void logOut(Activity activity, LogOutService.GameLogoutListener listener, GameInfo gameInfo);

    public abstract void exit(Activity activity, ExitService.GameExitListener listener, GameInfo gameInfo);

    public abstract void pay(Activity activity, GamePayInfo payInfo, String orderId, GameInfo gameInfo, String notifyUrl, OrderGenerateService.OrderGenerateListener listener);

    public abstract void createRole(Activity activity, GameInfo gameInfo, CreateRoleService.CreateRoleListener listener);

    public abstract void setGameInfo(Activity activity, GameInfo gameInfo, SetGameInfoService.SetGameInfoListener listener);

    public abstract void levelUpdate(Activity activity, GameInfo gameInfo, LevelUpdateService.LevelUpdateListener listener);

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestory(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onNewIntent(Intent intent, Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
    }

    /**
     * Runs this platform's exit; a confirmed exit, or a failed exit call, calls onKeyPress.exitGame().
     */
    public void onBackKey(Activity activity, final OnKeyPress onKeyPress) {
        // GameInfo is null here, so each subclass's exit must accept a null GameInfo; both
        // outcomes end the game the same way.
        exit(activity, new ExitService.GameExitListener() {
            @Override
            public void onSuccess() {
                onKeyPress.exitGame();
            }

            @Override
            public void onFail(String msg) {
                onKeyPress.exitGame();
            }
        }, null);
    }

    /** True when the game shows its own logout button. */
    public boolean suportLogoutUI() {
        return false;
    }

    /**
     * Finishes a login with the release server's answer: the token becomes the session id.
     */
    public class TokenListener extends JsonCallback {
        /**
         * An inner class, so it can reach mActivity and getPlatformId of the platform that started
         * the login.
         */
        private final UserInfoModel user;
        private final LoginService.GameLoginListener listener;

        public TokenListener(UserInfoModel user, LoginService.GameLoginListener listener) {
            this.user = user;
            this.listener = listener;
        }

        @Override
        public void onSuccess(JSONObject json) {
            // optString yields "" when the reply has no token, and the login still succeeds; a
            // body that is not JSON never gets here, because JsonCallback sends it to onFail.
            user.sessionId = json.optString("token");
            user.appId = SDKUtils.getAppId(mActivity);
            user.pid = getPlatformId();
            listener.LoginSuccess(user);
        }

        @Override
        public void onFail(String msg) {
            // Transport errors, non-200 statuses and non-JSON bodies all reach the game as a login
            // failure.
            listener.LoginFail(msg);
        }
    }
}
