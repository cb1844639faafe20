/*
 * Starts Sentry when the activity is created, using the DSN read from the app's manifest
 * meta-data. Later, when the page uploads role info, it tags crash reports with the player's
 * identity.
 */
package com.netease.dtwsh5;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.sentry.Sentry;
import io.sentry.SentryOptions;
import io.sentry.protocol.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash reports through Sentry, tagged with the player's role once the game uploads it.
 */
public class PluginAppDump implements IPlugin {

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        try {
            // An empty DSN leaves Sentry off.
            final String dsn = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("io.sentry.dsn", "");
            // Sentry.init runs on every onCreate call. The anonymous configuration captures dsn
            // from the enclosing scope, so dsn has to stay final.
            Sentry.init(new Sentry.OptionsConfiguration<SentryOptions>() {
                @Override
                public void configure(SentryOptions options) {
                    options.setDsn(dsn);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same arguments as PluginUniSDK.uploadUserInfo: [0] stage, [1] role object.
     */
    public void uploadUserInfo(JSONArray args) {
        // A missing role object throws before anything is set. A missing stage throws after the
        // user is already set, so only the two tags are skipped. Role fields that are absent
        // become empty strings through optString.
        try {
            JSONObject role = args.getJSONObject(1);
            User user = new User();
            user.setId(role.optString("uid"));
            user.setUsername(role.optString("name"));
            Sentry.setUser(user);
            Sentry.setTag("stage", args.getString(0));
            Sentry.setTag("hostid", role.optString("hostid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "AppDump";
    }
}
