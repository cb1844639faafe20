package com.netease.dtwsh5;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A part of the client that receives the activity's lifecycle calls through PluginManager.
 */
public interface IPlugin {
    void onCreate(Activity context, Bundle savedInstanceState);

    void onStart(Activity context);

    void onPause(Activity context);

    void onStop(Activity context);

    void onResume(Activity context);

    void onRestart(Activity context);

    void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    void onWindowFocusChanged(Activity context, boolean hasFocus);

    void onConfigurationChanged(Activity context, Configuration newConfig);

    void onNewIntent(Activity context, Intent intent);

    void onSaveInstanceState(Activity context, Bundle outState);

    void onBackPressed(Activity context);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    String getName();
}
