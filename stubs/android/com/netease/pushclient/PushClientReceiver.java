// Stand-in for NetEase's push client (com.netease.pushclient), which no registry serves.
package com.netease.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives PushManager's new-token broadcast and hands the token to onGetNewToken. */
public abstract class PushClientReceiver extends BroadcastReceiver {
    public static final String ACTION_NEW_TOKEN = "com.netease.pushclient.NEW_TOKEN";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onGetNewToken(context, intent.getStringExtra("token"));
        }
    }

    public abstract void onGetNewToken(Context context, String token);
}
