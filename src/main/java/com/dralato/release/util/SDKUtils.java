package com.dralato.release.util;

import android.content.Context;

import com.dralato.release.platform.BasePlatform;

public class SDKUtils {
    /**
     * The manifest meta-data YG_APPID as a String (null when absent).
     */
    public static String getAppId(Context context) {
        return BasePlatform.getValue(context, "YG_APPID");
    }
}
