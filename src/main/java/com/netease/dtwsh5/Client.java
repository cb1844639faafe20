/*
 * Runs the game's main Activity. On creation it sets the Efunction context, starts push and writes
 * a one-time install log. It registers the UniSDK, share and permission plugins after the base
 * class's own. Its other methods report battery and network state to the Egret plugin's JS side
 * and change window UI, brightness and a single reusable native text input. Methods that change
 * views post the work with runOnUiThread, apart from closeInputView.
 */
package com.netease.dtwsh5;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.pushclient.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher activity: the game's page in PluginEgret, with the UniSDK, share and permission plugins.
 */
public class Client extends XyqClient {
    /**
     * Created on the first showInputView and then reused, so only one input view and one layout
     * listener ever exist.
     */
    private Xyqh5InputView inputView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Efunction reaches the activity through this context, so it is set before any plugin starts.
        Efunction.getInstance().setContext(this);
        super.onCreate(savedInstanceState);
        PushManager.init(this);
        SharedPreferences preferences = getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
        // The flag lives in app preferences, so installLog runs on the first launch only, until
        // app data is cleared; commit writes it synchronously before continuing.
        if (preferences.getBoolean("isFirstStart", true)) {
            ((PluginUniSDK) getPlugin("UniSDK")).installLog();
            preferences.edit().putBoolean("isFirstStart", false).commit();
        }
    }

    @Override
    protected void initPlugins() {
        super.initPlugins();
        registerPlugin(new PluginUniSDK());
        registerPlugin(new PluginShare());
        registerPlugin(new PluginPermission());
    }

    private PluginEgret egret() {
        return (PluginEgret) getPlugin("Egret");
    }

    public void notifyAllBatteryInfo() throws JSONException {
        // A null receiver registers nothing and just returns the last sticky battery broadcast, or
        // null, in which case no update is sent.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // A full battery counts as charging.
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        JSONObject out = new JSONObject();
        // Scaled to a percentage: a level of 45 on a scale of 50 gives 90; a scale of 0 or less
        // falls back to the raw level.
        out.put("battery_level", scale > 0 ? level * 100 / scale : level);
        out.put("charging", charging ? 1 : 0);
        egret().sendToJS("updateBatteryInfo", out.toString());
    }

    public void notifyNetworkState() throws JSONException {
        JSONObject out = new JSONObject();
        out.put("network", UniSdkUtils.ntGetNetworktype(this));
        egret().sendToJS("updateNetworkInfo", out.toString());
    }

    public void switchToEgret() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((PluginLaunchView) getPlugin("LaunchView")).removeLaunchView();
            }
        });
    }

    public void setSystemUIVisilityMode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the status and navigation bars while letting content lay out beneath them;
                // the sticky immersive flag lets a swipe show the bars briefly before they hide
                // again.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    public void setSystemUiVisibilityDelay() {
        // Waits 300 ms on the decor view's queue, then reapplies the same flags.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSystemUIVisilityMode();
            }
        }, 300);
    }

    public void showInputView(final String text, final String type, final int x, final int y, final int width, final int height,
                              final int fontSize, final int fontColor, final boolean multiline, final int maxLength) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (inputView == null) {
                    inputView = new Xyqh5InputView(Client.this);
                    final View decorView = getWindow().getDecorView();
                    // The soft keyboard shrinks the visible frame: the input moves above it and back when it closes.
                    decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (!inputView.isVisible()) {
                                return;
                            }
                            Rect frame = new Rect();
                            decorView.getWindowVisibleDisplayFrame(frame);
                            // E.g. a root height of 1080 with frame.bottom at 700 means a keyboard
                            // covers the lower 380 pixels, so the view is moved relative to 700.
                            if (frame.bottom < decorView.getRootView().getHeight()) {
                                inputView.adjustLocation(frame.bottom);
                            } else {
                                inputView.resetLocation();
                            }
                        }
                    });
                }
                // Every call resets all properties and the position, so nothing from a previous
                // input carries over.
                inputView.setText(text);
                inputView.setType(type);
                inputView.initLocation(x, y, width, height);
                inputView.setFontSize(fontSize);
                inputView.setFontColor(fontColor);
                inputView.setMultiLine(multiline);
                inputView.setMaxLength(maxLength);
                inputView.show(true);
            }
        });
    }

    public void closeInputView() {
        // Does nothing before the first showInputView, and unlike the other view calls it is not
        // posted to the UI thread.
        if (inputView != null) {
            inputView.show(false);
        }
    }

    public void setWindowBrightness(final float brightness) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Takes 0 to 1 for a fixed level, or BRIGHTNESS_OVERRIDE_NONE to follow the system
                // setting again, which is what recoverBrightness passes.
                lp.screenBrightness = brightness;
                getWindow().setAttributes(lp);
            }
        });
    }

    public float getWindowBrightness() {
        // Returns BRIGHTNESS_OVERRIDE_NONE, a negative value, while the window follows the system
        // setting.
        return getWindow().getAttributes().screenBrightness;
    }

    public float getSystemBrightness() {
        // The system stores brightness as 0 to 255; e.g. 204 gives 0.8, and a missing setting
        // reads as 0.
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) / 255f;
    }

    public void recoverBrightness() {
        setWindowBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    public void confirmExit() {
        // Leaves the exit confirmation to UniSDK's exit view.
        SdkMgr.getInst().ntOpenExitView();
    }
}
