/*
 * Drives the client under Robolectric the way the page would, issuing bridge calls by name with
 * JSON array arguments. Answers are read either from the call's return value or from the messages
 * the client sends to the page, fetched through waitFor and sent. The static helpers here wrap the
 * shadowed application, started intents, external storage and SDK properties. The base class
 * supplies the activity, its controller and the message helpers. Tests that touch shared state,
 * such as the push token, the BluetoothUtil singleton or the default crash handler, set it up or
 * restore it themselves.
 */
package com.netease.dtwsh5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.unisdk.ngvoice2.utils.BluetoothUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/**
 * Jobs 9-22 and 24-26 of JOBS.md, each from the page's call to where its result shows; then the rules,
 * branches and error paths these jobs rest on.
 */
public class ClientJobsTest extends ClientTestBase {
    /**
     * A small PNG as a data URL, used wherever a test needs image bytes to save.
     */
    static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    static final String CAMERA = "android.permission.CAMERA";
    /**
     * The full set of system UI flags the immersive calls must leave on the decor view. Tests
     * compare the whole value, so one flag more or less fails.
     */
    static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric hands out each started intent once, in start order, and returns null when none
     * is left. Tests must therefore read intents in the order the client started them.
     */
    static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Names the page passes for saving and sharing resolve under external storage, so checks look
     * there.
     */
    static File ext(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /**
     * Reads an SDK property that a bridge call is expected to have set.
     */
    static String prop(String key) {
        return SdkMgr.getInst().getPropStr(key);
    }

    /**
     * Turns JSON text into one JSON string literal, so it can sit inside an args array as a single
     * string argument.
     */
    static String q(String s) {
        return JSONObject.quote(s);
    }

    /** The ACTION_SEND inside the chooser that the share started. */
    static Intent shared() {
        // Fails the test if the started intent is not a chooser or its inner intent is not a send,
        // so a share that skips the chooser is caught.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /**
     * Checks that an intent opens exactly the given URL through plain ACTION_VIEW.
     */
    static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /**
     * Filters DRPF log lines by report type, matched as the JSON text "type":"X" including the
     * closing quote. A type that is a prefix of another type therefore does not match it.
     */
    static List<String> drpf(String type) {
        return logs("UniSDK", "DRPF ").stream().filter(l -> l.contains("\"type\":\"" + type + "\"")).collect(Collectors.toList());
    }

    /**
     * Each share answers shareResultCallBack with result true and a reason that differs by type: 1
     * for text, 3 for a link, 2 for an image. The ../x.png save must not land in the storage
     * root's parent.
     */
    @Test
    public void job09Share() {
        start(true);
        call("ntSaveImg", "[" + q(PNG) + ",\"shot.png\",100]");
        call("ntSaveImg", "[" + q(PNG) + ",\"../x.png\",100]");
        assertTrue(ext("shot.png").length() > 0);
        assertFalse(new File(Environment.getExternalStorageDirectory().getParentFile(), "x.png").exists());

        // The fifth argument is the text that reaches EXTRA_TEXT. For a link, the URL follows that
        // text after a newline.
        call("ntShare", "[\"TYPE_TEXT_ONLY\",100,\"d\",\"t\",\"x\"]");
        assertEquals("x", shared().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("{\"result\":true,\"reason\":1}", waitFor("shareResultCallBack"));
        call("ntShare", "[\"TYPE_LINK\",100,\"d\",\"t\",\"x\",\"http://l.example\",\"shot.png\"]");
        assertEquals("x\nhttp://l.example", shared().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("{\"result\":true,\"reason\":3}", waitFor("shareResultCallBack"));
        call("ntShare", "[\"TYPE_IMAGE\",100,\"d\",\"t\",\"x\",\"shot.png\"]");
        // An image share sends the saved file as a file URI in EXTRA_STREAM.
        assertEquals(Uri.fromFile(ext("shot.png")), shared().getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("{\"result\":true,\"reason\":2}", waitFor("shareResultCallBack"));
        // Platform 101 answers false with reason 1 through the same callback.
        call("ntAsynHasPlatform", "[101]");
        assertEquals("{\"result\":false,\"reason\":1}", waitFor("shareResultCallBack"));
    }

    @Test
    public void job10Push() {
        // The token is static and survives between tests, so it is cleared first. start has to
        // fill it again through the push client's broadcast, and getNgPushToken then reports that
        // same value.
        Dtwsh5PushClientReceiver.TOKEN = "";
        start(true);
        String token = Dtwsh5PushClientReceiver.TOKEN;
        assertFalse("the push client's broadcast reached the receiver", token.isEmpty());
        call("getNgPushToken", "[]");
        assertEquals("{\"token\":\"" + token + "\"}", waitFor("OnReceiveNgPushPushToken"));
        call("bindNgPushAccount", "[\"u1\"]");
        assertEquals(1, logs("NgPush", "bindAccount u1").size());
        // With notifications turned off in the shadowed NotificationManager,
        // queryNgPushNotifyPermissions must answer allow:false.
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        call("queryNgPushNotifyPermissions", "[]");
        assertEquals("{\"allow\":false}", waitFor("onQueryNgPushNotifyPermissions"));
        call("openDeviceNotificationSettingUI", "[]");
        // The notification settings screen opens for the app's own package.
        Intent settings = next();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.lannotra.dtwsh5", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void job11Permissions() {
        start(true);
        // hasPermission answers synchronously with v set to 0 or 1. reqPermission's outcome comes
        // back later through the activity's permission result.
        assertEquals("{\"v\":0}", call("hasPermission", "[\"" + CAMERA + "\"]"));
        call("reqPermission", "[\"" + CAMERA + "\"]");
        ShadowActivity.PermissionsRequest request = shadowOf(client).getLastRequestedPermission();
        assertArrayEquals(new String[] {CAMERA}, request.requestedPermissions);
        // A grant result of 0 is Android's granted value. The page receives the first permission
        // together with its result.
        client.onRequestPermissionsResult(request.requestCode, new String[] {CAMERA}, new int[] {0});
        assertEquals("{\"permission\":\"" + CAMERA + "\",\"grantResult\":0}", waitFor("onRequestPermissionsResult"));
        // Empty arrays, as Android gives for an interrupted request, produce the failed message
        // instead of a result.
        client.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertEquals("{}", waitFor("onRequestPermissionsResultFailed"));
        shadowOf(app()).grantPermissions(CAMERA);
        assertEquals("{\"v\":1}", call("hasPermission", "[\"" + CAMERA + "\"]"));
    }

    @Test
    public void job12KeyValueStore() {
        start(true);
        // Values keep their JSON type: the string stays quoted, and 5 comes back as a number. An
        // unknown key returns the default passed as the second argument.
        call("setKV", "[\"k\",\"v\"]");
        call("setKV", "[\"n\",5]");
        assertEquals("{\"key\":\"k\",\"value\":\"v\"}", call("getKV", "[\"k\",\"d\"]"));
        assertEquals("{\"key\":\"n\",\"value\":5}", call("getKV", "[\"n\",0]"));
        assertEquals("{\"key\":\"u\",\"value\":\"d\"}", call("getKV", "[\"u\",\"d\"]"));
        // Reads the backing SharedPreferences file directly, so the file name matters to stored
        // data.
        assertEquals("v", app().getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE).getString("k", null));
    }

    @Test
    public void job13DeviceAndAppInfo() throws Exception {
        start(true);
        call("getMemoryInfo", "[]");
        assertTrue(new JSONObject(waitFor("updateMemoryInfo")).has("mem_usage"));
        // The battery capacity property feeds getBatteryInfo directly: 42 in, 42 out.
        shadowOf(client.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        call("getBatteryInfo", "[]");
        assertEquals("{\"battery_level\":42}", waitFor("updateBatteryInfo"));
        call("getNetflowInfo", "[]"); // Robolectric counts no traffic for the app: nothing to tell
        assertTrue(sent("updateNetflowInfo").isEmpty());

        // SycnBatteryAndNetWorkState reads this sticky battery broadcast. Level 30 on scale 60 is
        // reported as 30 * 100 / 60 = 50, and a charging status as 1.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
                .putExtra(BatteryManager.EXTRA_SCALE, 60).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // A connected Wi-Fi network, whose type name becomes the reported network. With no active
        // network the report is NONE.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        set(wifi, "mTypeName", "WIFI"); // the shadow leaves the name that Android gives a network unset
        ShadowConnectivityManager network = shadowOf(client.getSystemService(ConnectivityManager.class));
        network.setActiveNetworkInfo(wifi);
        call("SycnBatteryAndNetWorkState", "[]");
        assertEquals("{\"battery_level\":50,\"charging\":1}", waitFor("updateBatteryInfo"));
        assertEquals("{\"network\":\"WIFI\"}", waitFor("updateNetworkInfo"));
        network.setActiveNetworkInfo(null);
        call("SycnBatteryAndNetWorkState", "[]");
        assertEquals("{\"network\":\"NONE\"}", waitFor("updateNetworkInfo"));

        call("getAppVersion", "[]");
        assertEquals("{\"version\":\"1.0.0\",\"build\":1,\"packageName\":\"com.lannotra.dtwsh5\"}", waitFor("setAppVersion"));
        // One getAppInfo call sends both setAppInfo and setAppChannel.
        call("getAppInfo", "[]");
        JSONObject info = new JSONObject(waitFor("setAppInfo"));
        assertEquals("android", info.getString("os_name"));
        assertEquals(0, info.getInt("hasCutout"));
        assertEquals(client.getResources().getDisplayMetrics().widthPixels, info.getInt("w"));
        assertEquals("{\"appChannel\":\"lannotra\",\"loginChannel\":\"lannotra\",\"isFirstLogin\":true}", waitFor("setAppChannel"));
        // The udid goes to the page and also becomes a cookie on the game URL, the way
        // PluginEgret.sendSdkUdid sets it.
        call("getSdkUdid", "[]");
        String udid = SdkMgr.getInst().getUdid();
        assertEquals("{\"udid\":\"" + udid + "\"}", waitFor("sendSdkUdid"));
        assertEquals("udid=" + udid, CookieManager.getInstance().getCookie("file:///android_asset/index.html"));
        // initedUIManager reports the decor view's laid-out size. The width check first makes sure
        // layout has happened, so a zero size cannot pass.
        call("initedUIManager", "[]");
        View decor = client.getWindow().getDecorView();
        assertTrue(decor.getWidth() > 0);
        assertEquals("{\"width\":" + decor.getWidth() + ",\"height\":" + decor.getHeight() + "}", waitFor("initNativeInputElement"));
        call("getOnlyAppChannel", "[]");
        assertEquals("{\"appChannel\":\"lannotra\",\"loginChannel\":\"lannotra\"}", waitFor("setOnlyAppChannel"));
    }

    @Test
    public void job14NativeKeyboard() {
        start(true);
        // As the checks read them, the arguments are initial text, input type, the bounds x, y,
        // width and height, text size, then further values, and last the length limit.
        String open = "[\"hi\",\"password\",10,20,200,40,24,-16777216,false,8]";
        call("openKeyboard", open);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText edit = dialog.findViewById(R.id.edit_text);
        assertEquals("hi", edit.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
        assertEquals(24f, edit.getTextSize(), 0f);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        assertArrayEquals(new int[] {10, 20, 200, 40}, new int[] {lp.x, lp.y, lp.width, lp.height});

        // With limit 8, "hello world" is cut to its first eight characters, "hello wo".
        edit.setText("hello world"); // the user types past the limit of 8
        assertEquals("{\"text\":\"hello wo\"}", waitFor("onInputTextChanged"));
        // Done sends inputOnKeySend and closes the dialog without sending inputOnKeyDone.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("{}", waitFor("inputOnKeySend"));
        assertTrue("one finish a session", sent("inputOnKeyDone").isEmpty());
        assertFalse(dialog.isShowing());

        // The test keeps the earlier dialog reference and sees it showing again, so the dialog is
        // reused rather than rebuilt.
        call("openKeyboard", open.replace(",8]", ",0]")); // no limit this time
        idle();
        assertTrue(dialog.isShowing());
        edit.setText("hello world");
        assertEquals("hello world", edit.getText().toString());
        // closeKeyboard is the path that sends inputOnKeyDone.
        call("closeKeyboard", "[]");
        assertEquals("{}", waitFor("inputOnKeyDone"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void job15Brightness() throws Exception {
        start(true);
        // The system setting uses Android's 0 to 255 scale, so 51 reads back as 51 / 255 = 0.2.
        // The window value is the 0.5 just set.
        Settings.System.putInt(client.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        call("setWindowBrightness", "[0.5]");
        idle();
        JSONObject info = new JSONObject(call("getBrightnessInfo", "[]"));
        assertEquals(0.5, info.getDouble("windowBrightness"), 1e-6);
        assertEquals(0.2, info.getDouble("systemBrightness"), 1e-6);
        // Recovery gives the window -1, Android's value for no brightness override.
        call("recoverBrightness", "[]");
        idle();
        assertEquals(-1, new JSONObject(call("getBrightnessInfo", "[]")).getDouble("windowBrightness"), 1e-6);
    }

    @Test
    public void job16ImmersiveMode() {
        start(true);
        View decor = client.getWindow().getDecorView();
        // The plain call applies the flags as soon as the UI thread runs.
        call("refreshUIVisilityMode", "[]");
        idle();
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
        decor.setSystemUiVisibility(0);
        // The delayed variant leaves the test's 0 in place after idle, and sets the flags only
        // once the main looper has advanced 300 ms.
        call("refreshUIVisilityModeDelay", "[]");
        idle();
        assertEquals("not before a short moment", 0, decor.getSystemUiVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
    }

    @Test
    public void job17VersionDialog() {
        start(true);
        // The dialog's fields arrive as one JSON string argument. Pressing the OK button opens
        // StoreUrl with ACTION_VIEW.
        call("showVersionDialog", "[" + q("{\"Msg\":\"new\",\"OkTip\":\"go\",\"CancelTip\":\"later\","
                + "\"StoreUrl\":\"market://details?id=p\",\"Package\":\"p\"}") + "]");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("new", ((TextView) dialog.findViewById(R.id.unisdk__alert_message)).getText().toString());
        assertEquals("later", ((TextView) dialog.findViewById(R.id.unisdk__alert_negative)).getText().toString());
        assertTrue(click(dialog.getWindow().getDecorView(), "go"));
        assertView("market://details?id=p", next());
    }

    @Test
    public void job18WebPagesAndCustomerService() {
        start(true);
        // The page is opened with ACTION_VIEW, and WEBVIEW_CLBTN is set to "0".
        call("ntOpenWebView", "[\"https://q.example/s\"]");
        assertView("https://q.example/s", next());
        assertEquals("0", prop("WEBVIEW_CLBTN"));
        call("ntCloseWebView", "[]");
        assertEquals("{}", waitFor("onCloseWebView"));
        // Customer service first asks the page for a token. The token the page sends back is
        // stored as GM_TOKEN.
        call("openCustomerServiceView", "[]");
        assertEquals("{}", waitFor("reqServiceToken"));
        call("setCustomerServiceToken", "[\"t\"]");
        assertEquals("t", prop("GM_TOKEN"));
        call("closeCustomerServiceView", "[]");
        // Closing is observed only through its log line under the PluginUniSDK tag.
        assertEquals(1, logs("PluginUniSDK", "客服webview界面关闭了").size());
        call("openBrowser", "[\"https://b.example/\"]");
        assertView("https://b.example/", next());
    }

    @Test
    public void job19OtherSdkCalls() {
        start(true);
        call("userCenterRequest", "[]"); // the lannotra channel has no user centre: nothing shows
        call("userCompactRequest", "[true]");
        assertEquals(1, logs("UniSDK", "ntShowCompactView true").size());
        call("openQRCodeScanner", "[]");
        assertEquals("{}", waitFor("codeScannerFinish"));
        // Guest bind is gated. It logs nothing until FEATURE_HAS_GUEST_BIND is set to 1, then logs
        // exactly once.
        call("tryGuestBind", "[]");
        assertTrue("no guest bind without the feature", logs("UniSDK", "ntGuestBind").isEmpty());
        SdkMgr.getInst().setPropInt("FEATURE_HAS_GUEST_BIND", 1);
        call("tryGuestBind", "[]");
        assertEquals(1, logs("UniSDK", "ntGuestBind").size());
        call("setSDKJFGas3Url", "[\"http://g.example\"]");
        assertEquals("http://g.example", prop("UNISDK_JF_GAS3_URL"));
        call("setCompactUrl", "[\"http://c.example\"]");
        assertEquals("http://c.example", prop("COMPACT_URL"));
        // The second argument is JSON text that passes through to the SDK unchanged, as the log
        // line shows.
        call("adTrackCustomEvent", "[\"ev\"," + q("{\"a\":1}") + "]");
        assertEquals(1, logs("UniSDK", "ntTrackCustomEvent ev {\"a\":1}").size());
    }

    @Test
    public void job20GameView() throws Exception {
        start(true);
        ViewGroup content = client.findViewById(android.R.id.content);
        // At start the content holds the WebView at index 0 with the launch view above it.
        // switchToEgret leaves only the WebView.
        assertEquals(2, content.getChildCount());
        call("switchToEgret", "[]");
        idle();
        assertEquals(1, content.getChildCount());
        assertSame(webView(), content.getChildAt(0));
        // WebView work is posted to the UI thread, so the test idles before checking the shadow.
        call("refreshGame", "[]");
        idle();
        assertEquals(1, shadowOf(webView()).getReloadInvocations());
        call("clearCache", "[]");
        idle();
        assertTrue(shadowOf(webView()).wasClearCacheCalled());

        set(ShadowWebView.class, shadowOf(webView()), "clearCacheCalled", false);
        // A 100-byte file keeps the cache folder under the 1000 limit, so nothing is cleared. The
        // same file puts the folder over the 50 limit, so the cache is cleared.
        Files.write(new File(client.getCacheDir(), "page").toPath(), new byte[100]);
        call("setCacheMaxSize", "[1000]");
        idle();
        assertFalse(shadowOf(webView()).wasClearCacheCalled());
        call("setCacheMaxSize", "[50]");
        idle();
        assertTrue(shadowOf(webView()).wasClearCacheCalled());

        // Pause and resume flip the visibility, and each sends nativeVisibleChange once.
        controller.pause();
        assertEquals("{\"hidden\":true}", waitFor("nativeVisibleChange"));
        assertTrue(shadowOf(webView()).wasOnPauseCalled());
        controller.resume();
        assertEquals("{\"hidden\":false}", waitFor("nativeVisibleChange"));
    }

    @Test
    public void job21Reports() {
        server();
        start(true);
        // Install is reported once per install, so the second activity start later adds no second
        // report.
        assertEquals(1, drpf("Install").size());
        // The engine_ver given in loginUILoad is carried into the LoginUI report and later into
        // the Identification report that follows the login round trip.
        call("loginUILoad", "[{\"engine_ver\":\"1.0\"}]");
        assertTrue(drpf("LoginUI").get(0).contains("\"engine_ver\":\"1.0\""));
        call("loginRequest", "[0]");
        waitFor("sendLoginSauth");
        assertTrue(drpf("Identification").get(0).contains("\"engine_ver\":\"1.0\""));
        call("sendUpdateResLog", "[12]");
        assertTrue(drpf("Update").get(0).contains("\"update_time\":12"));
        Robolectric.buildActivity(Client.class).setup(); // a later start
        assertEquals(1, drpf("Install").size());
    }

    @Test
    public void job22Lifecycle() {
        start(true);
        // The log is cleared after start, so only this lifecycle pass is counted: one line each
        // for pause, stop, the start that the restart causes, and resume.
        ShadowLog.clear();
        controller.pause().stop().restart().resume();
        for (String call : new String[] {"onPause: ", "onStop: ", "onStart: ", "onResume: "}) {
            assertEquals(call, 1, logs("JiuYou_Platform", call).size());
        }
        assertEquals("{\"hidden\":false}", waitFor("nativeVisibleChange"));
        controller.windowFocusChanged(true);
        assertEquals("{}", waitFor("onWindowFocusChanged"));
        // Flipping the orientation makes a real configuration change. The same activity must
        // survive it, which means the activity handles the change itself.
        Configuration config = new Configuration(client.getResources().getConfiguration());
        config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        assertSame("handled, not recreated", client, controller.get());
        assertEquals("{}", waitFor("onConfigurationChanged"));
        controller.newIntent(new Intent("again"));
        assertEquals("{}", waitFor("onNewIntent"));
        controller.saveInstanceState(new Bundle());
        assertEquals("{}", waitFor("onSaveInstanceState"));
        // A back press reaches the page and also logs onBackKey once.
        client.onBackPressed();
        assertEquals("{}", waitFor("onBackPressed"));
        assertEquals(1, logs("JiuYou_Platform", "onBackKey: ").size());
    }

    @Test
    public void job24HeadsetState() throws Exception {
        start(true);
        set(BluetoothUtil.class, null, "mBluetoothUtil", null);
        AudioManager audio = app().getSystemService(AudioManager.class);
        audio.setWiredHeadsetOn(true);
        BluetoothUtil util = BluetoothUtil.getInstance();
        util.init(client);
        assertEquals(true, get(util, "mIsHeadsetConnected"));
        assertFalse(util.isBluetoothConnected());
        util.registerTypeCHeadsetReceiver();

        // A HEADSET_PLUG state of 0 marks the wired headset as gone. Later, state 1 marks it back.
        app().sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        idle();
        assertEquals(false, get(util, "mIsHeadsetConnected"));
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        // State 2 is Android's connected value for a Bluetooth profile. With SCO available off
        // call, the util counts Bluetooth as connected.
        app().sendBroadcast(new Intent("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra("android.bluetooth.profile.extra.STATE", 2));
        idle();
        assertTrue(util.isBluetoothConnected());
        app().sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
        idle();
        assertEquals(true, get(util, "mIsHeadsetConnected"));
        assertFalse("a wired plug takes over from Bluetooth", util.isBluetoothConnected());

        // SCO audio state 1 means connected and 0 means disconnected. On connect, the util also
        // turns SCO on in AudioManager.
        app().sendBroadcast(new Intent("android.media.ACTION_SCO_AUDIO_STATE_UPDATED").putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 1));
        idle();
        assertTrue(util.isBluetoothSco());
        assertTrue(audio.isBluetoothScoOn());
        app().sendBroadcast(new Intent("android.media.ACTION_SCO_AUDIO_STATE_UPDATED").putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0));
        idle();
        assertFalse(util.isBluetoothSco());
    }

    @Test
    public void job25CrashAndQuit() throws Exception {
        start(true);
        BlockingQueue<Throwable> crashes = new LinkedBlockingQueue<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is swapped to catch the crash that dumpApp leads to, then always
        // restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            call("dumpApp", "[]");
            // Nothing arrives within the first 300 ms, then an ArrayIndexOutOfBoundsException
            // arrives within 5 s.
            assertNull("not at once", crashes.poll(300, TimeUnit.MILLISECONDS));
            assertTrue(crashes.poll(5, TimeUnit.SECONDS) instanceof ArrayIndexOutOfBoundsException);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        // trapExit collects exit statuses. exit and closeClient each end the process with status
        // 0.
        List<Integer> exits = trapExit(() -> call("exit", "[]"));
        exits.addAll(trapExit(() -> call("closeClient", "[]")));
        assertEquals("[0, 0]", exits.toString());
    }

    @Test
    public void job26PlainCalls() {
        start(true);
        // test and JSNativeBrightSetup return fixed strings. An unknown call name returns an empty
        // string rather than throwing.
        assertEquals("testxxxx", call("test", "[]"));
        assertEquals("JSNativeBrightSetup", call("JSNativeBrightSetup", "[]"));
        assertEquals("", call("noSuchCall", "[]"));
    }

    // ---- the rules, branches and error paths under these jobs ----

    @Test
    public void bridgeRules() {
        start(true);
        // A call from another thread reaches the page on the UI thread, quoted as JS string literals.
        Thread other = new Thread(() -> call("getOnlyAppChannel", "[]"));
        other.start();
        try {
            other.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Nothing has been sent yet when the other thread ends, because sendToJS posts to the UI
        // thread. The message appears only once the main looper runs.
        assertTrue(sent("setOnlyAppChannel").isEmpty());
        String arg = waitFor("setOnlyAppChannel");
        // Both name and argument arrive as quoted string literals.
        assertEquals("onNativeMessage(\"setOnlyAppChannel\"," + q(arg) + ")", shadowOf(webView()).getLastEvaluatedJavascript());
    }

    @Test
    public void shareRules() {
        start(true);
        call("ntSaveImg", "[" + q(PNG) + ",\"pic\",90]");
        assertTrue("a bare name is saved as .jpg", ext("pic.jpg").exists());
        // Text without a comma is not a data URL, so nothing is saved.
        call("ntSaveImg", "[\"no-comma\",\"bad.png\",90]");
        assertFalse(ext("bad.png").exists());
        File root = Environment.getExternalStorageDirectory();
        // The root path plus "2" shares the root's text as a prefix. Resolving ../<root>2/y.png
        // must still count as outside the root.
        File sibling = new File(root.getPath() + "2");
        assertTrue(sibling.mkdirs());
        call("ntSaveImg", "[" + q(PNG) + "," + q("../" + sibling.getName() + "/y.png") + ",90]");
        assertFalse("a sibling of the storage root is outside it", new File(sibling, "y.png").exists());

        // A share path that leaves the storage root fails with the image reason 2. A missing link
        // image fails with the link reason 3.
        call("ntShare", "[\"TYPE_IMAGE\",100,\"d\",\"t\",\"x\",\"../y.png\"]");
        assertEquals("{\"result\":false,\"reason\":2}", waitFor("shareResultCallBack"));
        call("ntShare", "[\"TYPE_LINK\",100,\"d\",\"t\",\"x\",\"http://l.example\",\"missing.png\"]");
        assertEquals("{\"result\":false,\"reason\":3}", waitFor("shareResultCallBack"));
        ShadowLog.clear();
        // Too few arguments produce no callback and start no intent.
        call("ntShare", "[\"TYPE_TEXT_ONLY\",100]");
        idle();
        assertTrue("an incomplete share tells nothing", sent("shareResultCallBack").isEmpty());
        assertNull("and starts nothing", next());
    }

    @Test
    public void permissionRules() {
        start(true);
        call("reqPermission", "[\"" + CAMERA + "\"]");
        // Each request made while the permission is ungranted adds one to a counter stored in the
        // prefs under the permission's name.
        call("reqPermission", "[\"" + CAMERA + "\"]");
        SharedPreferences prefs = app().getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
        assertEquals("each ungranted request is counted", 2, prefs.getLong(CAMERA, 0));
        ShadowActivity.PermissionsRequest last = shadowOf(client).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(CAMERA);
        call("reqPermission", "[\"" + CAMERA + "\"]");
        assertSame("a granted permission is not asked again", last, shadowOf(client).getLastRequestedPermission());
        assertEquals(2, prefs.getLong(CAMERA, 0));
        ShadowLog.clear(); // (Android answered the second request, made while the first was open, with an empty result)
        // Request code 7 matches no request this client made, so its result is ignored.
        client.onRequestPermissionsResult(7, new String[] {CAMERA}, new int[] {0});
        idle();
        assertTrue("another plugin's request code is not ours", sent("onRequestPermissionsResult").isEmpty());
        // Permissions given with no grant results, as for a cancelled request, take the failed
        // path.
        client.onRequestPermissionsResult(last.requestCode, new String[] {CAMERA}, new int[0]); // a cancelled request
        assertEquals("{}", waitFor("onRequestPermissionsResultFailed"));
    }

    @Test
    public void inputViewRules() throws Exception {
        start(true);
        Xyqh5InputView input = new Xyqh5InputView(client);
        // The dialog sits at y 900 with height 100, so its bottom is at 1000.
        input.initLocation(0, 900, 100, 100);
        // The tel type gives a number input.
        input.setType("tel");
        input.show(true);
        idle();
        Dialog dialog = (Dialog) get(input, "m_dialog");
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) get(input, "m_editText")).getInputType());

        // An edge at 1200 clears the bottom at 1000, so the shift is 0. An edge at 800 overlaps by
        // 200, the shift returned is 210, and y moves from 900 to 690 with height kept at 100.
        assertEquals(0, input.adjustLocation(1200)); // the keyboard leaves it in sight
        assertEquals(210, input.adjustLocation(800));
        idle();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        assertArrayEquals(new int[] {690, 100}, new int[] {lp.y, lp.height});
        // resetLocation puts y back to 900.
        input.resetLocation();
        idle();
        assertEquals(900, dialog.getWindow().getAttributes().y);
    }
}
