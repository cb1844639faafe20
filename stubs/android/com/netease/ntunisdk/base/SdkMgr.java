// Stand-in for NetEase UniSDK's base library (com.netease.ntunisdk.base), which no registry serves.
package com.netease.ntunisdk.base;

import android.content.Context;

import org.json.JSONObject;

/** Makes the channel named by "CHANNEL_CLASS" in assets/unisdk_config.json and hands it out. */
public class SdkMgr {
    private static SdkBase inst;

    /** Each call makes a fresh channel for this context (an activity made again gets its own). */
    public static void init(Context ctx) {
        try {
            JSONObject config = SdkBase.readConfig(ctx);
            String name = config == null ? null : config.optString("CHANNEL_CLASS");
            inst = (SdkBase) Class.forName(name).getConstructor(Context.class).newInstance(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SdkBase getInst() {
        return inst;
    }
}
