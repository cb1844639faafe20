/*
 * Hosts the game's page in a WebView that fills the activity's content and links the two sides.
 * The page calls native code through JSBridge, which hands every call to Efunction. Native code
 * answers by evaluating onNativeMessage on the UI thread. The page URL comes from the game_url
 * manifest meta-data. Pause and resume reach the WebView and also tell the page through
 * nativeVisibleChange, but only when visibility actually changes, while reload and cache clearing
 * are posted to the UI thread.
 */
package com.netease.dtwsh5;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.sentry.Sentry;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's page in a WebView. The page calls native code through the "Efunction" interface, and
 * sendToJS answers it through the page's onNativeMessage(name, arg).
 */
public class PluginEgret implements IPlugin {
    private static final String TAG = "PluginEgret";
    /**
     * Last visibility told to the page. It starts false, so the first onResume sends nothing and
     * the first onPause sends hidden:true.
     */
    public boolean hidden = false;
    private Activity activity;
    private WebView webView;
    /**
     * Kept after loading so that sendSdkUdid sets its cookie for the same URL. It stays null if
     * the package lookup fails.
     */
    private String gameUrl;

    /**
     * What the page sees as window.Efunction.
     */
    public static class JSBridge {
        /**
         * Android runs JavascriptInterface methods on a WebView background thread, not the UI
         * thread. argsJson must be JSON array text, and whatever Efunction returns is what the
         * page's call returns.
         */
        @JavascriptInterface
        public String JSCall(String func, String argsJson) throws JSONException {
            return Efunction.getInstance().JSCall(func, new JSONArray(argsJson));
        }
    }

    /**
     * The bridge is attached before loadUrl because an added JavascriptInterface only takes effect
     * for pages loaded after it.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JSBridge(), "Efunction");
        // Index 0 keeps the page under the launch view until switchToEgret removes it.
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(webView, 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        try {
            // getString gives null when game_url is absent. A failed package lookup is reported to
            // Sentry and leaves nothing loaded.
            gameUrl = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("game_url");
            webView.loadUrl(gameUrl);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    /**
     * Sends an empty JSON object as the argument.
     */
    public void sendToJS(String name) {
        sendToJS(name, "{}");
    }

    /**
     * Posted to the UI thread because evaluateJavascript must run there, while callers may be on
     * the bridge thread.
     */
    public void sendToJS(final String name, final String arg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "sendToJS " + name + " " + arg);
                // Both values are quoted as JS string literals, so the page receives the argument
                // as JSON text to parse. For example, name ready with arg {} becomes
                // onNativeMessage("ready","{}").
                webView.evaluateJavascript("onNativeMessage(" + JSONObject.quote(name) + "," + JSONObject.quote(arg) + ")", null);
            }
        });
    }

    /**
     * Repeats are skipped so the page hears only real changes. The field is set before sending, so
     * a failure while building the JSON still records the new state.
     */
    private void setHidden(boolean hidden) {
        if (this.hidden == hidden) {
            return;
        }
        this.hidden = hidden;
        try {
            sendToJS("nativeVisibleChange", new JSONObject().put("hidden", hidden).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void refreshGame() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        });
    }

    public void clearCache() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.clearCache(true);
            }
        });
    }

    /**
     * Clears the cache once the app's cache folder holds more than maxBytes.
     */
    public void setCacheMaxSize(long maxBytes) {
        if (sizeOf(activity.getCacheDir()) > maxBytes) {
            clearCache();
        }
    }

    /**
     * Sums file lengths through every subfolder. listFiles gives null for a plain file, which ends
     * the recursion there. For example, a folder holding files of 40 and 70 bytes yields 110.
     */
    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * Sets the cookie for the game URL, so later requests the page makes to that origin carry it.
     */
    public void sendSdkUdid(String udid) {
        CookieManager.getInstance().setCookie(gameUrl, "udid=" + udid);
    }

    /**
     * Lifecycle calls arrive on the UI thread, so the WebView is touched directly here, without
     * posting.
     */
    @Override
    public void onPause(Activity activity) {
        webView.onPause();
        setHidden(true);
    }

    @Override
    public void onResume(Activity activity) {
        webView.onResume();
        setHidden(false);
    }

    @Override
    public String getName() {
        return "Egret";
    }
}
