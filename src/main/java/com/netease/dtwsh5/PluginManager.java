/*
 * Collects the client's plugins and forwards each activity callback to every registered plugin in
 * registration order, so a plugin registered earlier sees each call first. Other code reaches one
 * plugin through getPlugin, using its name, to call that plugin's own methods. If two plugins
 * share a name, getPlugin finds the one registered earlier.
 */
package com.netease.dtwsh5;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the plugins in registration order and hands each call to all of them in that order.
 */
public class PluginManager {

    /**
     * Registration order is the call order. No plugin is ever removed.
     */
    private final List<IPlugin> plugins = new ArrayList<IPlugin>();

    /**
     * A plugin added after onCreate has already been forwarded never receives that onCreate.
     */
    public void register(IPlugin plugin) {
        plugins.add(plugin);
    }

    /**
     * Linear search comparing getName with equals. It returns the first match, or null when no
     * plugin has the name.
     */
    public IPlugin getPlugin(String name) {
        for (IPlugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * A plugin that throws ends the loop, so plugins after it miss this call. The same holds for
     * every forwarding method below.
     */
    public void onCreate(Activity context, Bundle savedInstanceState) {
        for (IPlugin plugin : plugins) {
            plugin.onCreate(context, savedInstanceState);
        }
    }

    public void onStart(Activity context) {
        for (IPlugin plugin : plugins) {
            plugin.onStart(context);
        }
    }

    public void onPause(Activity context) {
        for (IPlugin plugin : plugins) {
            plugin.onPause(context);
        }
    }

    public void onStop(Activity context) {
        for (IPlugin plugin : plugins) {
            plugin.onStop(context);
        }
    }

    public void onResume(Activity context) {
        for (IPlugin plugin : plugins) {
            plugin.onResume(context);
        }
    }

    public void onRestart(Activity context) {
        for (IPlugin plugin : plugins) {
            plugin.onRestart(context);
        }
    }

    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        for (IPlugin plugin : plugins) {
            plugin.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    public void onWindowFocusChanged(Activity context, boolean hasFocus) {
        for (IPlugin plugin : plugins) {
            plugin.onWindowFocusChanged(context, hasFocus);
        }
    }

    public void onConfigurationChanged(Activity context, Configuration newConfig) {
        for (IPlugin plugin : plugins) {
            plugin.onConfigurationChanged(context, newConfig);
        }
    }

    public void onNewIntent(Activity context, Intent intent) {
        for (IPlugin plugin : plugins) {
            plugin.onNewIntent(context, intent);
        }
    }

    public void onSaveInstanceState(Activity context, Bundle outState) {
        for (IPlugin plugin : plugins) {
            plugin.onSaveInstanceState(context, outState);
        }
    }

    public void onBackPressed(Activity context) {
        for (IPlugin plugin : plugins) {
            plugin.onBackPressed(context);
        }
    }

    /**
     * No activity is passed, matching IPlugin's signature for this call.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IPlugin plugin : plugins) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
