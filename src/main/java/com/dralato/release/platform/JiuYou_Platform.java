/*
 * Adapts the UCGameSdk channel SDK to the BasePlatform contract. Each public operation stores the
 * caller's listener in a field and calls the SDK; the anonymous SDKEventReceiver later reports the
 * SDK's events back through that stored listener. Login takes two steps: the SDK delivers a sid,
 * JiuYou_LoginSession sends it to the server, and the returned userid becomes loginUid, which is
 * then exchanged for a token. Payment first fetches a sign through JiuYou_PaySign and then calls
 * the SDK pay with loginUid, so it relies on a completed login. init must run first, because it
 * registers the receiver and configures the SDK; onDestory unregisters the receiver.
 */
package com.dralato.release.platform;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.dralato.release.ICallback;
import com.dralato.release.api.GetTokenApi;
import com.dralato.release.inter.OnKeyPress;
import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.model.UserInfoModel;
import com.dralato.release.net.JsonCallback;
import com.dralato.release.service.CreateRoleService;
import com.dralato.release.service.ExitService;
import com.dralato.release.service.InitService;
import com.dralato.release.service.LevelUpdateService;
import com.dralato.release.service.LogOutService;
import com.dralato.release.service.LoginService;
import com.dralato.release.service.OrderGenerateService;
import com.dralato.release.service.SetGameInfoService;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

public class JiuYou_Platform extends BasePlatform {
    private static final String TAG = JiuYou_Platform.class.getSimpleName();
    /**
     * Each listener field is overwritten by every call of the matching method and read later by
     * the receiver's handlers, so only the most recent caller of init, login, logOut, exit or pay
     * is notified.
     */
    private InitService.GameInitListener initListener;
    private LoginService.GameLoginListener loginListener;
    private LogOutService.GameLogoutListener logoutListener;
    private ExitService.GameExitListener exitListener;
    private OrderGenerateService.OrderGenerateListener payListener;
    private String gameId;//游戏id，取自配置项 JiuYou_GameId
    /**
     * Stays null until a server session check succeeds; pay sends it to the SDK as accountId.
     */
    private String loginUid;//登录成功返回uid

