package com.netease.dtwsh5;

import android.content.Context;
import android.util.Log;

import com.netease.pushclient.PushClientReceiver;

/**
 * Keeps the push token that the push client broadcasts; Efunction.getNgPushToken falls back to it.
 */
public class Dtwsh5PushClientReceiver extends PushClientReceiver {
    public static String TOKEN = "";

    @Override
    public void onGetNewToken(Context context, String token) {
        Log.d("NgPush", "onGetNewToken: " + token);
        TOKEN = token;
    }
}
