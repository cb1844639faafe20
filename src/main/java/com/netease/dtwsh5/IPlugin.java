package com.netease.dtwsh5;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A part of the client that receives the activity's lifecycle calls through PluginManager. A plugin
 * overrides the calls it needs; the others do nothing.
 */
public interface IPlugin {
    void onCreate(Activity context, Bundle savedInstanceState);

    default void onStart(Activity context) {
    }

    default void onPause(Activity context) {
    }

    default void onStop(Activity context) {
    }

    default void onResume(Activity context) {
    }

    default void onRestart(Activity context) {
    }

    default void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
    }

    default void onWindowFocusChanged(Activity context, boolean hasFocus) {
    }

    default void onConfigurationChanged(Activity context, Configuration newConfig) {
    }

    default void onNewIntent(Activity context, Intent intent) {
    }

    default void onSaveInstanceState(Activity context, Bundle outState) {
    }

    default void onBackPressed(Activity context) {
    }

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    String getName();
}
