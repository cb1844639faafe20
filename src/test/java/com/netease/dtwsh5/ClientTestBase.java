package com.netease.dtwsh5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralato.release.YYReleaseSDK;

import cn.uc.gamesdk.UCGameSdk;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import releaseserver.ReleaseServer;

/**
 * Starts the launcher Client as a user does and talks to it as the page does: through the WebView's
 * "Efunction" interface, reading what comes back through onNativeMessage (PluginEgret logs each message).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ClientTestBase {
    static ReleaseServer server;
    ActivityController<Client> controller;
    Client client;

    @Before
    public void resetSingletons() throws Exception {
        // The SDK singletons outlive one test's activity, as they outlive one activity in the app.
        set(YYReleaseSDK.getInstance(), "platform", null);
        set(UCGameSdk.defaultSdk(), "inited", false);
        ((List<?>) get(UCGameSdk.defaultSdk(), "receivers")).clear();
        UCGameSdk.setPaidForTest(false);
    }

    /** The release server stand-in, on the port that the manifest's YY_BASE_URL names. */
    static ReleaseServer server() {
        if (server == null) {
            server = ReleaseServer.start(18390);
        }
        return server;
    }

    /** Launches Client and answers the agreement dialog. */
    Client start(boolean agree) {
        controller = Robolectric.buildActivity(Client.class).setup();
        client = controller.get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        click(agreement.getWindow().getDecorView(), agree ? "同意" : "不同意");
        idle();
        if (agree) {
            waitFor("onAllowNtLogin");
        }
        return client;
    }

    Client login() {
        server();
        start(true);
        call("loginRequest", "[0]");
        waitFor("sendLoginSauth");
        return client;
    }

    String call(String func, String argsJson) {
        try {
            return ((PluginEgret.JSBridge) shadowOf(webView()).getJavascriptInterface("Efunction")).JSCall(func, argsJson);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    WebView webView() {
        ViewGroup content = client.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The arguments of each message the page got under that name, oldest first. */
    static List<String> sent(String name) {
        String prefix = "sendToJS " + name + " ";
        List<String> args = new ArrayList<>();
        for (String line : logs("PluginEgret", prefix)) {
            args.add(line.substring(prefix.length()));
        }
        return args;
    }

    /** Waits until the page gets that message and returns its latest argument. */
    static String waitFor(String name) {
        if (!poll(() -> !sent(name).isEmpty())) {
            throw new AssertionError("the page never got " + name);
        }
        List<String> args = sent(name);
        return args.get(args.size() - 1);
    }

    static void waitForLog(String tag, String prefix) {
        if (!poll(() -> !logs(tag, prefix).isEmpty())) {
            throw new AssertionError("never logged: " + prefix);
        }
    }

    static void waitForCount(String name, int count) {
        if (!poll(() -> sent(name).size() >= count)) {
            throw new AssertionError("the page got " + name + " " + sent(name).size() + " times, not " + count);
        }
    }

    /** Runs the main looper (network answers come back on it) for up to five seconds until done holds. */
    static boolean poll(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            sleep(10);
        }
        return false;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the action with System.exit turned into an exception; returns the exit statuses asked for. */
    static List<Integer> trapExit(Runnable action) {
        final List<Integer> statuses = new ArrayList<>();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                statuses.add(status);
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the process would have ended here
        } finally {
            System.setSecurityManager(null);
        }
        return statuses;
    }

    static List<String> logs(String tag, String prefix) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    static boolean click(View view, String text) {
        View found = find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        return found != null && found.performClick();
    }

    /** The first view of the tree, depth first, that matches. */
    static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        set(target.getClass(), target, name, value);
    }

    /** Sets a field declared by that class; a null target for a static one. */
    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
