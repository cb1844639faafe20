/*
 * Connects an Android activity to the SdkMgr singleton in three directions: activity lifecycle
 * calls are passed on to SdkMgr's handleOn* methods, public methods that take a JSONArray start
 * login, payment, web views, customer-service pages and user-info uploads, and SdkMgr listener
 * callbacks come back here and are turned into named events sent through sendToJS. onCreate must
 * run first, because it stores the activity, registers this object as every listener and ends with
 * ntInit. The finishInit callback that follows sets allowNtLogin, and tryLogin and
 * updateUserCenterNotify both wait on that flag. Along the way several methods build analytics
 * records for DRPF and keep first-login and first-udid values in a private SharedPreferences file.
 * JSON errors are caught and printed, and many are also reported to Sentry instead of being
 * rethrown.
 */
package com.netease.dtwsh5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.webkit.DownloadListener;

import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.OnCodeScannerListener;
import com.netease.ntunisdk.base.OnContinueListener;
import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OnProtocolFinishListener;
import com.netease.ntunisdk.base.OnPushListener;
import com.netease.ntunisdk.base.OnQRCodeListener;
import com.netease.ntunisdk.base.OnQuerySkuDetailsListener;
import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.OnVerifyListener;
import com.netease.ntunisdk.base.OnWebViewListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.QueryFriendListener;
import com.netease.ntunisdk.base.QueryRankListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import io.sentry.Sentry;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the plugin and also as the listener for every SdkMgr callback registered
 * in onCreate, so the fields below are shared between calls from the game side and callbacks from
 * the SDK.
 */
