// Stand-in for NetEase UniSDK's base library (com.netease.ntunisdk.base), which no registry serves.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.util.UUID;

public class UniSdkUtils {
    /**
     * Made once when the class loads, so the id changes with each process start; getTransid
     * ignores its context argument and returns this value.
     */
    private static final String TRANSID = UUID.randomUUID().toString().replace("-", "");

    public static void i(String tag, String msg) { Log.i(tag, msg); }

    public static void d(String tag, String msg) { Log.d(tag, msg); }

    public static void w(String tag, String msg) { Log.w(tag, msg); }

    public static void e(String tag, String msg) { Log.e(tag, msg); }

    public static String getAppVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** One id per process. */
    public static String getTransid(Context ctx) { return TRANSID; }

    public static String getMobileModel() { return Build.MODEL; }

    public static String getMobileVersion() { return Build.VERSION.RELEASE; }

    /** The active network's type name ("WIFI", "MOBILE", ..), or "NONE". */
    public static String ntGetNetworktype(Context ctx) {
        try {
            NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info != null && info.isConnected() ? info.getTypeName() : "NONE";
        } catch (Exception e) {
            return "NONE";
        }
    }

    // MAC, IMSI and IMEI: what the system lets the app read (usually nothing on recent Android), else "".
    public static String getMacAddress(Context ctx) {
        try {
            return nz(((WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMobileIMSI(Context ctx) {
        try {
            return nz(((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMobileIMEI(Context ctx) {
        try {
            return nz(((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceUDID(Context ctx) {
        return nz(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static boolean isEmulator(Context ctx) {
        String fp = Build.FINGERPRINT, model = Build.MODEL, hw = Build.HARDWARE;
        return fp.startsWith("generic") || fp.startsWith("unknown") || fp.contains("emulator")
                || model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")
                || hw.contains("goldfish") || hw.contains("ranchu") || Build.PRODUCT.contains("sdk");
    }

    public static boolean isDeviceRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/su/bin/su",
                "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};
        for (String p : paths) {
            if (new File(p).exists()) {
                return true;
            }
        }
        return false;
    }

    /** [widthPixels, heightPixels]. */
    public static int[] getDisplayPixels(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return new int[] {dm.widthPixels, dm.heightPixels};
    }

    private static String nz(String s) { return s == null ? "" : s; }
}
