// Stand-in for NetEase's push client (com.netease.pushclient), which no registry serves.
package com.netease.pushclient;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

/** Registers once (a random token in preferences "ngpush"), then tells the app's receiver on each init. */
public class PushManager {
    private static final String TAG = "NgPush";
    private static Context context;
    private static String token = "";
    private static String account;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("ngpush", Context.MODE_PRIVATE);
        String saved = sp.getString("token", "");
        if (saved.isEmpty()) {
            // The token is a random id made on the device and kept in the "ngpush" preferences, so
            // in this stub no push service issues or refreshes it, and it lasts until the app's
            // data is cleared.
            saved = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", saved).commit();
        }
        token = saved;
        String pkg = context.getPackageName();
        Intent intent = new Intent(PushClientReceiver.ACTION_NEW_TOKEN).setPackage(pkg).putExtra("token", token);
        context.sendBroadcast(intent, pkg + ".permission.ngpush");
    }

    /** "" before init. */
    public static String getToken() {
        return token;
    }

    public static void bindAccount(String acc, boolean a, boolean b) {
        // In this stub, binding only records and logs the account: both flags are ignored and
        // nothing is sent anywhere.
        account = acc;
        Log.i(TAG, "bindAccount " + account);
    }

    public static boolean checkNotifySetting() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
    }

    public static void goToNotificationSetting() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
