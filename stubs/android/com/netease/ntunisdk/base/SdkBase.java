// Stand-in for NetEase UniSDK's base library (com.netease.ntunisdk.base), which no registry serves.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UniSDK base a channel extends: a property map, the listeners, and the nt... calls the game makes.
 * Reports that would go to NetEase's servers are written to the log under the tag "UniSDK".
 */
public abstract class SdkBase {
    private static final String TAG = "UniSDK";
    static final String CONFIG = "unisdk_config.json";

    protected Context myCtx;
    private final Map<String, String> props = new HashMap<String, String>();
    private final Map<String, String> jfSauth = new LinkedHashMap<String, String>();
    private int loginStat;

    private OnLoginDoneListener loginListener;
    private OnLogoutDoneListener logoutListener;
    private OnOrderCheckListener orderListener;
    private OnContinueListener continueListener;
    private OnExitListener exitListener;
    private QueryFriendListener queryFriendListener;
    private QueryRankListener queryRankListener;
    private OnProtocolFinishListener protocolFinishListener;
    private OnExtendFuncListener extendFuncListener;
    private OnWebViewListener webViewListener;
    private OnShareListener shareListener;
    private OnCodeScannerListener codeScannerListener;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    // ---- what the channel provides ----
    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void checkOrder(OrderInfo order);

    public abstract String getChannel();

    public abstract String getSDKVersion();

    protected abstract String getUniSDKVersion();

    protected void doSepcialConfigVal(JSONObject config) {
    }

    public void extendFunc(String json) {
    }

    public boolean openExitView() {
        return false;
    }

    public void upLoadUserInfo() {
    }

    public void openManager() {
    }

    public Map<String, String> getJfPaylMap(OrderInfo order) {
        return new HashMap<String, String>();
    }

    public String getLoginSession() {
        return getPropStr("SESSION");
    }

    public String getLoginUid() {
        return getPropStr("UIN");
    }

    // ---- properties ----
    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public String getPropStr(String key, String def) {
        String value = props.get(key);
        return value == null ? def : value;
    }

