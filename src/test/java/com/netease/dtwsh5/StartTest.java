package com.netease.dtwsh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralato.release.AgreementDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 1: the start. Client shows the agreement; agreeing initialises the 9game platform and allows login.
 */
public class StartTest extends ClientTestBase {

    @Test
    public void agreeingInitialisesAndAllowsLogin() {
        start(true);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        assertEquals("{}", waitFor("onAllowNtLogin"));
        assertEquals(1, logs("UniSDK", "DRPF ").stream().filter(l -> l.contains("\"type\":\"Activation\"")).count());
        // The page's address is loaded under the launch view.
        assertEquals("file:///android_asset/index.html", org.robolectric.Shadows.shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void rejectingLeavesLoginOff() {
        start(false);
        assertTrue(sent("onAllowNtLogin").isEmpty());
        call("loginRequest", "[0]");
        idle();
        assertTrue(logs("UCGameSdk", "event").isEmpty());
        assertTrue(sent("sendLoginSauth").isEmpty());
    }
}
