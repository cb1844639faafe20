/*
 * Dispatches named calls from the game's script side to native Android work. JSCall finds a public
 * method on the shared singleton by name, passes it the JSONArray of positional arguments and
 * returns that method's String result. Most handlers forward their arguments to a plugin fetched
 * from the Client by name, to the SdkMgr instance, to the push client or to platform services. A
 * few handlers return a JSON string directly; many return "" and push a JSON payload to the script
 * through the Egret plugin's sendToJS under an event name. Every handler that touches context
 * relies on the field filled by setContext, and setAppInfo also needs that context to be an
 * Activity.
 */
package com.netease.dtwsh5;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Debug;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.util.cutout.CutoutUtil;
import com.netease.pushclient.PushManager;

import io.sentry.Sentry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Efunction {
    private final static String TAG = "Efunction";
    private Context context;
    /**
     * Created eagerly when the class loads. JSCall always invokes handlers on this object,
     * whichever instance JSCall itself is called on, so the context set on it is the one every
     * handler sees.
     */
    private static Efunction instance = new Efunction();
    public static Efunction getInstance()
    {
        return instance;
    }
    /**
     * Must be called with a Client before the first JSCall, because most handlers cast the stored
     * context to Client. A ClassCastException from that cast reaches JSCall wrapped in an
     * InvocationTargetException.
     */
    public void setContext(Context _context)
    {
        context = _context;
    }
    /**
     * Returns the handler's own String, or "" when lookup or invocation fails. Every failure is
     * printed and reported to Sentry rather than rethrown, so the script cannot tell a missing
     * method from a handler that returned "".
     */
    public String JSCall(String func ,JSONArray json) {
        String ret = "";
        Log.d(TAG, "JSCall:" + func + ":" + json);
        try {
            // getMethod matches only public methods whose single parameter is exactly JSONArray.
            // setAppChannel and setAppInfo take no parameters, so a script cannot call them by
            // name; it reaches them only through getAppInfo.
            Method method= instance.getClass().getMethod(func,JSONArray.class);
            // Checked and unchecked exceptions thrown inside a handler, such as JSONException from
            // userCompactRequest or a bad cast, arrive here wrapped in InvocationTargetException
            // and are caught below.
            ret = (String) method.invoke(instance,json);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }

        return ret;
    }
    public String test(JSONArray json)
    {
        Log.d(TAG, "test:"+json);
        // The fixed string is what JSCall hands back to the script, so a caller can use this name
        // to check that the bridge round trip works.
        return "testxxxx";
    }
    public String JSNativeBrightSetup(JSONArray json)
    {
        Log.d(TAG, "JSNativeBrightSetup");
        return "JSNativeBrightSetup";
    }
    /**
     * Forwards the arguments to the UniSDK plugin first, then pushes the current battery and
     * network state. A failure in those two notifications is printed and does not stop the
     * "loginUILoad" result from being returned.
     */
    public String loginUILoad(JSONArray json) {
        PluginUniSDK plugin = (PluginUniSDK) ((Client)context).getPlugin("UniSDK");
        plugin.loginUILoad(json);

        try
        {
            ((Client)context).notifyAllBatteryInfo();
            ((Client)context).notifyNetworkState();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return "loginUILoad";
    }
    /**
     * Does the same battery and network refresh as loginUILoad without touching the SDK. Any
     * exception from either notification is only printed, not reported.
     */
    public String SycnBatteryAndNetWorkState(JSONArray json) {
        try
        {
            ((Client)context).notifyAllBatteryInfo();
            ((Client)context).notifyNetworkState();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }
    public String loginRequest(JSONArray json) {
        Log.d(TAG, "login: "+json.toString());
        PluginUniSDK plugin = (PluginUniSDK) ((Client)context).getPlugin("UniSDK");
        plugin.tryLogin(json);
        return "";
    }


    public String setLoginToken(JSONArray json) {
        Log.d(TAG, "set login token");
        PluginUniSDK plugin = (PluginUniSDK) ((Client)context).getPlugin("UniSDK");
        plugin.setLoginToken(json);
        return "";
    }

    // 弹出sdk用户中心
    public String userCenterRequest(JSONArray json) {
        PluginUniSDK plugin = (PluginUniSDK) ((Client)context).getPlugin("UniSDK");
        plugin.userCenter();
        return "";
    }

    public String uploadUserInfoEx(JSONArray json) {
        PluginUniSDK plugin = (PluginUniSDK) ((Client)context).getPlugin("UniSDK");
        plugin.uploadUserInfoEx(json);
        return "";
    }

    // 上报用户
    public String uploadUserInfo(JSONArray json) {
        PluginUniSDK plugin = (PluginUniSDK) ((Client)context).getPlugin("UniSDK");
        plugin.uploadUserInfo(json);
        // The same argument array goes to both the UniSDK plugin and the AppDump plugin, in that
        // order. If the first call throws, the second never runs.
        PluginAppDump pluginDump = (PluginAppDump) ((Client)context).getPlugin("AppDump");
        pluginDump.uploadUserInfo(json);
        return "";
    }

    // 显示精简或完整视图
    public String userCompactRequest(JSONArray json) throws JSONException {
        boolean isShow = json.getBoolean(0);
        SdkMgr.getInst().ntShowCompactView(isShow);
        return "";
    }
    // 打开二维码扫描
    public String openQRCodeScanner(JSONArray json) {
        PluginUniSDK plugin = (PluginUniSDK) ((Client)context).getPlugin("UniSDK");
        plugin.callQRCodeScanner(json);
        return "";
    }

    //账号绑定
    public String tryGuestBind(JSONArray json) {
        PluginUniSDK plugin = (PluginUniSDK) ((Client)context).getPlugin("UniSDK");
        plugin.tryGuestBind(json);
        return "";
    }

    //退出登录
    public String tryLogout(JSONArray json) {
        PluginUniSDK plugin = (PluginUniSDK) ((Client)context).getPlugin("UniSDK");
        plugin.tryLogout(json);
        return "";
    }

    // 设置 UNISDK_JF_GAS3_URL 属性
    public String setSDKJFGas3Url(JSONArray json) {
        try {
            // The value is stored as a string property on the SdkMgr instance and is not validated
            // here.
            String ret = json.getString(0);
            Log.d(TAG, "setSDKJFGas3Url:" + ret);
            SdkMgr.getInst().setPropStr("UNISDK_JF_GAS3_URL", ret);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        return "";
    }

    // 广告自定义事件上报
    public String adTrackCustomEvent(JSONArray json) {
        try {
            String ntEventName = json.getString(0);
            // getString also accepts a non-string element such as a JSON object and passes its
            // text on. A missing index throws, so neither value is sent.
            String ntParams = json.getString(1);
            Log.d("adTrackCustomEvent", "event: "+ntEventName+" json: "+ntParams);
            SdkMgr.getInst().ntTrackCustomEvent(ntEventName, ntParams);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        return "";
    }

    // 通过 Firebase 获取 App Instance ID
    public String getAdParas(JSONArray json) {
        // Ignores its arguments and always sends the same fixed extend command. The result is not
        // returned here.
        String cmd = "{\"methodId\":\"getAppInstanceId\", \"channel\": \"firebase\"}";
        SdkMgr.getInst().ntExtendFunc(cmd);
        return "";
    }

    // 拉起支付
    public String paymentRequest(JSONArray json) {
        PluginUniSDK plugin = (PluginUniSDK) ((Client)context).getPlugin("UniSDK");
        plugin.tryPayment(json);
        return "";
    }

    public String payByGoodscart(JSONArray json) {
        PluginUniSDK plugin = (PluginUniSDK) ((Client)context).getPlugin("UniSDK");
        plugin.tryPaymentWithgoodscart(json);
        return "";
    }

    public String switchToEgret(JSONArray json) {
        Log.d(TAG, "switchToEgret:"+json);
        ((Client)context).switchToEgret();
        PluginEgret plugin = (PluginEgret) ((Client)context).getPlugin("Egret");
        // After the switch, the script is told only when the plugin reports itself hidden. The
        // payload in that case is {"hidden":true}.
        if (plugin.hidden) {
            try {
                JSONObject ret = new JSONObject();
                ret.put("hidden", plugin.hidden);
                plugin.sendToJS("nativeVisibleChange", ret.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    public String showVersionDialog(JSONArray json) {
        try {
            // The first element must be a string holding a JSON object. optString turns each
            // missing key into "", so an absent StoreUrl or Package still builds the dialog.
            JSONObject argv = new JSONObject(json.getString(0));
            String msg = argv.optString("Msg");
            // These locals are final so the anonymous click listeners below can capture them.
            final String okTip = argv.optString("OkTip");
            String cancelTip = argv.optString("CancelTip");
            final String url = argv.optString("StoreUrl");
            final String packageName = argv.optString("Package");

            final Dialog m_dialog = new Dialog(context);
            m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(context).inflate(R.layout.unisdk_alert_dialog_view, null);

            TextView mTvMessage = view.findViewById(R.id.unisdk__alert_message);
            mTvMessage.setText(msg);

            Button mBtnPositive = view.findViewById(R.id.unisdk__alert_positive);
            Button mBtnNegative = view.findViewById(R.id.unisdk__alert_negative);

            m_dialog.setContentView(view);
            m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's window pass to the windows
            // behind it. Together with setCanceledOnTouchOutside this keeps the dialog from
            // blocking the rest of the screen.
            m_dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            m_dialog.getWindow().getAttributes().windowAnimations = 0;
            m_dialog.setCanceledOnTouchOutside(true);

            mBtnPositive.setText(okTip);
            // The positive button does not dismiss the dialog. It only sends a toApp extend
            // command carrying the store link and package name, so the dialog stays up if the user
            // comes back.
            mBtnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject paramsJson = new JSONObject();
                        paramsJson.put("methodId", "toApp");
                        paramsJson.put("android", url);
                        paramsJson.put("package", packageName);
                        SdkMgr.getInst().ntExtendFunc(paramsJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            mBtnNegative.setText(cancelTip);
            // Declining ends the process through System.exit after dismissing, so the caller never
            // sees a later callback.
            mBtnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_dialog.dismiss();
                    System.exit(0);
                }
            });

            m_dialog.show();

        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }

        return "";
    }

    /**
     * Writes one entry into the private preferences file that getKV and setAppChannel also read.
     * The first element is the key and the second the value.
     */
    public String setKV(JSONArray json) {
        SharedPreferences sp = context.getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try {
            String key = json.getString(0);
            Object value= json.get(1);
            Log.d(TAG, "setKV:"+key+","+value);
            // String values are stored as strings. Any other value must be a Number and is stored
            // as a long, so 3.7 is saved as 3.
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else {
                editor.putLong(key, ((Number) value).longValue());
            }
            // commit writes synchronously before returning, so a getKV that follows sees the
            // value.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        return "";
    }
    /**
     * The second element is the default, and its type picks the lookup. A string default reads a
     * string, and any other numeric default reads a long. The result is returned directly, for
     * example {"key":"k","value":5}.
     */
    public String getKV(JSONArray json) {
        SharedPreferences sp = context.getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
        JSONObject out = new JSONObject();
        try {
            String key = json.getString(0);
            Object value= json.get(1);
            out.put("key", key);
            if (value instanceof String) {
                String ret2 = sp.getString(key, (String) value);
                out.put("value", ret2);
            } else {
                long ret2 = sp.getLong(key, ((Number) value).longValue());
                out.put("value", ret2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        // When parsing fails, the object may hold only the key or be empty, and that partial JSON
        // is still returned.
        return out.toString();
    }
    public String exit(JSONArray json) {
        // System.exit does not return, so the "" below is never delivered.
        System.exit(0);
        return "";
    }
    public String initedUIManager(JSONArray json) {
        PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
        // The size is the decor view's current size in pixels. Both values are 0 if the view has
        // not been laid out yet.
        int width = ((Client) context).getWindow().getDecorView().getWidth();
        int height = ((Client) context).getWindow().getDecorView().getHeight();
        JSONObject out = new JSONObject();
        try {
            out.put("width", width);
            out.put("height", height);
            plugin.sendToJS("initNativeInputElement", out.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        return "";
    }

    public String refreshUIVisilityMode(JSONArray json) {
        ((Client) context).setSystemUIVisilityMode();
        return "";
    }

    public String refreshUIVisilityModeDelay(JSONArray json) {
        ((Client) context).setSystemUiVisibilityDelay();
        return "";
    }
    /**
     * Takes exactly ten positional arguments: two strings, six ints, a boolean and an int. A
     * missing or mistyped element throws before showInputView runs, so nothing is shown.
     */
    public String openKeyboard(JSONArray json) {
        try {
            ((Client) context).showInputView(
                    json.getString(0),
                    json.getString(1),
                    json.getInt(2),
                    json.getInt(3),
                    json.getInt(4),
                    json.getInt(5),
                    json.getInt(6),
                    json.getInt(7),
                    json.getBoolean(8),
                    json.getInt(9)

            );
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        return "";
    };
    public String closeKeyboard(JSONArray json) {
        ((Client) context).closeInputView();
        return "";
    };

    public String refreshGame(JSONArray json) {
        PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
        plugin.refreshGame();
        return "";
    }

    public String getNgPushToken(JSONArray json) {
        try {
            // An empty token from the push client is replaced by the value kept in
            // Dtwsh5PushClientReceiver.TOKEN before it is sent to the script as {"token":...}.
            String token = PushManager.getToken();
            if (token.equals("")) {
                token = Dtwsh5PushClientReceiver.TOKEN;
            }
            JSONObject out = new JSONObject();
            out.put("token", token);
            PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
            plugin.sendToJS("OnReceiveNgPushPushToken", out.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        return "";
    }
    public String bindNgPushAccount(JSONArray json) {
        try {
            String userId = json.getString(0);
            Log.d("NgPush", "bindNgPushAccount, account:" + userId);
            // Every exception here is caught, not just JSONException, so a failing bind is only
            // printed and reported.
            PushManager.bindAccount(userId, false, false);
        } catch (Exception e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        return "";
    }
    public String queryNgPushNotifyPermissions(JSONArray json) {
        Log.d("NgPush", "queryNgPushNotifyPermissions");
        try {
            // The result goes to the script asynchronously as {"allow":true|false}, and the method
            // itself returns "".
            boolean enabled = PushManager.checkNotifySetting();
            JSONObject out = new JSONObject();
            out.put("allow", enabled);
            PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
            plugin.sendToJS("onQueryNgPushNotifyPermissions", out.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        return "";
    }
    public String openDeviceNotificationSettingUI(JSONArray json) {
        Log.d("NgPush", "openDeviceNotificationSettingUI");
        PushManager.goToNotificationSetting();
        return "";
    }

    public String getMemoryInfo(JSONArray json) {
        try {
            Debug.MemoryInfo mi = new Debug.MemoryInfo();
            Debug.getMemoryInfo(mi);
            // getTotalPss is in kilobytes, so it is multiplied by 1024 to send bytes. For example,
            // 150000 kB becomes 153600000.
            long usage = mi.getTotalPss();
            JSONObject out = new JSONObject();
            out.put("mem_usage", usage * 1024);
            PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
            plugin.sendToJS("updateMemoryInfo", out.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        return "";
    }

    public String getBatteryInfo(JSONArray json) {
        try {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            // The capacity property is the remaining charge as a percentage from 0 to 100.
            int percentage = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            JSONObject out = new JSONObject();
            out.put("battery_level", percentage);
            PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
            plugin.sendToJS("updateBatteryInfo", out.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        return "";
    }

    public String getNetflowInfo(JSONArray json) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            // TrafficStats returns a negative value when per-uid counts are unsupported. The
            // report is skipped only when both counters are negative.
            long dl = TrafficStats.getUidRxBytes(info.uid);
            long ul = TrafficStats.getUidTxBytes(info.uid);
            if (dl < 0 && ul < 0) {
                return "";
            }
            JSONObject out = new JSONObject();
            // Integer division converts bytes to whole kilobytes. For example, 5242880 becomes
            // 5120, and a lone -1 counter becomes 0.
            out.put("netflow_dl", dl / 1024);
            out.put("netflow_ul", ul / 1024);
            PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
            plugin.sendToJS("updateNetflowInfo", out.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String setCacheMaxSize(JSONArray json) {
        try {
            PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
            // A missing or non-numeric first element throws, and that error is only printed, not
            // reported.
            plugin.setCacheMaxSize(json.getLong(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String clearCache(JSONArray json) {
        try {
            PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
            plugin.clearCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getSdkUdid(JSONArray json) {
        try {
            String udid = SdkMgr.getInst().getUdid();
            PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
            // The same udid is handed to the plugin directly and also sent to the script as
            // {"udid":...}.
            plugin.sendSdkUdid(udid);
            JSONObject out = new JSONObject();
            out.put("udid", udid);
            plugin.sendToJS("sendSdkUdid", out.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        return "";
    }

    public String openCustomerServiceView(JSONArray json) {
        PluginUniSDK plugin = (PluginUniSDK) ((Client)context).getPlugin("UniSDK");
        plugin.openServiceView(json);
        return "";
    }

    public String closeCustomerServiceView(JSONArray json) {
        PluginUniSDK plugin = (PluginUniSDK) ((Client)context).getPlugin("UniSDK");
        plugin.closeServiceView(json);
        return "";
    }

    public String setCustomerServiceToken(JSONArray json) {
        PluginUniSDK plugin = (PluginUniSDK) ((Client)context).getPlugin("UniSDK");
        plugin.setServiceToken(json);
        return "";
    }

    /**
     * Returns "" without doing anything, so a script call with this name resolves to a method and
     * is not reported as missing.
     */
    public String setDumpCon(JSONArray json) {
        return "";
    }
    public String reciveCustomerServiceMsg(JSONArray json) {
        return "";
    }
    public String sendUpdateResLog(JSONArray json) {
        PluginUniSDK plugin = (PluginUniSDK) ((Client)context).getPlugin("UniSDK");
        try {
            // The first element must be an int. Otherwise updateLog is not called and the error is
            // reported.
            plugin.updateLog(json.getInt(0));
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        return "";
    }
    public String closeClient(JSONArray json) {
        // Ends the process like exit. The return is never reached.
        System.exit(0);
        return "";
    }
    public String getOnlyAppChannel(JSONArray json) {
        try{
            JSONObject out = new JSONObject();
            // Reads both channels from SdkMgr properties. setAppChannel differs by taking the
            // login channel from getChannel and adding the first-login flag.
            String appChannel = SdkMgr.getInst().getPropStr("APP_CHANNEL");
            String loginChannel = SdkMgr.getInst().getPropStr("LOGIN_CHANNEL");
            out.put("appChannel", appChannel);
            out.put("loginChannel", loginChannel);
            PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
            plugin.sendToJS("setOnlyAppChannel", out.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        return "";
    }
    /**
     * Has no JSONArray parameter, so it runs only through getAppInfo. It reads "isFirstLogin" from
     * the shared preferences file and treats an unset flag as true.
     */
    public String setAppChannel() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
        try {
            JSONObject out = new JSONObject();
            String appChannel = SdkMgr.getInst().getPropStr("APP_CHANNEL");
            String loginChannel = SdkMgr.getInst().getChannel();
            boolean firstLogin = sharedPreferences.getBoolean("isFirstLogin",true);
            out.put("appChannel", appChannel);
            out.put("loginChannel", loginChannel);
            out.put("isFirstLogin", firstLogin);
            Log.d(TAG, "sdkmgr inst in EFunction" + SdkMgr.getInst());
            PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
            plugin.sendToJS("setAppChannel", out.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        return "";
    }
    public String getAppInfo(JSONArray json) {
        // Sends the device and display info first, then the channel info, as two separate sendToJS
        // events.
        setAppInfo();
        setAppChannel();
        return "";
    }
    /**
     * Builds one JSON object of device, cutout and display values and sends it as setAppInfo.
     * Booleans are encoded as 1 or 0.
     */
    public String setAppInfo() {
        try {
            JSONObject out = new JSONObject();
            out.put("device_model", UniSdkUtils.getMobileModel());
            out.put("os_name", SdkMgr.getInst().getPlatform());
            out.put("os_ver", UniSdkUtils.getMobileVersion());
            
            out.put("oaid", SdkMgr.getInst().getPropStr("OAID"));
            // The stored context must also be an Activity here, because the cutout helpers take
            // one.
            Activity activity = (Activity) context;
            boolean hasCutout = CutoutUtil.hasCutout(activity);
            out.put("hasCutout", hasCutout ? 1 : 0);

            // The first two values of the cutout size go to cw and ch. The four position values go
            // in order to cl, ct, cr and cb.
            int[] cts = CutoutUtil.getCutoutWidthHeight(activity);
            out.put("cw", cts[0]);
            out.put("ch", cts[1]);

            int[] ctcs = CutoutUtil.getCutoutPosition(activity);
            out.put("cl", ctcs[0]);
            out.put("ct", ctcs[1]);
            out.put("cr", ctcs[2]);
            out.put("cb", ctcs[3]);

            int[] ds = UniSdkUtils.getDisplayPixels(context);
            out.put("w", ds[0]);
            out.put("h", ds[1]);

            PluginPermission pluginPermission = (PluginPermission) ((Client)context).getPlugin("Permission");
            boolean hasPhoneStatePermission = pluginPermission.hasPermission("android.permission.READ_PHONE_STATE");
            out.put("phone_st_per", hasPhoneStatePermission ? 1 : 0);

            PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
            plugin.sendToJS("setAppInfo", out.toString());

        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        return "";
    };
    public String ntOpenWebView(JSONArray json) {
        PluginUniSDK plugin = (PluginUniSDK) ((Client)context).getPlugin("UniSDK");
        plugin.openWebView(json);
        ((Client) context).setSystemUIVisilityMode();
        return "";
    }
    public String ntCloseWebView(JSONArray json) {
        PluginUniSDK plugin = (PluginUniSDK) ((Client)context).getPlugin("UniSDK");
        plugin.closeWebView(json);
        return "";
    }
    /**
     * There are three outcomes. A known platform sends callback(true, 1). An unknown one sends
     * callback(false, 1) only when hasPlatformEx is also false. Otherwise nothing is sent from
     * here and only a log line is written.
     */
    public String ntAsynHasPlatform(JSONArray json) {
        try {
            PluginShare plugin = (PluginShare) ((Client)context).getPlugin("share");
            int platformId = json.getInt(0);
            boolean hasPlatform = plugin.hasPlatform(platformId);
            if (hasPlatform) {
                plugin.sendShareCallback(true, 1);
            } else {
                boolean hasPlatformEx = plugin.hasPlatformEx(platformId);
                if (!hasPlatformEx) {
                    plugin.sendShareCallback(false, 1);
                } else {
                    Log.d("share", "nothinggggggggggggggggg");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    public String ntShare(JSONArray json) {
        try {
            PluginShare plugin = (PluginShare) ((Client)context).getPlugin("share");
            String type = json.getString(0);
            // The first element selects the share kind. The whole array, type included, goes to
            // the matching share method. An unknown type is ignored without any callback.
            switch (type) {
                case "TYPE_IMAGE":
                    plugin.doShareImg(json);
                    break;
                case "TYPE_TEXT_ONLY":
                    plugin.doShareText(json);
                    break;
                case "TYPE_LINK":
                    plugin.doShareLink(json);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
    public String ntSaveImg(JSONArray json) {
        try {
            PluginShare plugin = (PluginShare) ((Client)context).getPlugin("share");
            // The arguments are read in order: the base64 image text, the file name and an int
            // type.
            String base64Str = json.getString(0);
            String fileName = json.getString(1);
            int type = json.getInt(2);
            plugin.saveBase64str(base64Str, fileName, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String openBrowser(JSONArray json) {
        try {
            String url = json.getString(0);
            Uri uri = Uri.parse(url);
            // ACTION_VIEW lets the system pick an app for the URI. An ActivityNotFoundException
            // escapes and is reported through JSCall.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getAppVersion(JSONArray json) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // The build number comes from versionCode, and the package name is sent alongside the
            // version strings.
            int buildCode = info.versionCode;
            String version = info.versionName;
            JSONObject out = new JSONObject();
            out.put("version", version);
            out.put("build", buildCode);
            out.put("packageName", context.getPackageName());
            PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
            plugin.sendToJS("setAppVersion", out.toString());
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }

        return "";
    }

    // 延时 1 秒后故意触发异常，使应用崩溃
    public String dumpApp(JSONArray json) {
        // After 1000 ms the task reads index 10 of a four-element array. The
        // ArrayIndexOutOfBoundsException is uncaught on the Timer thread and ends the process, and
        // the division below never runs.
        TimerTask task = new TimerTask(){
            public void run() {
                int array[] = {1, 2, 4, 6};
                int s = array[10];
                int d = array[1] / 0;
            }
        };
        // Each call creates a new Timer with its own thread.
        Timer timer = new Timer();
        timer.schedule(task, 1000L);
        return "";
    }

    public String setCompactUrl(JSONArray json) {
        try {
            String url = json.getString(0);
            Log.d(TAG, "setCompactUrl:" + url);
            // Stores the URL as the COMPACT_URL property on the SdkMgr instance. Nothing here
            // checks it.
            SdkMgr.getInst().setPropStr("COMPACT_URL", url);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
        return "";
    }

    public String exceSdkExtendFunc(JSONArray json) {
        try {
            // Passes the script's command string to the SDK unchanged. Failures are printed but
            // not reported.
            String cmd = json.getString(0);
            Log.d(TAG, "exceSdkExtendFunc, cmd:" + cmd);
            SdkMgr.getInst().ntExtendFunc(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String reqPermission(JSONArray json) {
        try {
            String name = json.getString(0);
            PluginPermission plugin = (PluginPermission)((Client) context).getPlugin("Permission");
            plugin.aquairePermission(name);
        } catch (JSONException e) {
            // A parse failure is only logged here. It is neither printed as a stack trace nor
            // reported.
            Log.d(TAG, "req permission error");
        }
        return "";
    }

    public String hasPermission(JSONArray json) {
        // Returns its answer directly as {"v":1} or {"v":0}, or "{}" when the name cannot be read.
        String ret = "{}";
        try {
            String name =  json.getString(0);
            PluginPermission plugin = (PluginPermission)((Client) context).getPlugin("Permission");
            boolean isGranted = plugin.hasPermission(name);
            JSONObject out = new JSONObject();
            int v = 0;
            if (isGranted) {
                v = 1;
            }
            out.put("v", v);
            ret = out.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public  String setWindowBrightness(JSONArray json) {
        try {
            // The JSON number is read as a double and narrowed to float before being passed to the
            // Client.
            float brightness = (float) json.getDouble(0);
            Client client = (Client)context;
            client.setWindowBrightness(brightness);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    public String getBrightnessInfo(JSONArray json) {
        // Returns both brightness values directly, with "{}" as the fallback when building the
        // JSON fails.
        String ret = "{}";
        try {
            JSONObject out = new JSONObject();

            float windowBrightness = ((Client)context).getWindowBrightness();
            float systemBrightness = ((Client)context).getSystemBrightness();
            out.put("windowBrightness", windowBrightness);
            out.put("systemBrightness", systemBrightness);
            ret = out.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String recoverBrightness(JSONArray json) {
        try{
            ((Client)context).recoverBrightness();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String confirmExit(JSONArray json) {
        try {
            ((Client)context).confirmExit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Accepts script error reports and discards them. Returning "" keeps JSCall from reporting a
     * missing method for this name.
     */
    public String postJsScriptError(JSONArray json) { return ""; }
}