    public int getPropInt(String key, int def) {
        try {
            return Integer.parseInt(props.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String getUserInfo(String key) {
        return props.get(key);
    }

    public boolean hasFeature(String name) {
        return getPropInt(name, 0) == 1;
    }

    protected void doConfigVal(JSONObject config, String key) {
        if (config.has(key)) {
            setPropStr(key, config.optString(key));
        }
    }

    public String getAppChannel() {
        return getPropStr("APP_CHANNEL");
    }

    public String getPlatform() {
        return "android";
    }

    /** A random id made once per install (preferences "unisdk", key "udid"). */
    public String getUdid() {
        return installId("udid");
    }

    // ---- listeners (the int, the callback thread of the real SDK, is ignored: calls are synchronous) ----
    public void setLoginListener(OnLoginDoneListener l, int thread) { loginListener = l; }

    public void setLogoutListener(OnLogoutDoneListener l, int thread) { logoutListener = l; }

    public void setOrderListener(OnOrderCheckListener l, int thread) { orderListener = l; }

    public void setContinueListener(OnContinueListener l, int thread) { continueListener = l; }

    public void setExitListener(OnExitListener l, int thread) { exitListener = l; }

    public void setQueryFriendListener(QueryFriendListener l, int thread) { queryFriendListener = l; }

    public void setQueryRankListener(QueryRankListener l, int thread) { queryRankListener = l; }

    public void setOnProtocolFinishListener(OnProtocolFinishListener l, int thread) { protocolFinishListener = l; }

    public void setExtendFuncListener(OnExtendFuncListener l, int thread) { extendFuncListener = l; }

    public void setWebViewListener(OnWebViewListener l, int thread) { webViewListener = l; }

    public void setShareListener(OnShareListener l, int thread) { shareListener = l; }

    public void setCodeScannerListener(OnCodeScannerListener l, int thread) { codeScannerListener = l; }

    // ---- init, login, logout ----
    public void ntInit(OnFinishInitListener listener) {
        JSONObject config = readConfig(myCtx);
        if (config != null) {
            doConfigVal(config, "APP_CHANNEL");
            doConfigVal(config, "PAY_CB_URL");
        }
        setPropStr("LOGIN_CHANNEL", getChannel());
        if (config != null) {
            doSepcialConfigVal(config);
        }
        init(listener);
    }

    public void ntLogin() {
        login();
    }

    public void setJFSauth(String key, String value, boolean encode) {
        jfSauth.put(key, value);
    }

    public void loginDone(int code) {
        if (code == 0) {
            try {
                JSONObject sauth = new JSONObject();
                sauth.put("sessionid", getLoginSession());
                sauth.put("username", getLoginUid());
                sauth.put("channel", getChannel());
                sauth.put("udid", getUdid());
                for (Map.Entry<String, String> e : jfSauth.entrySet()) {
                    sauth.put(e.getKey(), e.getValue());
                }
                setPropStr("SAUTH_JSON", sauth.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (loginListener != null) {
            loginListener.loginDone(code);
        }
    }

    public void setLoginStat(int stat) {
        loginStat = stat;
    }

    public boolean hasLogin() {
        return loginStat > 0;
    }

    public void resetCommonProp() {
        props.remove("SESSION");
        props.remove("UIN");
        props.remove("SAUTH_JSON");
        loginStat = 0;
    }

    /** This stand-in has no guest login: the channel's name while logged in, else "". */
    public String getAuthTypeName() {
        return hasLogin() ? getChannel() : "";
    }

    public void ntLogout() {
        logout();
    }

    public void logoutDone(int code) {
        if (logoutListener != null) {
            logoutListener.logoutDone(code);
        }
    }

    // ---- orders: stands in for NetEase's order server, with the products of the configuration ----
    public void ntCheckOrder(OrderInfo order) {
        JSONObject config = readConfig(myCtx);
        JSONObject products = config == null ? null : config.optJSONObject("products");
        JSONObject product = products == null ? null : products.optJSONObject(order.getProductId());
        if (product == null) {
            order.setOrderStatus(3);
            order.setOrderErrReason(config == null ? "configuration not readable" : "unknown product " + order.getProductId());
            checkOrderDone(order);
            return;
        }
        String orderId = UUID.randomUUID().toString().replace("-", "");
        float price = (float) product.optDouble("price", 0);
        order.setOrderId(orderId);
        order.setProductName(product.optString("name"));
        order.setProductCurrentPrice(price);
        order.setProductExchangeRatio(product.optInt("ratio", 1));
        order.setUid(getPropStr("UIN", ""));
        order.setAid(getPropStr("UIN", ""));
        order.setOrderChannel(getChannel());
        // A plain digest stands in for the order server's signature.
        order.setSignature(md5(orderId + order.getProductId() + price));
        order.setJfExtInfo(new JSONObject(getJfPaylMap(order)).toString());
        checkOrder(order);
    }

    public void checkOrderDone(OrderInfo order) {
        if (orderListener == null) {
            return;
        }
        orderListener.orderCheckDone(order);
        if (order.getOrderStatus() == 2) {
            orderListener.orderConsumeDone(order);
        }
    }

    // ---- extend functions ----
    public void ntExtendFunc(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String methodId = obj.optString("methodId");
            if ("HasPackageInstalled".equals(methodId)) {
                obj.put("result", isInstalled(obj.optString("appId")));
            } else if ("getAppInstanceId".equals(methodId)) {
                obj.put("suc", true);
                obj.put("result", installId("app_instance_id"));
            } else if ("ntOpenGMPage".equals(methodId)) {
                obj.put("methodId", "genToken"); // the game answers with ntSetGenTokenResponse
            } else if ("ntSetGenTokenResponse".equals(methodId)) {
                setPropStr("GM_TOKEN", obj.optString("response"));
                return;
            } else if ("ntDestroy".equals(methodId)) {
                obj.put("methodId", "onWebClose");
            } else if ("toApp".equals(methodId)) {
                openUrl(obj.optString("android"));
                return;
            } else if ("ntSetRoleId".equals(methodId)) {
                setPropStr("ROLE_ID", obj.optString("roleId"));
                return;
            } else if ("quickAuthenticateUser".equals(methodId)) {
                login();
                return;
            } else {
                extendFunc(json);
                return;
            }
            extendFuncCall(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void extendFuncCall(String result) {
        if (extendFuncListener != null) {
            extendFuncListener.onExtendFuncCall(result);
        }
    }

    // ---- web view, share, scanner ----
    public void ntOpenWebView(String url) {
        openUrl(url);
    }

    public void ntCloseWebView() {
        extendFuncCall("{\"methodId\":\"NtCloseWebView\"}");
    }

    public void ntShare(ShareInfo info) {
        boolean ok = true;
        try {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_SUBJECT, info.getTitle());
            send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(info.getLink()) ? info.getText() : info.getText() + "\n" + info.getLink());
            // A link share's image is only its thumb: the link goes as text.
            if (!TextUtils.isEmpty(info.getImage()) && !"TYPE_LINK".equals(info.getType())) {
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(info.getImage())));
            } else {
                send.setType("text/plain");
            }
            myCtx.startActivity(Intent.createChooser(send, info.getTitle()));
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        if (shareListener != null) {
            shareListener.onShareFinished(ok);
        }
    }

    public boolean ntHasPlatform(String name) {
        return isInstalled(name);
    }

    /** No camera scanner here: always "cancelled". */
    public void ntPresentQRCodeScanner(String json, int code) {
        if (codeScannerListener != null) {
            codeScannerListener.codeScannerFinish(1, "");
        }
    }

    // ---- exit ----
    public void ntOpenExitView() {
        if (!openExitView() && exitListener != null) {
            exitListener.onOpenExitViewFailed();
        }
    }

    public void exitDone() {
        if (exitListener != null) {
            exitListener.exitApp();
        }
    }

    public void exit() {
        Log.i(TAG, "exit " + getChannel());
    }

    public void ntUpLoadUserInfo() {
        upLoadUserInfo();
    }

    public void ntOpenManager() {
        openManager();
    }

    public boolean ntHasNotification() {
        return false;
    }

    // ---- reports (no server here: the log) ----
    public void DRPF(String json) {
        Log.i(TAG, "DRPF " + json);
    }

    public void saveClientLog(OrderInfo order, String json) {
        Log.i(TAG, "saveClientLog " + (order == null ? "" : order.getOrderId() + " ") + json);
    }

    public void ntTrackCustomEvent(String name, String params) {
        Log.i(TAG, "ntTrackCustomEvent " + name + " " + params);
    }

    public void ntShowCompactView(boolean show) {
        Log.i(TAG, "ntShowCompactView " + show);
    }

    public void ntGameLoginSuccess() {
        Log.i(TAG, "ntGameLoginSuccess " + getPropStr("USERINFO_UID"));
    }

    public void ntGuestBind() {
        Log.i(TAG, "ntGuestBind " + getPropStr("UIN"));
    }

    // ---- activity lifecycle ----
    public void handleOnCreate(Bundle savedInstanceState) { sdkOnCreate(savedInstanceState); }

    public void handleOnStart() { sdkOnStart(); }

    public void handleOnPause() { sdkOnPause(); }

    public void handleOnResume() { sdkOnResume(); }

    public void handleOnStop() { sdkOnStop(); }

    public void handleOnRestart() { sdkOnRestart(); }

    public void handleOnNewIntent(Intent intent) { sdkOnNewIntent(intent); }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        sdkOnActivityResult(requestCode, resultCode, data);
    }

    public void handleOnBackPressed() {
        sdkOnKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    public void handleOnWindowFocusChanged(boolean hasFocus) { }

    public void handleOnConfigurationChanged(Configuration config) { }

    public void handleOnSaveInstanceState(Bundle outState) { }

    public void sdkOnCreate(Bundle savedInstanceState) { }

    public void sdkOnStart() { }

    public void sdkOnPause() { }

    public void sdkOnResume() { }

    public void sdkOnStop() { }

    public void sdkOnRestart() { }

    public void sdkOnNewIntent(Intent intent) { }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) { }

    public boolean sdkOnKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    // ---- helpers ----
    /** The assets configuration, or null when it cannot be read. */
    static JSONObject readConfig(Context ctx) {
        try {
            InputStream in = ctx.getAssets().open(CONFIG);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private synchronized String installId(String key) {
        SharedPreferences sp = myCtx.getSharedPreferences("unisdk", Context.MODE_PRIVATE);
        String id = sp.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(key, id).commit();
        }
        return id;
    }

    private boolean isInstalled(String pkg) {
        try {
            myCtx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void openUrl(String url) {
        try {
            myCtx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
