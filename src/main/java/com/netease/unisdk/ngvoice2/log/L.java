package com.netease.unisdk.ngvoice2.log;

import android.util.Log;

/**
 * The voice module's log lines, written to the Android log.
 */
public class L {
    private static final String TAG = "ngvoice2";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