public class PluginUniSDK implements IPlugin, OnFinishInitListener, OnLoginDoneListener, OnOrderCheckListener,
        OnLogoutDoneListener, OnContinueListener, OnWebViewListener,  OnCodeScannerListener, OnExitListener,
        QueryFriendListener, OnShareListener,OnQuerySkuDetailsListener ,QueryRankListener,OnPushListener,
        OnVerifyListener, OnExtendFuncListener, OnProtocolFinishListener, OnQRCodeListener, DownloadListener {
    private static final String TAG = "PluginUniSDK";

    /**
     * Set in onCreate by casting the activity; it stays null until then, so any method that reads
     * it needs onCreate to have run first.
     */
    private XyqClient context;
    /**
     * Holds the UIN seen at the last successful loginDone. loginDone compares the next login's
     * ORIGIN_GUEST_UID against it, and because the field starts as null that comparison cannot
     * match on the first login.
     */
    private String sdkUid;
    /**
     * Stays false until finishInit reports success. When FEATURE_NEED_UNITED_LOGIN is present it
     * is set from a Timer thread 2000 ms later. tryLogin and updateUserCenterNotify do nothing
     * while it is false.
     */
    private boolean allowNtLogin = false;
    /**
     * Stores the engine_ver from the last loginUILoad call and is reused in the Identification
     * record in loginDone; it stays empty if loginUILoad was never called.
     */
    private String engineVer = "";

    /**
     * The order matters here: init and handleOnCreate run first, then every listener points at
     * this object, then configuration properties are copied from manifest meta-data, and ntInit
     * comes last so those properties are already in place when initialisation starts.
     */
    @Override
    public void onCreate(Activity context, Bundle savedInstanceState) {
        this.context = (XyqClient) context;
        SdkMgr.init(context);
        SdkMgr.getInst().handleOnCreate(savedInstanceState);
        SdkMgr.getInst().setPropInt("GAME_ENGINE",0);
        SdkMgr.getInst().setLoginListener(this, 1);
        SdkMgr.getInst().setLogoutListener(this, 1);
        SdkMgr.getInst().setOrderListener(this, 1);
        SdkMgr.getInst().setContinueListener(this, 2);
        SdkMgr.getInst().setExitListener(this, 1);
        SdkMgr.getInst().setQueryFriendListener(this, 2);
        SdkMgr.getInst().setQueryRankListener(this, 2);
        SdkMgr.getInst().setOnProtocolFinishListener(this, 1);
        SdkMgr.getInst().setExtendFuncListener(this, 1);
        SdkMgr.getInst().setWebViewListener(this,1);
        SdkMgr.getInst().setShareListener(this,2);
        SdkMgr.getInst().setCodeScannerListener(this, 1);
        Log.d(TAG, "sdkmgr inst"+SdkMgr.getInst());
        // This property is set before ntInit, like the meta-data values below; the permission and
        // web view properties further down are only set after ntInit has been called.
        SdkMgr.getInst().setPropInt("UNISDK_JF_GAS3",1);
        try {
            // Each lookup fetches the application info again. Bundle.getString returns null for a
            // key missing from the manifest, and that null is then stored as the property value.
            String gameId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("jf_gameid");
            String logKey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("jf_log_key");
            String openLogUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("jf_open_log_url");
            String payLogUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("jf_pay_log_url");
            String clientLogUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("jf_client_log_url");
            String gas3Url=context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA).metaData.getString("unisdk_jf_gas3_url");

            // These keys copy the meta-data values one for one; LANGUAGE_CODE is fixed rather than
            // read from the manifest.
            SdkMgr.getInst().setPropStr("JF_GAMEID", gameId);
            SdkMgr.getInst().setPropStr("JF_LOG_KEY",logKey);
            SdkMgr.getInst().setPropStr("JF_OPEN_LOG_URL",openLogUrl);
            SdkMgr.getInst().setPropStr("JF_PAY_LOG_URL",payLogUrl);
            SdkMgr.getInst().setPropStr("JF_CLIENT_LOG_URL",clientLogUrl);
            SdkMgr.getInst().setPropStr("UNISDK_JF_GAS3_URL",gas3Url);
            SdkMgr.getInst().setPropStr("LANGUAGE_CODE","ZH_CN");

        } catch (PackageManager.NameNotFoundException e) {

            // Only a missing package is caught. Initialisation still continues to ntInit, just
            // without the manifest-driven properties.
            e.printStackTrace();
            Sentry.captureException(e);
        }
        // Passing this object registers it for finishInit, which is where login is first allowed.
        SdkMgr.getInst().ntInit(this);
        SdkMgr.getInst().setPropInt("ENABLE_UNISDK_PERMISSION_TIPS", 1);
        SdkMgr.getInst().setPropStr("UNISDK_NGVOICE_PERMISSION_TIPS", "需要开启录音权限");
        SdkMgr.getInst().setPropStr("WEBVIEW_MODE","1");
        Log.d(TAG, "sdkmgr ntInit ...........");
    }

    @Override
    public void onPause(Activity context) {
        SdkMgr.getInst().handleOnPause();
    }

    @Override
    public void onStart(Activity context) {
        SdkMgr.getInst().handleOnStart();
    }

    @Override
    public void onStop(Activity context) {
        SdkMgr.getInst().handleOnStop();
    }

    /**
     * Coming back to the foreground refreshes the notification badge; the call does nothing until
     * login is allowed and a user is logged in.
     */
    @Override
    public void onResume(Activity context) {
        SdkMgr.getInst().handleOnResume();
        updateUserCenterNotify();
    }

    @Override
    public void onRestart(Activity context) {
        SdkMgr.getInst().handleOnRestart();
        updateUserCenterNotify();
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        SdkMgr.getInst().handleOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void orderConsumeDone(OrderInfo orderInfo) {
        // Clears the extra info that tryPayment or tryPaymentWithgoodscart stored, so the next
        // order does not carry it over, and then sends only the event name.
        try {
            SdkMgr.getInst().setPropStr("UNISDK_EXT_INFO", "");
            ((PluginEgret) ((Client) context).getPlugin("Egret")).sendToJS("orderConsumeDone");
        } catch (Exception e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    /**
     * Like the lifecycle forwarders below, this one lets SdkMgr handle the event first and then
     * sends the event name. It casts the Activity parameter rather than the field, and a failed
     * lookup or cast is caught after SdkMgr has already been told.
     */
    @Override
    public void onWindowFocusChanged(Activity context, boolean hasFocus) {
        SdkMgr.getInst().handleOnWindowFocusChanged(hasFocus);
        try {
            ((PluginEgret) ((Client) context).getPlugin("Egret")).sendToJS("onWindowFocusChanged");
        }catch (Exception e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    @Override
    public void onConfigurationChanged(Activity context, Configuration config) {
        SdkMgr.getInst().handleOnConfigurationChanged(config);
        try {
            ((PluginEgret) ((Client) context).getPlugin("Egret")).sendToJS("onConfigurationChanged");
        }catch (Exception e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    @Override
    public void onNewIntent(Activity context, Intent intent) {
        SdkMgr.getInst().handleOnNewIntent(intent);
        try {
            ((PluginEgret) ((Client) context).getPlugin("Egret")).sendToJS("onNewIntent");
        }catch (Exception e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    @Override
    public void onSaveInstanceState(Activity context, Bundle outState) {
        SdkMgr.getInst().handleOnSaveInstanceState(outState);
        try {
            ((PluginEgret) ((Client) context).getPlugin("Egret")).sendToJS("onSaveInstanceState");
        }catch (Exception e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    @Override
    public void onBackPressed(Activity context) {
        SdkMgr.getInst().handleOnBackPressed();
        try {
            ((PluginEgret) ((Client) context).getPlugin("Egret")).sendToJS("onBackPressed");
        }catch (Exception e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    @Override
    public String getName() {
        return "UniSDK";
    }

    /**
     * Expects args[0] to be an object holding engine_ver; if it is not, the method returns before
     * anything is recorded.
     */
    public void loginUILoad(JSONArray args) {
       JSONObject jsonObject;
       try {
           jsonObject = args.getJSONObject(0);
       } catch (JSONException e) {
           e.printStackTrace();
           Sentry.captureException(e);
           return;
       }

       JSONObject jsonParams = new JSONObject();
       try {
           // engineVer is stored before the record is built, so a later failed put still leaves it
           // updated even though no DRPF record goes out.
           engineVer = jsonObject.getString("engine_ver");
           jsonParams.put("project","g127");
           jsonParams.put("source","netease_p1");
           jsonParams.put("type","LoginUI");
           jsonParams.put("udid",SdkMgr.getInst().getUdid());
           jsonParams.put("app_ver", UniSdkUtils.getAppVersionName(context));
           jsonParams.put("oaid",SdkMgr.getInst().getPropStr("OAID"));
           jsonParams.put("bundle_id",context.getPackageName());
           jsonParams.put("transid",UniSdkUtils.getTransid(context));
           // The time is in whole seconds: 12345 ms since the epoch becomes "12" after integer
           // division by 1000.
           jsonParams.put("reach_login_time",String.valueOf((new Date()).getTime() / 1000L));
           jsonParams.put("engine_ver",jsonObject.getString("engine_ver"));

           SdkMgr.getInst().DRPF(jsonParams.toString());
       } catch (JSONException e) {
           e.printStackTrace();
           Sentry.captureException(e);
       }
    }

    public void tryLogin(JSONArray args) {
        // Does nothing until finishInit has set the flag, so a login requested too early is
        // dropped rather than queued.
        if (allowNtLogin) {
            int is_auto_switch_account = 0;
            try {
                // If args[0] is missing or not an int, the flag stays 0 and the code takes the
                // plain ntLogin path.
                is_auto_switch_account = args.getInt(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the app channel checked here with a positive flag can take the
            // quick-authentication path, and only while isFirstLogin is still at its default of
            // true. loginDone writes false after the first successful login, so later requests
            // fall through to ntLogin.
            if ("netease".equals(SdkMgr.getInst().getAppChannel()) && is_auto_switch_account > 0) {
                SharedPreferences preferences = context.getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
                boolean isFirstlogin = preferences.getBoolean("isFirstLogin",true);
                if (isFirstlogin) {
                    SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"quickAuthenticateUser\"}");
                } else {
                    SdkMgr.getInst().ntLogin();
                }
            } else {
                SdkMgr.getInst().ntLogin();
            }
        }
    }

    public void userCenter() {
        SdkMgr.getInst().ntOpenManager();
    }

    /**
     * Sends {"show":true} or {"show":false} for the user-center badge. It is called from onResume
     * and onRestart and does nothing before login is allowed and a user is logged in.
     */
    public void updateUserCenterNotify() {
        if (allowNtLogin && SdkMgr.getInst().hasLogin()) {
            boolean hasNotification = SdkMgr.getInst().ntHasNotification();
            JSONObject json = new JSONObject();
            try {
                json.put("show", hasNotification);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PluginEgret egret = (PluginEgret) context.getPlugin("Egret");
            egret.sendToJS("NativeUserCenterNotification", json.toString());
        }
    }

    /**
     * Expects args to hold the login JSON string, the user id and the host id as an int. For
     * ["{…}","123",5] it sets USERINFO_UID to "123" and USERINFO_HOSTID to 5, and sends
     * ntSetRoleId with roleId "123".
     */
    public void setLoginToken(JSONArray args)
    {
        Log.d(TAG, args.toString());
        try {
            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_JSON", args.getString(0));
            SdkMgr.getInst().setPropStr("USERINFO_UID",args.getString(1));
            SdkMgr.getInst().setPropInt("USERINFO_HOSTID",args.getInt(2));

            //角色id设置接口
            JSONObject json = new JSONObject();
            json.put("methodId","ntSetRoleId");
            json.put("roleId",args.getString(1));
            SdkMgr.getInst().ntExtendFunc(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        // This call sits outside the try, so it runs even when a missing argument stopped the
        // property updates partway through.
        SdkMgr.getInst().ntGameLoginSuccess();
    }

   /**
    * Sends a showProtocolInLogin request for the current UIN, tagged with a fixed src value.
    */
   public void showCompactView(boolean isVisable){
        try {
            JSONObject json=new JSONObject();
            json.put("methodId", "showProtocolInLogin");
            json.put("uid",SdkMgr.getInst().getPropStr("UIN"));
            json.put("src","gameLoginSuccess");
            SdkMgr.getInst().ntExtendFunc(json.toString());
        }catch (JSONException e){
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }
    /**
     * Expects args to hold the product id, the count and an optional extra-info string. For
     * ["item",2] the order has count 2 and currency CNY, and UNISDK_EXT_INFO keeps whatever it
     * already held.
     */
    public void tryPayment(JSONArray args)
    {
        Log.d(TAG, args.toString());
        try {
            String goodId = args.getString(0);
            int count = args.getInt(1);
            if (args.length() > 2) {
                Log.d(TAG, args.getString(2));
                SdkMgr.getInst().setPropStr("UNISDK_EXT_INFO", args.getString(2));
            }
            Log.d(TAG, "pay for good id " + goodId +"  good count: "+ count);
            OrderInfo orderInfo = new OrderInfo(goodId);
            orderInfo.setCount(count);
            orderInfo.setOrderDesc("");
            orderInfo.setOrderCurrency("CNY");
            SdkMgr.getInst().setPropStr("currency", "CNY");
            // The check is started first and the openCharge log goes out right after it, so the
            // log reads the OrderInfo fields as they stand when ntCheckOrder returns.
            SdkMgr.getInst().ntCheckOrder(orderInfo);
            sendPayLog2Serv(orderInfo);

        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    /**
     * Called with the final order state. Status 2 is only used to pick a log line; the raw status
     * goes into the JSON either way, and stage payCallBack tells this event apart from the
     * openCharge log.
     */
    @Override
    public void orderCheckDone(OrderInfo oi) {
        Log.d(TAG, "order check done: " + oi.toString());
        PluginEgret egret = (PluginEgret)context.getPlugin("Egret");
        if (oi.getOrderStatus() == 2) {
            Log.d(TAG, "order success");
        } else {
            Log.d(TAG, "order fail");
        }
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", oi.getOrderId());
            json.put("orderStatus", oi.getOrderStatus());
            json.put("aid", oi.getAid());
            json.put("JFExtInfo", oi.getJfExtInfo());
            json.put("userID", oi.getUid());
            json.put("orderErrReason", oi.getOrderErrReason());
            json.put("productId", oi.getProductId());
            json.put("count", oi.getCount());
            json.put("orderChanel", oi.getOrderChannel());
            json.put("stage","payCallBack");
            egret.sendToJS("onOrderCheckDone", json.toString());
        } catch (JSONException e) {
            // Unlike most handlers here, this one only prints a JSON failure and does not report
            // it to Sentry.
            e.printStackTrace();
        }
    }

    /**
     * Sends the same fields as orderCheckDone, but under the event tryPayLog with stage
     * openCharge, so the game side can tell the start of a payment from its result.
     */
    private void sendPayLog2Serv(OrderInfo oi) {
        try {
            PluginEgret egret = (PluginEgret)context.getPlugin("Egret");
            JSONObject json = new JSONObject();
            json.put("orderId", oi.getOrderId());
            json.put("orderStatus", oi.getOrderStatus());
            json.put("aid", oi.getAid());
            json.put("JFExtInfo", oi.getJfExtInfo());
            json.put("userID", oi.getUid());
            json.put("orderErrReason", oi.getOrderErrReason());
            json.put("productId", oi.getProductId());
            json.put("count", oi.getCount());
            json.put("orderChanel", oi.getOrderChannel());
            json.put("stage","openCharge");
            egret.sendToJS("tryPayLog", json.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    /**
     * Both arguments are required: args[0] is the cart data passed through as extend JSON, and
     * args[1] is the extra info. The product id is the fixed cart identifier, and no count or
     * currency is set here.
     */
    public void tryPaymentWithgoodscart(JSONArray args) {
        try {
            String goodData = args.getString(0);
            SdkMgr.getInst().setPropStr("UNISDK_EXT_INFO", args.getString(1));
            OrderInfo orderInfo = new OrderInfo("GAS_GOODS_CART");
            orderInfo.setExtendJson(goodData);
            SdkMgr.getInst().ntCheckOrder(orderInfo);
            sendPayLog2Serv(orderInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    public void callQRCodeScanner(JSONArray args) {
        // The args are not read; the same fixed options and request code are passed on every call.
        SdkMgr.getInst().ntPresentQRCodeScanner("{}",123);
    }

    /**
     * When the channel lacks the guest-bind feature this does nothing. A bind that succeeds later
     * shows up in loginDone's guest-bind branch.
     */
    public void tryGuestBind(JSONArray args)
    {
        if (SdkMgr.getInst().hasFeature("FEATURE_HAS_GUEST_BIND")) {
            SdkMgr.getInst().ntGuestBind();
        }
    }
    /**
     * With the logout feature, the result comes back through logoutDone. Without it, a positive
     * args[0] opens the user center instead, and a missing args[0] only prints the error.
     */
    public void tryLogout(JSONArray args)
    {
        if (SdkMgr.getInst().hasFeature("FEATURE_HAS_LOGOUT")) {
            SdkMgr.getInst().ntLogout();
        }
        else {
            try {
                int showuc = args.getInt(0);
                if (showuc > 0)
                SdkMgr.getInst().ntOpenManager();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns [current id, original guest id or ""], with each id built as the UID followed by
     * "@", the channel and a fixed domain suffix. Because of Java string concatenation, a null UIN
     * turns into the text "null" inside the id.
     */
    private String[] getAccountIdInfo() {
        String curUid = SdkMgr.getInst().getPropStr("UIN");
        String guestUid = SdkMgr.getInst().getPropStr("ORIGIN_GUEST_UID");
        String ntchannel = "@"+ SdkMgr.getInst().getChannel()+".win.163.com";
        if(guestUid != null) {
            return new String[] {curUid + ntchannel, guestUid + ntchannel};
        } else {
            return new String[] {curUid + ntchannel, ""};
        }
    }

    /**
     * Saves the first udid ever seen under the key as it is spelled here. An empty stored value
     * counts as not yet saved, so if getUdid itself returns "" the lookup is tried again on the
     * next call.
     */
    private String getFirstUdid() {
        SharedPreferences preferences = context.getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
        String fistUdid = preferences.getString("fistUdid","");
        if("".equals(fistUdid)) {
            fistUdid = SdkMgr.getInst().getUdid();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("fistUdid", fistUdid);
            // commit writes synchronously, so the saved value is on disk before the udid is
            // returned.
            editor.commit();
        }
        return fistUdid;
    }

    /**
     * Collects device, account and screen details and sends them as onRecvNativeParams; loginDone
     * calls it after each successful non-bind login.
     */
    public void sendClientLogs()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("device_model", UniSdkUtils.getMobileModel());
            json.put("os_name", SdkMgr.getInst().getPlatform());
            json.put("os_ver", UniSdkUtils.getMobileVersion());
            json.put("app_ver", UniSdkUtils.getAppVersionName(context));
            json.put("network", UniSdkUtils.ntGetNetworktype(context));
            json.put("mac_addr", UniSdkUtils.getMacAddress(context));
            json.put("udid", SdkMgr.getInst().getUdid());
            json.put("isp", UniSdkUtils.getMobileIMSI(context));
            json.put("imei", UniSdkUtils.getMobileIMEI(context));
            json.put("transid",UniSdkUtils.getTransid((context)));
            json.put("unisdk_deviceid",UniSdkUtils.getDeviceUDID(context));
            json.put("is_emulator",UniSdkUtils.isEmulator((context)));
            json.put("is_root",UniSdkUtils.isDeviceRooted());
            json.put("old_accountid", getAccountIdInfo()[1]);
            json.put("first_udid", getFirstUdid());
            // The array is read as width at index 0 and height at index 1.
            int[] screenHW = UniSdkUtils.getDisplayPixels(context);
            json.put("device_height", screenHW[1]);
            json.put("device_width", screenHW[0]);
            json.put("country_code", SdkMgr.getInst().getPropStr("JF_AIM_INFO"));

        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        // The send comes after the catch, so a JSON failure partway through still delivers the
        // fields collected before it.
        PluginEgret egret = (PluginEgret)context.getPlugin("Egret");
        egret.sendToJS("onRecvNativeParams", json.toString());
    }

    /**
     * The args are not read, and refer is sent as an empty string on every call.
     */
    public void openServiceView(JSONArray args)
    {
        Log.d(TAG, "请求打开客服界面");
        String channlId ="";
        try {
            JSONObject json = new JSONObject();
            json.put("methodId", "ntOpenGMPage");
            json.put("refer", channlId);
            SdkMgr.getInst().ntExtendFunc(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the ntDestroy method id with no other fields.
     */
    public void closeServiceView(JSONArray args)
    {

        try {
            JSONObject json = new JSONObject();
            json.put("methodId", "ntDestroy");
            SdkMgr.getInst().ntExtendFunc(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Passes args[0] on as the token response. This answers the reqServiceToken event that
     * onExtendFuncCall sends when it receives a genToken callback.
     */
    public void setServiceToken(JSONArray args)
    {

        try {
            JSONObject json = new JSONObject();
            json.put("methodId", "ntSetGenTokenResponse");
            json.put("response", args.getString(0));
            SdkMgr.getInst().ntExtendFunc(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The two web view properties are set before the URL is read, so they stay set even when
     * args[0] is missing and no view opens. A close reported as NtCloseWebView comes back as
     * onCloseWebView.
     */
    public void openWebView(JSONArray args)
    {

        try {
            SdkMgr.getInst().setPropStr("WEBVIEW_CLBTN","0");
            SdkMgr.getInst().setPropStr("WEBVIEW_FULLFIT","1");
            String url = args.getString(0);
            SdkMgr.getInst().ntOpenWebView(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void closeWebView(JSONArray args)
    {
        SdkMgr.getInst().ntCloseWebView();
    }
    /**
     * Expects args[0] as the stage and args[1] as an object holding every key read below. The
     * first missing key stops the remaining updates, but ntUpLoadUserInfo still runs with whatever
     * has been set so far.
     */
    public void uploadUserInfoEx(JSONArray args)
    {


        JSONObject jsonObject;
        try {
            jsonObject = args.getJSONObject(1);
            String stage = args.getString(0);
            SdkMgr.getInst().setPropStr("USERINFO_STAGE", stage);
            SdkMgr.getInst().setPropStr("USERINFO_UID",jsonObject.getString("uid"));
            SdkMgr.getInst().setPropStr("USERINFO_NAME",jsonObject.getString("name"));
            SdkMgr.getInst().setPropStr("USERINFO_GRADE",jsonObject.getString("grade"));
            SdkMgr.getInst().setPropStr("USERINFO_HOSTID",jsonObject.getString("hostid"));
            SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME",jsonObject.getString("hostname"));
            SdkMgr.getInst().setPropInt("USERINFO_ROLE_CTIME",jsonObject.getInt("ctime"));
            SdkMgr.getInst().setPropInt("USERINFO_ROLE_LEVELMTIME",jsonObject.getInt("levelmtime"));
            SdkMgr.getInst().setPropStr("USERINFO_VIP",jsonObject.getString("viplevel"));
            SdkMgr.getInst().setPropStr("USERINFO_CAPABILITY",jsonObject.getString("score"));
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        SdkMgr.getInst().ntUpLoadUserInfo();

    }

    /**
     * Does the same as uploadUserInfoEx, but first sends a Load record to DRPF. It returns early
     * only when args[1] is not an object.
     */
    public void uploadUserInfo(JSONArray args)
    {


        JSONObject jsonObject;
        JSONObject jsonParams = new JSONObject();
        try {
            jsonObject = args.getJSONObject(1);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
            return;
        }
        // The record and the property updates sit in separate try blocks, so a record that fails,
        // for example because load_time_long is missing, does not stop the role properties from
        // being stored.
        try {
            jsonParams.put("project","g127");
            jsonParams.put("source","netease_p1");
            jsonParams.put("udid",SdkMgr.getInst().getUdid());
            jsonParams.put("type","Load");
            jsonParams.put("oaid",SdkMgr.getInst().getPropStr("OAID"));
            jsonParams.put("bundle_id",context.getPackageName());
            jsonParams.put("load_time_long",jsonObject.getString("load_time_long"));
            jsonParams.put("reach_game_time",String.valueOf((new Date()).getTime() / 1000L));
            jsonParams.put("old_accountid",jsonObject.getString("old_accountid"));
            jsonParams.put("account_id",jsonObject.getString("account_id"));
            jsonParams.put("engine_ver",jsonObject.getString("engine_ver"));
            jsonParams.put("transid",UniSdkUtils.getTransid(context));
            jsonParams.put("app_ver",UniSdkUtils.getAppVersionName(context));

            SdkMgr.getInst().DRPF(jsonParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);        }

                // This block runs whether or not the Load record was sent, and its own first
                // missing key stops the rest of its updates.
                try {
                    String stage = args.getString(0);
                    SdkMgr.getInst().setPropStr("USERINFO_STAGE", stage);
                    SdkMgr.getInst().setPropStr("USERINFO_UID", jsonObject.getString("uid"));
                    SdkMgr.getInst().setPropStr("USERINFO_NAME", jsonObject.getString("name"));
                    SdkMgr.getInst().setPropStr("USERINFO_GRADE", jsonObject.getString("grade"));
                    SdkMgr.getInst().setPropStr("USERINFO_HOSTID", jsonObject.getString("hostid"));
                    SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", jsonObject.getString("hostname"));
                    SdkMgr.getInst().setPropInt("USERINFO_ROLE_CTIME", jsonObject.getInt("ctime"));
                    SdkMgr.getInst().setPropInt("USERINFO_ROLE_LEVELMTIME", jsonObject.getInt("levelmtime"));
                    SdkMgr.getInst().setPropStr("USERINFO_VIP", jsonObject.getString("viplevel"));
                    SdkMgr.getInst().setPropStr("USERINFO_CAPABILITY", jsonObject.getString("score"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Sentry.captureException(e);        }
                SdkMgr.getInst().ntUpLoadUserInfo();
    }
 ///////////////////  回调 //////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void loginDone(int code) {
        // Only code 0 is handled; any other code is just logged. If the original guest UID equals
        // the previously stored UIN, the login is treated as a guest bind: it sends
        // guestBindSuccess, updates sdkUid and returns without the rest of the flow.
        Log.d("loginDone: ", String.valueOf(code));
        if (code == 0) {
            String oldGuestUid = SdkMgr.getInst().getPropStr("ORIGIN_GUEST_UID");

            //先处理游客绑定登陆的信息
            if(oldGuestUid != null && oldGuestUid.equals(sdkUid)) {
                Log.d(TAG, "is guest bind login");
                try {
                    JSONObject json = new JSONObject();
                    json.put("sdkuid", sdkUid);
                    PluginEgret egret = (PluginEgret) ((Client)context).getPlugin("Egret");
                    // The UID sent is the one from before the bind, because sdkUid is refreshed
                    // only after this send.
                    egret.sendToJS("guestBindSuccess", json.toString());
                }catch (Exception e)
                {
                    e.printStackTrace();
                    Sentry.captureException(e);
                }
                sdkUid = SdkMgr.getInst().getPropStr("UIN");
                return;
            }
            sdkUid = SdkMgr.getInst().getPropStr("UIN");

            // Starts as guest and is cleared below when the auth type name is anything other than
            // "guest".
            int isguest = 1;
            SharedPreferences preferences = context.getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
            boolean isFirstlogin = preferences.getBoolean("isFirstLogin",true);
            // Writing false here is what sends later tryLogin calls to ntLogin instead of quick
            // authentication.
            if(isFirstlogin)
            {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isFirstLogin", false);
                editor.commit();
            }

            ////////////////////////////////////////////////////////////////////
             if(!"guest".equals(SdkMgr.getInst().getAuthTypeName())){
                isguest = 0;
                JSONObject json1 = new JSONObject();
                try {
                    json1.put("project","g127");
                    json1.put("source","netease_p1");
                    json1.put("type","Identification");
                    json1.put("engine_ver",engineVer);
                    json1.put("udid",SdkMgr.getInst().getUdid());
                    json1.put("app_ver", UniSdkUtils.getAppVersionName(context));
                    json1.put("oaid",SdkMgr.getInst().getPropStr("OAID"));
                    json1.put("bundle_id",context.getPackageName());
                    json1.put("transid",UniSdkUtils.getTransid(context));
                    json1.put("reach_login_time",String.valueOf((new Date()).getTime() / 1000L));

                     SdkMgr.getInst().DRPF(json1.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Sentry.captureException(e);
                }
            }

            String sauthJson = SdkMgr.getInst().getPropStr("SAUTH_JSON");
            PluginEgret egret = (PluginEgret)context.getPlugin("Egret");
            egret.sendToJS("sendLoginSauth", sauthJson);
            // Builds the JSON by string joining: isguest 1 gives {"is_guest":1}, and 0 gives
            // {"is_guest":0}.
            egret.sendToJS("setIsGuestLogin", "{\"is_guest\":"+ (isguest != 0 ? "1}" : "0}"));

            try {
                JSONObject json = new JSONObject();
                json.put("appChannel", SdkMgr.getInst().getPropStr("APP_CHANNEL"));
                json.put("loginChannel", SdkMgr.getInst().getPropStr("LOGIN_CHANNEL"));
                egret.sendToJS("setOnlyAppChannel", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Sentry.captureException(e);
            }

            // These run after the login events so the game side has already received the auth
            // data; checkVip's answer comes back through onExtendFuncCall.
            sendClientLogs();
            checkVip();
        }
    }

    /**
     * Treats codes 0 and 2 as success. The store-billing init result is only logged and does not
     * affect login being allowed. An Activation record goes out with an empty engine_ver, because
     * loginUILoad has not run yet at this point.
     */
    @Override
    public void finishInit(int code) {
        if (code == 0 || code == 2) {
            JSONObject json1 = new JSONObject();
            if (SdkMgr.getInst().getPropInt("GOOGLE_PLAY_INITRES", 0) == 0) {

                Log.e(TAG, "gp pay init failed: " + SdkMgr.getInst().getPropInt("GOOGLE_PLAY_INITRES", 0));
            } else {
                Log.d(TAG, "gp pay init sucess" );

            }
            try {
                json1.put("project","g127");
                json1.put("source","netease_p1");
                json1.put("type","Activation");
                json1.put("udid",SdkMgr.getInst().getUdid());
                json1.put("app_ver", UniSdkUtils.getAppVersionName(context));
                json1.put("oaid",SdkMgr.getInst().getPropStr("OAID"));
                json1.put("bundle_id",context.getPackageName());
                json1.put("transid",UniSdkUtils.getTransid(context));
                json1.put("active_time",String.valueOf((new Date()).getTime() / 1000L));
                json1.put("engine_ver","");

                SdkMgr.getInst().DRPF(json1.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Sentry.captureException(e);
            }

            PluginEgret egret = (PluginEgret)context.getPlugin("Egret");
            if (SdkMgr.getInst().hasFeature("FEATURE_NEED_UNITED_LOGIN")) {
                // With united login, both the flag and onAllowNtLogin are set 2000 ms later on the
                // Timer's thread rather than on the caller's thread; egret is captured by the
                // task.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        allowNtLogin = true;
                        egret.sendToJS("onAllowNtLogin");
                    }
                }, 2000);
            } else {
                allowNtLogin = true;
                egret.sendToJS("onAllowNtLogin");
            }

            Log.d(TAG, "sdk finish init, auto ntlogin.");
        } else
        {
            // Any other code only logs, so allowNtLogin stays false and tryLogin keeps doing
            // nothing.
            Log.d(TAG, "3333333333333333333333333");
        }

    }

    /**
     * The reply arrives as isSupportVip in onExtendFuncCall, and that branch only logs the result.
     */
    private void checkVip() {
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"isSupportVip\"}");
    }

    /**
     * The SDK exit runs first, then the activity is finished, and System.exit(0) ends the process
     * so nothing after this call runs.
     */
    @Override
    public void exitApp() {
        SdkMgr.getInst().exit();
        context.finish();
        System.exit(0);
    }

    @Override
    public void onOpenExitViewFailed() {
        try {
            ((PluginEgret) ((Client)context).getPlugin("Egret")).sendToJS("onOpenExitViewFailed");
        } catch (Exception e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    /**
     * This callback and the other empty ones below are required by the listener interfaces this
     * class implements, and their events are ignored.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) { }

    @Override
    public void createQRCodeDone(String s) { }

    @Override
    public void querySkuDetailsFinished(List<SkuDetailsInfo> list) { }

    /**
     * The code and the scanned value are only logged; the game side receives just the event name.
     */
    @Override
    public void codeScannerFinish(int code, String codevalue) {
        Log.d(TAG, "code scanner finish" + code + codevalue);
        try {
            ((PluginEgret) ((Client)context).getPlugin("Egret")).sendToJS("codeScannerFinish");
        } catch (Exception e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    @Override
    public void onQueryFriendListFinished(List<AccountInfo> list) { }

    @Override
    public void onInviterListFinished(List<AccountInfo> list) { }

    @Override
    public void onInviteFriendListFinished(List<String> list) { }

    @Override
    public void onQueryMyAccountFinished(AccountInfo accountInfo) { }

    /**
     * Wraps the action and data as a JSON object with two strings and forwards it; any failure is
     * caught and reported.
     */
    @Override
    public void OnWebViewNativeCall(String action, String data) {
        UniSdkUtils.i(TAG, "OnWebViewNativeCall, action:" + action + ", data: " + data);
        try {
            JSONObject json = new JSONObject();
            json.put("action", action);
            json.put("data", data);
            ((PluginEgret) ((Client)context).getPlugin("Egret")).sendToJS("OnWebViewNativeCall", json.toString());
        }catch (Exception e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    /**
     * Codes 0 and 3 both send logoutDone with an empty object, and every other code is only
     * logged.
     */
    @Override
    public void logoutDone(int code) {
        Log.d(TAG, "logout state: " + code);
        if (code == 0) {
            // 登出成功
            Log.d(TAG, "logout success");
            ((PluginEgret)context.getPlugin("Egret")).sendToJS("logoutDone", "{}");
        } else if (code == 3) {
            ((PluginEgret)context.getPlugin("Egret")).sendToJS("logoutDone", "{}");
        }
    }

    /**
     * Forwards the share result as {"result":true} or {"result":false}.
     */
    @Override
    public void onShareFinished(boolean ok) {
        try {
            JSONObject json = new JSONObject();
            json.put("result", ok);
            ((PluginEgret) ((Client)context).getPlugin("Egret")).sendToJS("shareResultCallBack", json.toString());
        }catch (JSONException e) {

            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    @Override
    public void onFailure(int state, String error) {

    }

    @Override
    public void onSuccess(int code, String id) {

    }

    @Override
    public void onIsDarenUpdated(boolean success) { }

    @Override
    public void onQueryFriendListInGameFinished(List<AccountInfo> raclist) { }

    @Override
    public void onQueryAvailablesInviteesFinished(List<AccountInfo> inviteelist) { }

    @Override
    public void onUpdateAchievement(boolean success) { }

    @Override
    public void onCancelLocalPushFinished(boolean success) { }

    @Override
    public void onSendLocalNotificationFinished(int id) { }

    @Override
    public void onQueryRankFinished(List<AccountInfo> rankList) { }

    @Override
    public void onGetUserPushFinished(boolean success) { }

    @Override
    public void onSetUserPushFinished(boolean success) { }

    @Override
    public void onSendPushNotificationFinished(boolean success) { }

    @Override
    public void onUpdateRankFinished(boolean success) { }

    @Override
    public void continueGame() { }


    /**
     * Only stateCode 2 becomes reject 1; codes 1, 3 and any other value become 0. For example, 3
     * sends {"reject":0} and 2 sends {"reject":1} under the event name as spelled.
     */
    @Override
    public void onProtocolFinish(int stateCode)
    {
        try{

            int isReject = 0;
            if (stateCode == 1 ||
                    stateCode == 3) {
                isReject = 0;
            } else if (stateCode == 2) {
                isReject = 1;
            } else {
                isReject =0;
            }
            JSONObject json = new JSONObject();
            json.put("reject", isReject);
            PluginEgret egret = (PluginEgret) ((Client)context).getPlugin("Egret");
            egret.sendToJS("onProtocalFinished", json.toString());
        }catch (Exception e) {
            e.printStackTrace();
            Sentry.captureException(e);

        }

    }

    /**
     * Parses the result and dispatches on methodId. Known ids are handled here, and any other id,
     * including a missing one that optString turns into "", is forwarded unchanged as
     * onSdkExtendFuncCall. Text that is not valid JSON is only printed and is never forwarded.
     */
    @Override
    public void onExtendFuncCall(String result) {
        Log.d("PluginUniSDK", "onExtendFuncCall 被调用了:" + result);
        try {
            JSONObject res = new JSONObject(result);
            String methodId = res.optString("methodId");
            if ("HasPackageInstalled".equals(methodId)) {
                // 查询平台
                PluginShare plugin = (PluginShare)((Client)context).getPlugin("share");
                Log.d("PluginUniSDK", "查询平台存在");
                // optBoolean yields false when result is missing, so a missing result is reported
                // to the share plugin as not installed.
                plugin.sendShareCallback(res.optBoolean("result"),1);
            } else if ("genToken".equals(methodId)) {
                // 本地token失效，游戏需要重新调用获取客服token接口
                Log.d("PluginUniSDK", "本地token失效，游戏需要重新调用获取客服token接口");
                PluginEgret egret = (PluginEgret) context.getPlugin("Egret");
                // Asks the game side for a new customer-service token; the game is expected to
                // answer through setServiceToken.
                egret.sendToJS("reqServiceToken", "{}");
            } else if ("onWebClose".equals(methodId)) {
                // 客服界面关闭了
                Log.d("PluginUniSDK", "客服webview界面关闭了");
            } else if ("NtCloseWebView".equals(methodId)) {
                // 问卷调查界面关闭了
                Log.d("PluginUniSDK", "问卷调查界面关闭了");
                PluginEgret egret = (PluginEgret) context.getPlugin("Egret");
                egret.sendToJS("onCloseWebView", "{}");
            } else if ("getAppInstanceId".equals(methodId)) {
                Log.d("PluginUniSDK", "getAppInstanceId： "+res.toString());
                // The instance id is forwarded only when suc is true; otherwise the reply is only
                // logged.
                if (res.optBoolean("suc")) {
                    PluginEgret egret = (PluginEgret) context.getPlugin("Egret");
                    JSONObject json = new JSONObject();
                    json.put("app_instanceid",res.optString("result"));
                    egret.sendToJS("onRecvAppInstanceId", json.toString());
                }
            } else if ("isSupportVip".equals(methodId)) {
                // 查询是否支持显示vip图标
                Log.d("PluginUniSDK", "onExtendFuncCall isSupportVip");
                // Reading through optString accepts both a boolean true and the string "true",
                // while a missing result gives "" and parses as false.
                if (Boolean.parseBoolean(res.optString("result"))) {
                    // 可以显示vip图标
                    Log.i("PluginUniSDK", "can support show vip");
                } else {
                    // 不可显示vip图标
                    Log.i("PluginUniSDK", "not support show vip");
                }
            } else if ("showVip".equals(methodId)) {
                // 进入vip权益界面
                Log.d("PluginUniSDK", "onExtendFuncCall showVip");
                if (!Boolean.parseBoolean(res.optString("result"))) {
                    Log.e("PluginUniSDK", "show vip failed");
                } else {
                    Log.i("PluginUniSDK", "show vip success");
                }
            }else {
                // 其余转发给游戏处理
                PluginEgret egret = (PluginEgret) context.getPlugin("Egret");
                egret.sendToJS("onSdkExtendFuncCall", result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends an Install record under a different source value from the login records. It carries
     * udid, app version, oaid, bundle id and transid, but no timestamp.
     */
    public  void installLog() {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("project", "g127");
            jsonParams.put("source", "netease_p2");
            jsonParams.put("type", "Install");
            jsonParams.put("udid", SdkMgr.getInst().getUdid());
            jsonParams.put("app_ver", UniSdkUtils.getAppVersionName(context));
            jsonParams.put("oaid", SdkMgr.getInst().getPropStr("OAID"));
            jsonParams.put("bundle_id", context.getPackageName());
            jsonParams.put("transid",UniSdkUtils.getTransid(context));

            SdkMgr.getInst().DRPF(jsonParams.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    /**
     * Sends the given used_time as update_time in an Update record. Unlike the other records it
     * leaves out udid, app_ver and transid.
     */
    public  void updateLog(int used_time) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("project", "g127");
            jsonParams.put("source", "netease_p2");
            jsonParams.put("update_time", used_time);
            jsonParams.put("type", "Update");
            jsonParams.put("oaid", SdkMgr.getInst().getPropStr("OAID"));
            jsonParams.put("bundle_id", context.getPackageName());

            SdkMgr.getInst().DRPF(jsonParams.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);

        }
    }

    @Override
    public void onApplyFriendFinished(boolean success) { }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
