/*
 * Adapts the YYReleaseSDK channel SDK to the SdkBase contract: SdkBase entry points for init,
 * login, payment, logout, exit, user-info upload, extension calls and the activity lifecycle
 * forward to the channel singleton along with the hosting Activity. Results come back
 * asynchronously through one shared ICallback. It turns them into the base class completion calls
 * (finishInit, loginDone, checkOrderDone, logoutDone, exitDone) and writes a client log step for
 * each. init must run first: login, checkOrder and upLoadUserInfo refuse to work until initSuccess
 * has set isInitSuccess, while the other methods only check that the instance and context exist.
 * Between checkOrder and the pay callbacks, the order being paid is kept in a field, and a flag
 * stops a closed pay view from reporting an order that already got a result.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.dralato.release.ICallback;
import com.dralato.release.YYReleaseSDK;
import com.dralato.release.inter.OnKeyPress;
import com.dralato.release.inter.RedPointListener;
import com.dralato.release.inter.SupportFuncListener;
import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.model.UserInfoModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkLannoTra extends SdkBase {
    private static final String TAG = "SdkLannoTra";
    private final static String CHANNEL = "lannotra";
    private final static String VERSION = "1.0.3";
    /**
     * Singleton fetched in init. It stays null until init runs, which is what isNullOrNil tests
     * together with myCtx.
     */
    private YYReleaseSDK sdkInstance; // sdk实例
    /**
     * Kept so the asynchronous init callbacks can report back: initSuccess calls it with 0 and
     * onError code 1 calls it with 1.
     */
    private OnFinishInitListener mOnFinishInitListener;
    /**
     * Set only by the init callbacks. login, checkOrder and upLoadUserInfo refuse to run while it
     * is false.
     */
    private boolean isInitSuccess = false;
    /**
     * Holds the order handed to the latest doPay. paySuccess and onError set its status and pass
     * it to checkOrderDone, so they act on this most recent order.
     */
    private OrderInfo sdkorder;
    /**
     * True once paySuccess or a pay failure (onError 3) has already reported the order. onError 8
     * (pay view closed) reads it to avoid a second report and then clears it for the next attempt.
     */
    private boolean isHasCheckOrderCallBack = false; // 是否有checkorder的回调callback

    public SdkLannoTra(Context mContext) {
        super(mContext);
    }

    /**
     * init SDK
     */
    @Override
    public void init(OnFinishInitListener onFinishInitListener) {
        UniSdkUtils.i(TAG, "init...");
        // The feature flags are set before any check, so the base class advertises logout and the
        // exit view even when init returns early below.
        setPropInt("FEATURE_HAS_LOGOUT", 1);// 支持登出
        setPropInt("FEATURE_EXIT_VIEW", 1);// 支持退出界面
        // 获取sdk实例
        mOnFinishInitListener = onFinishInitListener;
        sdkInstance = YYReleaseSDK.getInstance();
        // mOnFinishInitListener is stored before these checks. On either early return the listener
        // is not called, so the caller receives no init result.
        if (sdkInstance == null) {
            UniSdkUtils.w(TAG, "sdk instance is null");
            return;
        }
        // check Context
        if (myCtx == null) {
            UniSdkUtils.w(TAG, "context is null");
            return;
        }
        // myCtx must be an Activity, since the calls into the channel cast it. The outcome arrives
        // later through iCallback, as initSuccess or onError code 1.
        sdkInstance.sdkInit((Activity) myCtx, iCallback);
    }

    /**
     * 匹配渠道的配置参数
     */
    @Override
    protected void doSepcialConfigVal(JSONObject jsonObj) {
        // jsonObj must be non-null because toString is called on it. YG_APPID is the key that
        // getJfPaylMap later reads back with getPropStr.
        UniSdkUtils.d(TAG, "doSepcialConfigVal: " + jsonObj.toString());
        doConfigVal(jsonObj, "YG_APPID");
    }

    /**
     * 渠道的登录
     */
    private static final String YYRELEASE_FUNC_LOGIN = "YYReleaseSDK.sdkLogin";
    @Override
    public void login() {
        UniSdkUtils.i(TAG, "login...");

        // Login completes asynchronously: loginSuccess reports loginDone(0) and onError code 2
        // reports loginDone(10). Before init has succeeded, 10 is reported at once instead.
        if (isInitSuccess) {
            // 登陆
            sdkInstance.sdkLogin((Activity) myCtx, iCallback);
            // start login 记录日志
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.putOpt("step", "login_start");
                extraJson.putOpt("func", YYRELEASE_FUNC_LOGIN);
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, "login() JSONException:" + e.getMessage());
            }
            saveClientLog(null, extraJson.toString());
        } else {
            UniSdkUtils.w(TAG, "isInitSuccess is false");
            // Props are reset before loginDone(10), the same order used in the onError 2 path and
            // the loginSuccess JSON failure path.
            resetCommonProp();
            loginDone(10);
        }
    }

    /**
     * @Description: 保存sdk日志(入参需成对出现)
     *
     */
    private void saveClientLog(String... params) {
        // Arguments are key/value pairs. An odd trailing key is dropped, and fewer than two
        // arguments log an empty object. Calls of the form saveClientLog(null, json) never reach
        // this helper: Java picks the inherited fixed-arity overload (the one checkOrder uses)
        // before a varargs match.
        UniSdkUtils.i(TAG, "begin saveClientLog ...");
        JSONObject extraJson = new JSONObject();
        // The catch takes any Throwable, so a logging failure only becomes a warning and never
        // reaches the caller.
        try {
            if (params != null && 1 < params.length) {
                // For example, six arguments give i = 0, 2 and 4, which makes three pairs. The
                // bound params.length - 1 keeps i + 1 inside the array.
                for (int i = 0; i < params.length - 1; i += 2) {
                    // putOpt skips a null key or value, so a pair whose value is null, such as a
                    // missing raw_msg, is left out of the log.
                    extraJson.putOpt(params[i], params[i + 1]);
                }
            }
            super.saveClientLog(null, extraJson.toString());
        } catch (Throwable e) {
            UniSdkUtils.w(TAG, e.getMessage());
        }
    }

    @Override
    public String getLoginSession() {
        UniSdkUtils.i(TAG, "getLoginSession");
        // Returns the SESSION prop that loginSuccess stores when hasLogin is true. Otherwise it
        // returns the fixed marker not_login.
        if (hasLogin())
            return getPropStr("SESSION");
        else
            return "not_login";
    }

    @Override
    public String getLoginUid() {
        UniSdkUtils.i(TAG, "getLoginUid");
        // In this class, UIN is only ever set to "0" (by loginSuccess), so a logged-in user
        // reports "0" here. Without a login the result is an empty string.
        if (hasLogin())
            return getPropStr("UIN");
        else
            return "";
    }

    private static final String YYRELEASE_FUNC_PAY = "YYReleaseSDK.doPay";
    @Override
    public void checkOrder(final OrderInfo order) {
        UniSdkUtils.i(TAG, "checkOrder order : " + order.toString());

        // Status 3 with a reason is reported at once, without contacting the channel, when init
        // has not succeeded or when no signature is available.
        if (!isInitSuccess) {
            UniSdkUtils.w(TAG, "isInitSuccess is false");
            order.setOrderStatus(3);
            order.setOrderErrReason("isInitSuccess is false");
            checkOrderDone(order);
            return;
        }

        // The signature comes from getSignature and falls back to getOrderEtc. Surrounding
        // whitespace is trimmed before it is sent as the pay sign.
        String sign = order.getSignature();
        if (TextUtils.isEmpty(sign))
            sign = order.getOrderEtc();
        if (TextUtils.isEmpty(sign)) {
            UniSdkUtils.e(TAG, "sign is null");
            order.setOrderStatus(3);
            order.setOrderErrReason("sign is null");
            checkOrderDone(order);
            return;
        }
        sign = sign.trim();

        // Stored before doPay so that paySuccess and onError can find the order when the channel
        // reports back.
        sdkorder = order;
        // 向sdk传入必要支付信息
        GameInfo gameInfo = getGameInfo();
        GamePayInfo gamePayInfo = new GamePayInfo();

        String productName = order.getProductName();
        String productId = order.getProductId();
        // Price is sent in hundredths as an integer string, rounded to the nearest one. For
        // example, 6.0 becomes "600" and 1.05 becomes "105".
        String productCurrentPriceStr = String.valueOf(Math.round(order.getProductCurrentPrice() * 100));
        String orderID = order.getOrderId();
        // The game order id fills both the extension info and the CP order id fields.
        String extInfo = order.getOrderId();
        String notifyURL = getPropStr("PAY_CB_URL");
        // The exchange ratio is sent as its decimal string, and the notify URL is taken from the
        // PAY_CB_URL prop.
        String ratio = Integer.toString(order.getProductExchangeRatio());

        gamePayInfo.setExtInfo(extInfo);
        gamePayInfo.setMoney(productCurrentPriceStr);
        gamePayInfo.setNotifyUrl(notifyURL);
        gamePayInfo.setCpOrderId(orderID);
        gamePayInfo.setProductCount(order.getCount());
        gamePayInfo.setProductId(productId);
        gamePayInfo.setProductName(productName);
        gamePayInfo.setRatio(ratio);
        gamePayInfo.setSign(sign);

        UniSdkUtils.i(TAG, "payInfo = " + gamePayInfo.toString());
        // Returns without a result. The outcome arrives through iCallback as paySuccess (status
        // 2), onError 3 (status 3), or onError 8 (status 11 if nothing was reported yet).
        sdkInstance.doPay((Activity) myCtx, gameInfo, gamePayInfo, iCallback);
        // 做订单日志
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "Check_start");
            extraJson.putOpt("func", YYRELEASE_FUNC_PAY);
        } catch (JSONException e1) {
            UniSdkUtils.d(TAG, "extraJson:" + e1.getMessage());
        }
        // Unlike the other log calls in this class, this one passes the order itself to the base
        // logger.
        saveClientLog(order, extraJson.toString());
    }

    @Override
    public Map<String, String> getJfPaylMap(OrderInfo order) {
        // Adds only the channel app id, under the key cid. The order argument is not read.
        Map<String, String> ext = new HashMap<String, String>();
        ext.put("cid", getPropStr("YG_APPID"));
        return ext;
    }

    /**
     * 渠道的登出
     */
    @Override
    public void logout() {
        UniSdkUtils.i(TAG, "logout...");
        // Skipped silently when init never obtained the instance or when there is no context;
        // logoutDone is not sent in that case.
        if (isNullOrNil()) {
            UniSdkUtils.w(TAG, "context or instance is null");
            return;
        }
        // 获取setGameInfo所需的参数
        GameInfo gameInfo = getGameInfo();
        // 通知sdk注销
        sdkInstance.onSdkLogOut((Activity) myCtx, gameInfo, iCallback);
        // 做logout订单日志
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "logout_start");
            extraJson.putOpt("func", "YYReleaseSDK.onSdkLogOut");
            // raw_code is logged as 0 before any result exists. The real outcome is logoutSuccess
            // (props reset, then logoutDone 0) or onError 6 (logoutDone 1).
            extraJson.putOpt("raw_code", 0);
        } catch (JSONException e1) {
            UniSdkUtils.d(TAG, "extraJson:" + e1.getMessage());
        }
        saveClientLog(null, extraJson.toString());
    }

    @Override
    public void extendFunc(String json) {
        UniSdkUtils.i(TAG, "extendFunc json : " + json);
        // Each request keeps its own object: the listeners add message/result/respCode/respMsg to
        // it and send it back, so each reply echoes its own request's fields.
        JSONObject obj = new JSONObject();
        // channel stays empty until the request is parsed and methodId is read. Malformed JSON or
        // a missing methodId therefore reaches the catch with channel empty, and no reply is sent.
        String channel = "";
        try {
            obj = new JSONObject(json);
            // A final alias so the anonymous listeners below can capture the request and add their
            // reply fields to it.
            final JSONObject request = obj;
            String methodId = obj.getString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            channel = obj.optString("channel");
            // A request that names another channel is ignored with no reply. An empty channel is
            // accepted, but then unknown methods get no error reply.
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }
            // showVip and showCommunity invoke a channel feature, while the two isSupport methods
            // only query one. A reply has result true only when statusCode is 0 and success is
            // true.
            if ("showVip".equalsIgnoreCase(methodId)) {
                YYReleaseSDK.getInstance().invokeSupportFunc((Activity) myCtx, "vipService", new SupportFuncListener() {
                    @Override
                    public void onResult(int statusCode, String msg, boolean success) {
                        if(statusCode == 0 && success){
                            UniSdkUtils.d(TAG, "showVip success");
                            UniSdkUtils.d(TAG, "message: " + msg);
                            extendFuncCallJson(request, msg, true);
                        }else{
                            UniSdkUtils.d(TAG, "showVip failed");
                            UniSdkUtils.d(TAG, "message: " + msg);
                            extendFuncCallJson(request, msg, false);
                        }
                    }
                });
            } else if ("showCommunity".equalsIgnoreCase(methodId)) {
                YYReleaseSDK.getInstance().invokeSupportFunc((Activity) myCtx, "community", new SupportFuncListener() {
                    @Override
                    public void onResult(int statusCode, String msg, boolean success) {
                        if(statusCode == 0 && success){
                            UniSdkUtils.d(TAG, "showCommunity success");
                            UniSdkUtils.d(TAG, "message: " + msg);
                            extendFuncCallJson(request, msg, true);
                        }else{
                            UniSdkUtils.d(TAG, "showCommunity failed");
                            UniSdkUtils.d(TAG, "message: " + msg);
                            extendFuncCallJson(request, msg, false);
                        }
                    }
                });
            } else if ("isSupportVip".equalsIgnoreCase(methodId)) {
                YYReleaseSDK.getInstance().checkSupportFunc((Activity) myCtx, "vipService", new SupportFuncListener() {
                    @Override
                    public void onResult(int statusCode, String msg, boolean success) {
                        if(statusCode == 0 && success){
                            UniSdkUtils.d(TAG, "supportVip");
                            UniSdkUtils.d(TAG, "message: " + msg);
                            extendFuncCallJson(request, msg, true);
                        }else{
                            UniSdkUtils.d(TAG, "no support vip");
                            UniSdkUtils.d(TAG, "message: " + msg);
                            extendFuncCallJson(request, msg, false);
                        }
                    }
                });
            } else if ("isSupportCommunity".equalsIgnoreCase(methodId)) {
                YYReleaseSDK.getInstance().checkSupportFunc((Activity) myCtx, "community", new SupportFuncListener() {
                    @Override
                    public void onResult(int statusCode, String msg, boolean success) {
                        if(statusCode == 0 && success){
                            UniSdkUtils.d(TAG, "support community");
                            UniSdkUtils.d(TAG, "message: " + msg);
                            extendFuncCallJson(request, msg, true);
                        }else{
                            UniSdkUtils.d(TAG, "no support community");
                            UniSdkUtils.d(TAG, "message: " + msg);
                            extendFuncCallJson(request, msg, false);
                        }
                    }
                });
            } else if ("invokeRedPoint".equalsIgnoreCase(methodId)) {
                YYReleaseSDK.getInstance().invokeRedPoint((Activity) myCtx, "community", new RedPointListener() {
                	
                	@Override
                	public void onResult(int code, String msg, long time) {
                		if(code == 0){
                			UniSdkUtils.d(TAG, "get time success");
                			UniSdkUtils.d(TAG, "message: " + msg);
                			extendFuncCallJson(request, msg, "" + time);
                		}else{
                			UniSdkUtils.d(TAG, "get time fail");
                			UniSdkUtils.d(TAG, "message: " + msg);
                			extendFuncCallJson(request, msg, "");
                		}
                	}
                });
            } else {
                //调用methodId不存在，向游戏返回错误信息
                if (!TextUtils.isEmpty(channel)) {
                    // Unknown methodId: respCode 1 is sent back with the request's own fields
                    // echoed, but only when the request named this channel.
                    obj.put("respCode", 1);
                    obj.put("respMsg", "methodId not exist");
                    extendFuncCall(obj.toString());
                }
            }
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "extendFunc JSONException:" + e.getMessage());
            e.printStackTrace();
            if (!TextUtils.isEmpty(channel)) {
                try {
                    // respCode 10000 stands for any JSON failure, and it is sent only if channel
                    // had already been read.
                    obj.put("respCode", 10000);
                    obj.put("respMsg", "未知错误");
                    extendFuncCall(obj.toString());
                } catch (JSONException e1) {
                    UniSdkUtils.e(TAG, "extendFunc JSONException:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Both overloads reply with respCode 0 and respMsg success whatever the outcome. The outcome
     * travels in result and the channel text in message. The request object is changed in place
     * and its final text is returned.
     */
    private String extendFuncCallJson(JSONObject obj, String msg, boolean result){
        try {
            obj.put("message",msg);
            obj.put("result", result);
            obj.put("respCode", 0);
            obj.put("respMsg", "success");
            extendFuncCall(obj.toString());
        }catch (Exception ex){
            UniSdkUtils.e(TAG,"extendFuncCallJson Exception: "+ ex.getMessage());
        }
        return obj.toString();
    }

    /**
     * Same reply as the boolean overload, used by invokeRedPoint, where result is a time string or
     * an empty string.
     */
    private String extendFuncCallJson(JSONObject obj, String msg, String result){
        try {
            obj.put("message",msg);
            obj.put("result", result);
            obj.put("respCode", 0);
            obj.put("respMsg", "success");
            extendFuncCall(obj.toString());
        }catch (Exception ex){
            UniSdkUtils.e(TAG,"extendFuncCallJson Exception: "+ ex.getMessage());
        }
        return obj.toString();
    }

    /**
     * 渠道的退出
     */
    @Override
    public void exit() {
        UniSdkUtils.i(TAG, "exit...");
        // Without an instance or context, the base exit is skipped as well.
        if (isNullOrNil()) {
            UniSdkUtils.w(TAG, "context or instance is null");
            return;
        }
        // 退出渠道SDK
        sdkInstance.onSdkDestory((Activity) myCtx);

        // exit 日志
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "exit_start");
            extraJson.putOpt("func", "YYReleaseSDK.onSdkDestory");
        } catch (JSONException e1) {
            UniSdkUtils.d(TAG, "extraJson:" + e1.getMessage());
        }
        saveClientLog(null, extraJson.toString());
        // The base exit runs only after the channel has been told to destroy itself and the log
        // has been saved.
        super.exit();
    }

    /**
     * 渠道的精确退出
     */
    @Override
    public boolean openExitView() {
        // Returns false when the channel is not set up; otherwise it requests the channel exit
        // view and returns true. The result comes back through exitSuccess, which calls exitDone,
        // or through onError 7, which ends the process.
        if (isNullOrNil()) {
            UniSdkUtils.w(TAG, "context or instance is null");
            return false;
        }
        GameInfo gameInfo = getGameInfo();
        sdkInstance.onSdkExit((Activity) myCtx, gameInfo, iCallback);
        // openExitView_start 日志
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "openExitView_start");
            extraJson.putOpt("func", "YYReleaseSDK.onSdkExit");
        } catch (JSONException e1) {
            UniSdkUtils.d(TAG, "extraJson:" + e1.getMessage());
        }
        saveClientLog(null, extraJson.toString());
        return true;
    }

    /**
     * 渠道的上传用户信息
     */
    @Override
    public void upLoadUserInfo() {
        UniSdkUtils.i(TAG, "upLoadUserInfo...");

        // Uploads are dropped, not queued, while init has not succeeded.
        if (!isInitSuccess) {
            UniSdkUtils.w(TAG, "isInitSuccess is false");
            return;
        }
        // Only the create-role, enter-server and level-up stages reach the channel. An empty or
        // any other stage leaves the method without sending anything.
        String curActionStr = getPropStr("USERINFO_STAGE", "");
        GameInfo gameInfo = getGameInfo();
        if (curActionStr.equals("USERINFO_STAGE_CREATE_ROLE")) {// 创建角色
            sdkInstance.createRole((Activity) myCtx, gameInfo, iCallback);
            // 创建角色日志
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.putOpt("step", "upLoadUserInfo_start");
                extraJson.putOpt("func", "YYReleaseSDK.createRole");
            } catch (JSONException e1) {
                UniSdkUtils.d(TAG, "extraJson:" + e1.getMessage());
            }
            saveClientLog(null, extraJson.toString());
        } else if (curActionStr.equals("USERINFO_STAGE_ENTER_SERVER")) {// 进入服务器
            // The role is sent through setGameInfo with the flag true. Its success callback,
            // setGameInfoSuccess, only logs the login time.
            sdkInstance.setGameInfo((Activity) myCtx, gameInfo, true, iCallback);
            // 进入服务器日志
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.putOpt("step", "upLoadUserInfo_start");
                extraJson.putOpt("func", "YYReleaseSDK.setGameInfo");
            } catch (JSONException e1) {
                UniSdkUtils.d(TAG, "extraJson:" + e1.getMessage());
            }
            saveClientLog(null, extraJson.toString());
        } else if (curActionStr.equals("USERINFO_STAGE_LEVEL_UP")) { // 角色升级
            // levelUpdate takes no callback, so no result for a level-up ever comes back.
            sdkInstance.levelUpdate((Activity) myCtx, gameInfo);
            // 角色升级日志
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.putOpt("step", "upLoadUserInfo_start");
                extraJson.putOpt("func", "YYReleaseSDK.levelUpdate");
            } catch (JSONException e1) {
                UniSdkUtils.d(TAG, "extraJson:" + e1.getMessage());
            }
            saveClientLog(null, extraJson.toString());
        }

    }

    /**
     * Built fresh on each call from the current USERINFO props, so it carries whatever values were
     * last set before the login, pay, logout, exit or upload that uses it.
     */
    public GameInfo getGameInfo() {
        UniSdkUtils.i(TAG, "getGameInfo...");
        String roleLevel = getUserInfo("USERINFO_GRADE");
        String roleName = getUserInfo("USERINFO_NAME");
        String roleID = getUserInfo("USERINFO_UID");
        // An empty role id is sent as "0". The other required fields are passed through as read,
        // even when they are empty.
        if (TextUtils.isEmpty(roleID)) {
            roleID = "0";
        }
        String serverName = getUserInfo("USERINFO_HOSTNAME");
        String serverId = getUserInfo("USERINFO_HOSTID");
        String vipLevel = getUserInfo("USERINFO_VIP");
        String rolePower = getUserInfo("USERINFO_CAPABILITY");
        String partyName = getUserInfo("USERINFO_ORG");
        String balance = getUserInfo("USERINFO_BALANCE");
        String createTime = getUserInfo("USERINFO_ROLE_CTIME");
        String levelChangeTime = getUserInfo("USERINFO_ROLE_LEVELMTIME");
        UniSdkUtils.i(TAG, "roleLever | roleName | roleId | serverName | serverId | vipLevel | rolePower | " + "partyName | balance | createTime | levelChangeTime : " + roleLevel + " | " + roleName + " | "
                + roleID + " | " + serverName + " | " + serverId + " | " + vipLevel + " | " + rolePower + " | "
                + partyName + " | " + balance + " | " + createTime + " | " + levelChangeTime);

        GameInfo gameInfo = new GameInfo();
        gameInfo.setRoleId(roleID);
        gameInfo.setRoleLevel(roleLevel);
        gameInfo.setRoleName(roleName);
        // The server id fills both the zone id and the server id, and the server name is used as
        // the zone name.
        gameInfo.setZoneId(serverId);
        gameInfo.setServerId(serverId);
        gameInfo.setZoneName(serverName);
        gameInfo.setVipLevel(vipLevel);
        gameInfo.setRolePower(rolePower);

        // The optional fields are set only when non-empty; otherwise the GameInfo keeps whatever
        // it had after construction.
        if (!TextUtils.isEmpty(partyName))
            gameInfo.setPartyName(partyName);
        if (!TextUtils.isEmpty(balance))
            gameInfo.setBalance(balance);
        if (!TextUtils.isEmpty(createTime))
            gameInfo.setCreateTime(createTime);
        if (!TextUtils.isEmpty(levelChangeTime))
            gameInfo.setLevelChangeTime(levelChangeTime);

        return gameInfo;
    }

    /**
     * 渠道的打开SDK个人管理界面
     */
    @Override
    public void openManager() {
    }

    /**
     * sdk回调以及recall接口
     */
    private ICallback iCallback = new ICallback() {
        /*****************sdk初始化成功回调函数*****************/
        @Override
        public void initSuccess() {
            // isInitSuccess is set before finishInit, so a login started from inside the listener
            // already passes the init check.
            UniSdkUtils.i(TAG, "initSuccess...");
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.putOpt("step", "onInitDone");
                extraJson.putOpt("func", "ICallback.initSuccess");
                extraJson.putOpt("unisdk_code", 0);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
            }
            saveClientLog(null, extraJson.toString());
            isInitSuccess = true;
            mOnFinishInitListener.finishInit(0);
        }

        /*****************sdk登录成功回调函数，回调数据中包括sessionId等信息*****************/
        @Override
        public void loginSuccess(UserInfoModel userInfo) {
            UniSdkUtils.i(TAG, "loginSuccess sessionId | appId | pid : " + userInfo.sessionId + " | " + userInfo.appId + " | " + userInfo.pid);
            try {
                // SESSION is what getLoginSession returns. The platform id and app id go into the
                // JF sauth extra data as one JSON string.
                setPropStr("SESSION", userInfo.sessionId);
                setPropStr("UIN", "0");
                JSONObject jsObj = new JSONObject();
                jsObj.putOpt("platformId", userInfo.pid);
                jsObj.putOpt("appId", userInfo.appId);
                setJFSauth("extra_data", jsObj.toString(), false);

                // The login state is set before loginDone(0), so it is already in place when the
                // game is told about the login.
                setLoginStat(1);
                saveClientLog("func", "ICallback.loginSuccess", "step", "loginDone", "unisdk_code", "0", "raw_code", "loginSuccess", "raw_msg", userInfo.sessionId);
                loginDone(0);
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, "loginSuccess JSONException : " + e.getMessage());
                resetCommonProp();
                loginDone(10);
            }
        }

        /*****************sdk设置角色信息成功回调函数*****************/
        @Override
        public void setGameInfoSuccess(String loginTime) {
            UniSdkUtils.i(TAG, "setGameInfoSuccess loginTime = " + loginTime);
        }

        /*****************sdk创建角色成功回调*****************/
        @Override
        public void createRoleSuccess() {
            UniSdkUtils.i(TAG, "createRoleSuccess...");
        }

        /*****************sdk登出成功回调*****************/
        @Override
        public void logoutSuccess() {
            UniSdkUtils.i(TAG, "logoutSuccess...");
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.putOpt("step", "logoutDone");
                extraJson.putOpt("func", "ICallback.logoutSuccess");
                extraJson.putOpt("raw_code", 0);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
            }
            saveClientLog(null, extraJson.toString());
            // Props are reset before logoutDone(0), the same order used on login failure.
            resetCommonProp();
            logoutDone(0);
        }

        /*****************sdk支付成功回调*****************/
        @Override
        public void paySuccess(String msg) {
            UniSdkUtils.i(TAG, "paySuccess msg : " + msg);
            // Status 2 marks the order as paid. The flag set below stops a later onError 8 (pay
            // view closed) from reporting this order again.
            sdkorder.setOrderStatus(2);
            saveClientLog("func", "ICallback.paySuccess", "step", "checkOrderDone", "unisdk_code", "" + sdkorder.getOrderStatus());
            checkOrderDone(sdkorder);
            isHasCheckOrderCallBack = true;
        }

        /*****************sdk失败回调*****************/
        @Override
        public void onError(int msgWhat, String message) {
            UniSdkUtils.i(TAG, "onError type | message : " + msgWhat + " | " + message);
            // Codes 1 to 8 each have a case. Any other code is only written to the log line above.
            switch (msgWhat) {
                case 1: // 初始化失败
                    saveClientLog("func", "ICallback.onError", "step", "onInitDone",
                            "unisdk_code", 1 + "", "raw_code", msgWhat + "",
                            "raw_msg", message);
                    // Init failure clears the flag and calls finishInit(1), so login, checkOrder
                    // and upLoadUserInfo keep refusing to run.
                    isInitSuccess = false;
                    mOnFinishInitListener.finishInit(1);
                    break;
                case 7: // 退出失败
                    UniSdkUtils.w(TAG, "onError : 退出失败 " + message);
                    saveClientLog("func", "ICallback.onError", "step", "openExitViewDone",
                            "raw_code", msgWhat + "",
                            "raw_msg", message);
                    // A failed exit view ends the app process at once, and exitDone is not called.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
                case 2: // 登录失败
                    saveClientLog("func", "ICallback.onError", "step", "loginDone",
                            "unisdk_code", 10 + "", "raw_code", msgWhat + "",
                            "raw_msg", message);
                    resetCommonProp();
                    loginDone(10);
                    break;
                case 3: // 支付失败
                    UniSdkUtils.w(TAG, "onError : 支付失败 " + message);
                    UniSdkUtils.i(TAG, "code | msg : " + Integer.toString(msgWhat) + " | " + message);
                    // Status 3 reports the pay failure. The flag then stops the later pay-view
                    // close from overwriting it with status 11.
                    sdkorder.setOrderStatus(3);
                    saveClientLog("func", "ICallback.onError", "step", "checkOrderDone",
                            "unisdk_code", sdkorder.getOrderStatus() + "", "raw_code", msgWhat + "",
                            "raw_msg", message);
                    checkOrderDone(sdkorder);
                    isHasCheckOrderCallBack = true;
                    break;
                // Failures to create or update a role are only logged, and the game gets no
                // callback for them.
                case 4: // 创建角色失败
                    UniSdkUtils.w(TAG, "onError : 创建角色失败 , " + message);
                    break;
                case 5: // 更新角色信息失败
                    UniSdkUtils.w(TAG, "onError : 更新角色信息失败 " + message);
                    break;
                case 6: // 登出失败
                    saveClientLog("func", "ICallback.onError", "step", "logoutDone",
                            "unisdk_code", 1 + "", "raw_code", msgWhat + "",
                            "raw_msg", message);
                    // Logout failure sends logoutDone(1) without resetting props, so the login
                    // state set earlier is left as it was.
                    logoutDone(1);
                    break;
                case 8: // 支付界面关闭
                    UniSdkUtils.i(TAG, "onError : 支付界面关闭 " + message);
                    // Example: after paySuccess, the close finds the flag true and only clears it,
                    // so the order stays at status 2. A close with no earlier result reports
                    // status 11. In both cases the flag ends up false for the next order.
                    if (!isHasCheckOrderCallBack) {
                        sdkorder.setOrderStatus(11);
                        saveClientLog("func", "ICallback.onError", "step", "checkOrderDone",
                                "unisdk_code", sdkorder.getOrderStatus() + "", "raw_code", msgWhat + "",
                                "raw_msg", message);
                        checkOrderDone(sdkorder);
                    }
                    isHasCheckOrderCallBack = false;
                    break;
            }
        }

        /*****************sdk退出成功回调*****************/
        @Override
        public void exitSuccess() {
            UniSdkUtils.i(TAG, "exitSuccess...");
            // Four arguments make two pairs, so only func and step are logged.
            saveClientLog("func", "ICallback.exitSuccess", "step", "openExitViewDone");
            exitDone();
        }
    };

    @Override
    public boolean sdkOnKeyDown(int keyCode, KeyEvent keyevent) {
        // Once the channel is set up, the back key is consumed and handed to the channel, and its
        // exitGame callback leads to exitDone. Without the instance or context, false is returned
        // and the key is not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isNullOrNil()) {
                return false;
            }
            sdkInstance.onBackKey((Activity) myCtx, new OnKeyPress() {
                @Override
                public void exitGame() {
                    exitDone();
                }
            });
            return true;
        } else {
            return super.sdkOnKeyDown(keyCode, keyevent);
        }
    }

    @Override
    public void sdkOnPause() {
        // The lifecycle hooks run the base handler first and then forward to the channel, but only
        // when the instance and context exist.
        super.sdkOnPause();
        if (isNullOrNil()) {
            return;
        }
        sdkInstance.onSdkPause((Activity) myCtx);
    }

    @Override
    public void sdkOnStop() {
        super.sdkOnStop();
        if (isNullOrNil()) {
            return;
        }
        sdkInstance.onSdkStop((Activity) myCtx);
    }

    @Override
    public void sdkOnResume() {
        super.sdkOnResume();
        if (isNullOrNil()) {
            return;
        }
        sdkInstance.onSdkResume((Activity) myCtx);
    }

    @Override
    public void sdkOnStart() {
        super.sdkOnStart();
        if (isNullOrNil()) {
            return;
        }
        sdkInstance.onSdkStart((Activity) myCtx);
    }

    @Override
    public void sdkOnCreate(Bundle savedInstanceState) {
        super.sdkOnCreate(savedInstanceState);
        if (isNullOrNil()) {
            return;
        }
        sdkInstance.onCreate((Activity) myCtx);
    }

    @Override
    public void sdkOnRestart() {
        super.sdkOnRestart();
        if (isNullOrNil()) {
            return;
        }
        sdkInstance.onRestart((Activity) myCtx);
    }

    @Override
    public void sdkOnNewIntent(Intent intent) {
        super.sdkOnNewIntent(intent);
        if (isNullOrNil()) {
            return;
        }
        sdkInstance.onNewIntent(intent, (Activity) myCtx);
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.sdkOnActivityResult(requestCode, resultCode, data);
        if (isNullOrNil()) {
            return;
        }
        sdkInstance.onActivityResult(requestCode, resultCode, data, (Activity) myCtx);
    }

    private boolean isNullOrNil() {
        // True when init has not obtained the channel instance or when no context is set. The
        // logout, exit, back-key and lifecycle paths all check it first.
        if (sdkInstance == null || myCtx == null) {
            return true;
        }
        return false;
    }

    @Override
    public String getChannel() {
        // Fixed channel name. extendFunc compares each request's channel field with it, ignoring
        // case.
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        // The adapter version with a (1) suffix, which gives 1.0.3(1).
        return VERSION + "(1)";
    }
}