    /**
     * Handlers are matched to SDK events by the number in each Subscribe annotation, and they only
     * fire between registration in init and unregistration in onDestory.
     */
    private SDKEventReceiver receiver = new SDKEventReceiver() {
        /**
         * 初始化成功后的回调
         */
        @Subscribe(event = 1)
        private void onInitSucc() {
            Log.e(TAG, "onInitSucc: ");
            initListener.initSuccess(false, null);

        }

        /**
         * 初始化失败后的回调
         */
        @Subscribe(event = 2)
        private void onInitFailed(String data) {
            Log.e(TAG, "onInitFailed: " + data);
            initListener.initFail(data);

        }

        /**
         * @param data 返回 sid，交由服务端验证登录状态。
         *             登录成功后的回调。
         */
        @Subscribe(event = 4)
        private void onLoginSucc(String data) {
            Log.e(TAG, "onLoginSucc: ");
            // The server checks the sid together with the configured gameId, which is set in init
            // from the JiuYou_GameId entry.
            HashMap<String, String> map = new HashMap<>();
            map.put("sid", data);
            map.put("gameId", gameId);

            JiuYou_LoginSession.check(JiuYou_Platform.this, map, new JsonCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    UserInfoModel userInfoModel = new UserInfoModel();
                    // optString yields an empty string, not null, when userid is missing from the
                    // reply.
                    loginUid = json.optString("userid");
                    userInfoModel.id = loginUid;
                    // The uid doubles as the user name because only userid is read from the
                    // session reply.
                    userInfoModel.userName = loginUid;
                    TokenListener listener = new TokenListener(userInfoModel, loginListener);

                    GetTokenApi getTokenApi = new GetTokenApi();
                    getTokenApi.setUid(loginUid);
                    // getToken receives this uid and a TokenListener built from the user model and
                    // loginListener; from here on, the login result depends on that exchange.
                    getTokenApi.setIsAuthenticated(false);
                    getToken(getTokenApi, listener);
                }

                @Override
                public void onFail(String msg) {
                    // A failed server check fails the login even though the SDK login itself
                    // succeeded.
                    loginListener.LoginFail(msg);
                }
            });
        }

        /**
         * 登录失败后的回调。
         */
        @Subscribe(event = 5)
        private void onLoginFailed(String data) {
            Log.e(TAG, "onLoginFailed: ");
            loginListener.LoginFail(data);

        }

        /**
         * 订单创建成功后的回调。
         *
         * @param orderInfo 订单的详细信息
         */
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            Log.e(TAG, "onCreateOrderSucc: " + "orderInfo = " + orderInfo);
            // Order creation is reported to the game as payment success, with an empty string
            // argument.
            payListener.onSuccess("");
        }

        /**
         * 支付用户直接退出后的回调。
         *
         * @param orderInfo 订单的详细信息
         */
        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            Log.e(TAG, "onPayUserExit: " + "orderInfo" + orderInfo);
            // Closing the pay screen counts as success only when
            // FunctionSupport.supportPayCloseCallback is set; otherwise the pay listener gets no
            // call for this case.
            if (FunctionSupport.supportPayCloseCallback) {
                payListener.onSuccess("");
            }
        }


        /**
         * 注销成功后的回调。
         */
        @Subscribe(event = 13)
        private void onLogoutSucc() {
            Log.e(TAG, "onLogoutSucc: ");
            logoutListener.logoutSuccess();

        }

        /**
         * 注销失败后的回调。
         */
        @Subscribe(event = 14)
        private void onLogoutFailed() {
            Log.e(TAG, "onLogoutFailed: ");
            // This handler takes no data from the SDK, so an empty message is passed.
            logoutListener.logoutFail("");
        }

        /**
         * 退出游戏成功后的回调。
         */
        @Subscribe(event = 15)
        private void onExit(String data) {
            Log.e(TAG, "onExit: " + data);
            exitListener.onSuccess();
        }

        /**
         * 退出界面被关闭后的回调。
         */
        @Subscribe(event = 16)
        private void onExitCanceled(String data) {
            // Cancelling the exit screen only logs; exitListener receives no call.
            Log.e(TAG, "onExitCanceled: " + data);
        }
    };


    @Override
    public void onAppCreate(Application application) {
        super.onAppCreate(application);
        Log.e(TAG, "application oncreate: " );
    }

    /**
     * 完成游戏初始化工作
     */
    @Override
    public void init(Activity mActivity, InitService.GameInitListener initListener, ICallback callback) {
        // super.init runs first. initListener must be stored before the receiver is registered,
        // because the receiver's init handlers read it.
        super.init(mActivity, initListener, callback);
        this.mActivity = mActivity;
        Log.e(TAG, "init: ");
        this.initListener = initListener;

        // With an empty platform id, init stops after a toast, without registering the receiver or
        // calling initListener.
        if (TextUtils.isEmpty(getPlatformId())) {
            Toast.makeText(mActivity, "pid is null", Toast.LENGTH_LONG).show();
            return;
        }

        // getValue reads the JiuYou_GameId configuration entry, which must be an integer string
        // for the parseInt below.
        gameId = getValue(mActivity,"JiuYou_GameId");

        // Registered before initSdk so that the init success or failure event reaches the
        // receiver.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
        /** 设置SDK参数 */
        ParamInfo gameParamInfo = new ParamInfo();
        gameParamInfo.setGameId(Integer.parseInt(gameId));
        // Portrait orientation is fixed here, not read from configuration.
        gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        try {
            UCGameSdk.defaultSdk().initSdk(mActivity, sdkParams);

        } catch (AliLackActivityException e) {
            e.printStackTrace();
            // Only a missing-activity error is caught here; other outcomes arrive through the
            // receiver's init handlers.
            initListener.initFail("初始化异常");
        }

    }

    /**
     * 完成游戏登录功能
     */
    @Override
    public void login(Activity mActivity, LoginService.GameLoginListener loginListener) {
        Log.e(TAG, "login: ");
        this.mActivity = mActivity;
        this.loginListener = loginListener;
        try {
            // The outcome arrives later through the receiver's login handlers, which use the
            // loginListener stored above; here only the two SDK exceptions are turned into
            // LoginFail.
            UCGameSdk.defaultSdk().login(mActivity, null);
        } catch (AliLackActivityException e) {
            loginListener.LoginFail("登录异常");
            e.printStackTrace();
        } catch (AliNotInitException e) {
            loginListener.LoginFail("登录异常");
            e.printStackTrace();
        }
    }

    /**
     * 显示悬浮框
     */
    @Override
    public void showFloat(Activity activity) {
        // No floating window is shown; the call only logs.
        Log.e(TAG, "showFloat: ");
    }

    /**
     * 完成游戏注销功能
     */
    @Override
    public void logOut(Activity activity, LogOutService.GameLogoutListener logoutListener, GameInfo gameInfo) {
        Log.e(TAG, "logOut: ");
        // Stored before the SDK call because the logout handlers read this field.
        this.logoutListener = logoutListener;
        /** 渠道 SDK 登出 */
        try {
            UCGameSdk.defaultSdk().logout(activity, null);

        } catch (AliLackActivityException e) {
            e.printStackTrace();
            logoutListener.logoutFail("登出异常");
        } catch (AliNotInitException e) {
            e.printStackTrace();
            logoutListener.logoutFail("登出异常");
        }
    }

    /**
     * 完成游戏退出功能
     */
    @Override
    public void exit(Activity activity, ExitService.GameExitListener exitListener, GameInfo gameInfo) {
        Log.e(TAG, "exit: ");
        this.exitListener = exitListener;
        try {
            // A failed call is reported through onFail; otherwise exitListener is called when event
            // 15 arrives.
            UCGameSdk.defaultSdk().exit(activity, null);
        } catch (Exception e) {
            e.printStackTrace();
            exitListener.onFail("退出异常");
        }

    }

    @Override
    public void pay(final Activity activity, GamePayInfo gamePayInfo, final String orderId, GameInfo gameInfo, final String notifyUrl, final OrderGenerateService.OrderGenerateListener listener) {
        // The money string is divided by 100: "650" gives 6.5, which is later formatted as "6.50"
        // for the SDK.
        final double amount = Double.parseDouble(gamePayInfo.getMoney()) / 100d;
        Log.e(TAG, "pay: ");
        mActivity = activity;
        payListener = listener;

        /** 启动充值业务 */
        HashMap<String, String> map = new HashMap<>();
        // The same callbackInfo and cpOrderId go into the SDK params below, alongside the sign the
        // server returns for them.
        map.put("callbackInfo", "1");
        map.put("cpOrderId", orderId);
        JiuYou_PaySign.check(JiuYou_Platform.this, map, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.e(TAG, "JiuYou_PaySign.check onSuccess: ");
                SDKParams sdkParams = new SDKParams();
                sdkParams.put("callbackInfo", "1");
                sdkParams.put("notifyUrl", notifyUrl);
                // The pattern always gives two decimals and at least one integer digit: 0.5
                // becomes "0.50" and 12 becomes "12.00".
                sdkParams.put("amount", new DecimalFormat("0.00").format(amount));
                sdkParams.put("cpOrderId", orderId);
                // loginUid comes from the last successful session check, so a login must have
                // finished before pay.
                sdkParams.put("accountId", loginUid);
                sdkParams.put("signType", "MD5");
                // optString yields an empty sign if the server reply has none, and the SDK call is
                // still made.
                sdkParams.put("sign", json.optString("sign"));
                Log.e(TAG, "JiuYou_PaySign.check onSuccess: " + "sdkParams = " + sdkParams);
                try {
                    // The SDK reports order creation or the user leaving payment through the
                    // receiver, which calls the payListener stored above.
                    UCGameSdk.defaultSdk().pay(activity, sdkParams);

                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFail("充值异常");
                }

            }

            @Override
            public void onFail(String msg) {
                // A signing failure stops the payment before the SDK is called.
                listener.onFail(msg);
            }
        });
    }

    /**
     * Builds the role payload shared by createRole, setGameInfo and levelUpdate, so all three
     * submit the same fields taken from GameInfo.
     */
    private SDKParams adapterRoleInfo(GameInfo gameInfo) {
        SDKParams roleInfo = new SDKParams();
        roleInfo.put("roleId", gameInfo.getRoleId());
        roleInfo.put("roleName", gameInfo.getRoleName());
        roleInfo.put("roleLevel",  gameInfo.getRoleLevel());
        roleInfo.put("roleCTime", gameInfo.getCreateTime());
        roleInfo.put("zoneId", gameInfo.getZoneId());
        roleInfo.put("zoneName", gameInfo.getZoneName());
        return roleInfo;
    }

    /**
     * 角色创建接口
     * （统一返回的都是成功的）
     */
    @Override
    public void createRole(Activity mActivity, GameInfo gameInfo, CreateRoleService.CreateRoleListener listener) {
        Log.e(TAG, "createRole: ");
        // Success is reported before submitting; if submitRoleData throws, onFail follows as well.
        listener.onSuccess();
        this.mActivity = mActivity;
        try {
            UCGameSdk.defaultSdk().submitRoleData(mActivity, adapterRoleInfo(gameInfo));
        } catch (AliNotInitException e) {
            e.printStackTrace();
            listener.onFail("提交角色信息异常");
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            listener.onFail("提交角色信息异常");
        }
    }

    /**
     * 设置游戏信息 ，上报服务器
     * （统一返回的都是成功的）
     */
    @Override
    public void setGameInfo(Activity mActivity, GameInfo gameInfo, SetGameInfoService.SetGameInfoListener listener) {
        Log.e(TAG, "setGameInfo: ");
        // Same order as createRole: onSuccess comes first, and onFail is added only when the SDK
        // call throws.
        listener.onSuccess();
        this.mActivity = mActivity;
        try {
            UCGameSdk.defaultSdk().submitRoleData(mActivity, adapterRoleInfo(gameInfo));
        } catch (AliNotInitException e) {
            e.printStackTrace();
            listener.onFail("提交角色信息异常");
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            listener.onFail("提交角色信息异常");
        }
    }

    /**
     * 设置上报角色等级
     * （统一返回的都是成功的）
     */
    @Override
    public void levelUpdate(Activity mActivity, GameInfo gameInfo, LevelUpdateService.LevelUpdateListener listener) {
        Log.e(TAG, "levelUpdate: ");
        // LevelUpdateSuccess is sent first; LevelUpdateFail follows only on an SDK exception.
        listener.LevelUpdateSuccess();
        this.mActivity = mActivity;
        try {
            UCGameSdk.defaultSdk().submitRoleData(mActivity, adapterRoleInfo(gameInfo));
        } catch (AliNotInitException e) {
            e.printStackTrace();
            listener.LevelUpdateFail();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            listener.LevelUpdateFail();
        }
    }

    /**
     * The lifecycle hooks only forward to BasePlatform and log; the SDK receives no lifecycle
     * calls from this class except the unregistering in onDestory.
     */
    @Override
    public void onCreate(Activity mActivity) {
        super.onCreate(mActivity);
        Log.e(TAG, "onCreate: ");
    }


    @Override
    public void onStart(Activity mActivity) {
        super.onStart(mActivity);
        Log.e(TAG, "onStart: ");
    }

    @Override
    public void onResume(Activity mActivity) {
        super.onResume(mActivity);
        Log.e(TAG, "onResume: ");
    }

    @Override
    public void onPause(Activity mActivity) {
        super.onPause(mActivity);
        Log.e(TAG, "onPause: ");
    }

    @Override
    public void onStop(Activity mActivity) {
        super.onStop(mActivity);
        Log.e(TAG, "onStop: ");
    }

    @Override
    public void onDestory(Activity mActivity) {
        super.onDestory(mActivity);
        Log.e(TAG, "onDestory: ");
        // After this no receiver handler fires, so init must register again before further SDK
        // events are delivered to the listeners.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
    }

    @Override
    public void onBackKey(Activity activity, OnKeyPress onKeyPress) {
        Log.e(TAG, "onBackKey: ");
        // Back-key handling is left entirely to BasePlatform.
        super.onBackKey(activity, onKeyPress);
    }

    @Override
    public String getPlatformId() {
        // Fixed id that both request classes send as platformId and that init checks for
        // emptiness.
        return "107";
    }
    //是否需要自己展示注销按钮
    @Override
    public boolean suportLogoutUI() {
        return true;
    }
}
