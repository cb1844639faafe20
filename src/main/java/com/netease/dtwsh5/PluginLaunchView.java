/*
 * Covers the screen with a solid-coloured view at startup and takes it off when asked.
 */
package com.netease.dtwsh5;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * A plain full-screen view over the content while the game's page loads; Client.switchToEgret removes it.
 */
public class PluginLaunchView implements IPlugin {
    private View launchView;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        launchView = new View(activity);
        launchView.setBackgroundColor(Color.rgb(0x1E, 0x2A, 0x3A));
        // addContentView stacks this view above the WebView that PluginEgret inserts at index 0.
        activity.addContentView(launchView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Does nothing once the view is already detached, so calling it a second time has no effect.
     */
    public void removeLaunchView() {
        if (launchView.getParent() != null) {
            ((ViewGroup) launchView.getParent()).removeView(launchView);
        }
    }

    @Override
    public String getName() {
        return "LaunchView";
    }
}
