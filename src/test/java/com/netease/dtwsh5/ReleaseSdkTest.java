/*
 * Drives the launcher through ClientTestBase: each test starts Client with or without agreement,
 * calls bridge functions with JSON argument arrays, and then checks page messages from the
 * PluginEgret log, the UniSDK, UCGameSdk and PluginUniSDK logs, SdkMgr properties, and the request
 * paths the local release server recorded. Tests that need a login go through login(), which
 * starts that server lazily on a fixed port and shares it through a static field.
 * UCGameSdk.setPaidForTest decides whether a pay ends paid, and resetSingletons clears it before
 * each test. Many assertions index messages by position, so they depend on the order in which
 * calls within one test produce them.
 */
package com.netease.dtwsh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dralato.release.ICallback;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;

import cn.gundam.sdk.shell.param.SDKParams;
import io.sentry.Sentry;
import io.sentry.protocol.User;
import cn.uc.gamesdk.UCGameSdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 2 to 8 and 23: the UniSDK channel SdkLannoTra, the release SDK and its 9game platform, as the page
 * reaches them, with the release server stand-in answering on this machine.
 */
public class ReleaseSdkTest extends ClientTestBase {
    /**
     * Later levels are derived with replace("12", …), which is only safe because "12" occurs in
     * grade alone: for example, ctime 100 and levelmtime 200 hold no "12".
     */
    static final String ROLE = "{\"uid\":\"r1\",\"name\":\"Hero\",\"grade\":\"12\",\"hostid\":\"7\",\"hostname\":\"S7\","
            + "\"ctime\":100,\"levelmtime\":200,\"viplevel\":\"1\",\"score\":\"99\",\"load_time_long\":\"3\","
            + "\"old_accountid\":\"\",\"account_id\":\"a1\",\"engine_ver\":\"1.0\"}";

    @Test
    public void loginGetsTheTokenAsSession() throws Exception {
        // login() has already waited for sendLoginSauth, so the waitFor below returns at once with
        // the latest argument.
        login();
        JSONObject sauth = new JSONObject(waitFor("sendLoginSauth"));
        assertTrue(sauth.getString("sessionid").matches("[0-9a-f]{32}"));
        assertEquals("{\"platformId\":\"107\",\"appId\":\"10086\"}", sauth.getString("extra_data"));
        // subList(size - 2, size) takes the last two recorded paths, so this checks both the pair
        // and its order: session first, then token.
        assertEquals("[/platform/9game/session, /user/token]", server.requests().subList(server.requests().size() - 2, server.requests().size()).toString());
        assertEquals("{\"is_guest\":0}", waitFor("setIsGuestLogin"));
        assertEquals("lannotra", new JSONObject(waitFor("setOnlyAppChannel")).getString("appChannel"));
        assertTrue(new JSONObject(waitFor("onRecvNativeParams")).has("udid"));
        // The default of true makes a missing key fail this check, so login must have written
        // false.
        assertFalse(client.getSharedPreferences("Xyh5PrefsFile", 0).getBoolean("isFirstLogin", true));
        assertTrue(SdkMgr.getInst().hasLogin());
    }

    @Test
    public void loginFailsWhileTheReleaseServerIsDown() {
        start(true);
        // server() is called first so that a server exists to stop, even if no earlier test
        // started one; nulling the field lets a later server() start a new one on the same port.
        server().stop();
        server = null;
        call("loginRequest", "[0]");
        // The log tag is "loginDone: " and the prefix is empty, so any message under that tag
        // counts; "[10]" means exactly one login result, with code 10.
        waitForLog("loginDone: ", "");
        assertEquals("[10]", logs("loginDone: ", "").toString());
        assertTrue(sent("sendLoginSauth").isEmpty());
        assertFalse(SdkMgr.getInst().hasLogin());
    }

    @Test
    public void loginTokenKeepsTheRoleEvenWhenTheHostIsMissing() {
        start(true);
        // The host id arrives as the number 3 and is read back as the string "3"; the second call
        // below leaves it out.
        call("setLoginToken", "[\"{\\\"k\\\":1}\", \"u1\", 3]");
        assertEquals("{\"k\":1}", SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON"));
        assertEquals("3", SdkMgr.getInst().getPropStr("USERINFO_HOSTID"));
        assertEquals("u1", SdkMgr.getInst().getPropStr("ROLE_ID"));
        call("setLoginToken", "[\"{}\", \"u2\"]");
        assertEquals("u2", SdkMgr.getInst().getPropStr("USERINFO_UID"));
        assertEquals("u1", SdkMgr.getInst().getPropStr("ROLE_ID"));
        // Each setLoginToken call logs one ntGameLoginSuccess, so two calls give two, the second
        // one included even without a host.
        assertEquals(2, logs("UniSDK", "ntGameLoginSuccess").size());
    }

    @Test
    public void payOrdersThroughTheReleaseServerAndAnswersOnlyWhenPaid() throws Exception {
        login();
        // Paid mode is still off, so the pay view only reaches event 8 and no order result may
        // reach the page.
        call("paymentRequest", "[\"dtwsh5_gold_6\", 1]");
        assertEquals("openCharge", new JSONObject(waitFor("tryPayLog")).getString("stage"));
        waitForLog("UCGameSdk", "event 8");
        assertTrue(server.requests().contains("/platform/9game/paysign"));
        // The notify address must carry the port of the local release server, which shows that the
        // pay sign request used it.
        assertTrue(logs("UCGameSdk", "pay: ").get(0).contains("notifyUrl=http://127.0.0.1:18390/pay/notify"));
        assertTrue(sent("onOrderCheckDone").isEmpty());

        UCGameSdk.setPaidForTest(true);
        // The third argument is the extension info; after the order is consumed, UNISDK_EXT_INFO
        // must be empty again.
        call("paymentRequest", "[\"dtwsh5_gold_6\", 1, \"ext\"]");
        JSONObject done = new JSONObject(waitFor("onOrderCheckDone"));
        assertEquals(2, done.getInt("orderStatus"));
        assertEquals("payCallBack", done.getString("stage"));
        // The cid equals the appId that login returned in extra_data, 10086.
        assertEquals("{\"cid\":\"10086\"}", done.getString("JFExtInfo"));
        waitFor("orderConsumeDone");
        assertEquals("", SdkMgr.getInst().getPropStr("UNISDK_EXT_INFO"));

        call("paymentRequest", "[\"no_such_product\", 1]");
        // No wait is needed, since the result arrives during the call itself: index 0 is the paid
        // order above, index 1 is this failure with status 3.
        assertEquals(3, new JSONObject(sent("onOrderCheckDone").get(1)).getInt("orderStatus"));

        call("payByGoodscart", "[\"{\\\"goods\\\":[1]}\"]");
        assertEquals(3, sent("tryPayLog").size());
        call("payByGoodscart", "[\"{\\\"goods\\\":[1]}\", \"ext\"]");
        // Index 3 is the fourth tryPayLog, the one from the cart call with ext, which pays under
        // the fixed cart product id.
        assertEquals("GAS_GOODS_CART", new JSONObject(sent("tryPayLog").get(3)).getString("productId"));
        // Two results already exist, from the paid order and the unknown product; this waits for a
        // third.
        waitForCount("onOrderCheckDone", 3);
    }

    @Test
    public void logoutAfterLogin() {
        login();
        call("tryLogout", "[1]");
        assertEquals("{}", waitFor("logoutDone"));
        assertFalse(SdkMgr.getInst().hasLogin());
        // After logout the session reads as the literal "not_login", not an empty string.
        assertEquals("not_login", SdkMgr.getInst().getLoginSession());
    }

    @Test
    public void exitDialogCancelsOrEndsTheProcess() {
        start(true);
        call("confirmExit", "[]");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button only closes the dialog; the activity keeps running.
        assertFalse(client.isFinishing());

        client.onBackPressed();
        AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
        // Each back press builds a new dialog instead of reshowing the old one.
        assertNotSame(dialog, back);
        back.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(client.isFinishing());

        client.onBackPressed();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(back, again);
        // The positive button ends the process, so it runs inside trapExit; one status of 0 means
        // System.exit was asked for once.
        List<Integer> exits = trapExit(() -> {
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        });
        assertEquals("[0]", exits.toString());
        assertTrue(client.isFinishing());
        assertEquals(1, logs("UniSDK", "exit lannotra").size());
    }

    @Test
    public void roleInfoReachesThe9gamePlatformForItsThreeStages() throws Exception {
        start(true);
        call("uploadUserInfo", "[\"USERINFO_STAGE_CREATE_ROLE\", " + ROLE + "]");
        SDKParams role = UCGameSdk.defaultSdk().getLastRoleData();
        // The six fields are joined with '|' so that one comparison covers them all.
        assertEquals("r1|Hero|12|7|S7|100", role.get("roleId") + "|" + role.get("roleName") + "|" + role.get("roleLevel")
                + "|" + role.get("zoneId") + "|" + role.get("zoneName") + "|" + role.get("roleCTime"));
        assertEquals(1, logs("UniSDK", "DRPF ").stream().filter(l -> l.contains("\"type\":\"Load\"")).count());
        // Crash reports carry the role once a DSN turns them on (the shipped one is empty: off).
        assertFalse(Sentry.isEnabled());
        // Enabling Sentry here turns on the role tagging for the second create-role upload below;
        // close() turns it off again afterwards.
        Sentry.init(options -> options.setDsn("http://key@127.0.0.1:9/1"));
        call("uploadUserInfo", "[\"USERINFO_STAGE_CREATE_ROLE\", " + ROLE + "]");
        // A one-element array lets the lambda hand the scope's user out, since a lambda cannot
        // assign a local variable.
        User[] user = new User[1];
        Sentry.configureScope(scope -> user[0] = scope.getUser());
        Sentry.close();
        assertEquals("r1/Hero", user[0].getId() + "/" + user[0].getUsername());

        call("uploadUserInfoEx", "[\"USERINFO_STAGE_ENTER_SERVER\", " + ROLE.replace("12", "13") + "]");
        assertEquals("13", UCGameSdk.defaultSdk().getLastRoleData().get("roleLevel"));
        call("uploadUserInfoEx", "[\"USERINFO_STAGE_LEVEL_UP\", " + ROLE.replace("12", "14") + "]");
        SDKParams levelUp = UCGameSdk.defaultSdk().getLastRoleData();
        assertEquals("14", levelUp.get("roleLevel"));
        call("uploadUserInfoEx", "[\"USERINFO_STAGE_OTHER\", " + ROLE + "]");
        // Stage OTHER must not send role data, so the last object is still the very one from the
        // level-up.
        assertSame(levelUp, UCGameSdk.defaultSdk().getLastRoleData());
        // Only one more Load report arrived after the first upload, giving two in all.
        assertEquals(2, logs("UniSDK", "DRPF ").stream().filter(l -> l.contains("\"type\":\"Load\"")).count());
    }

    @Test
    public void extendFunctionsAnswerForThisChannelOnly() throws Exception {
        start(true);
        // The argument is a single-quoted JSON string inside the array. showCommunity is known but
        // returns false, with respCode 0.
        call("exceSdkExtendFunc", "['{\"methodId\":\"showCommunity\",\"channel\":\"lannotra\"}']");
        JSONObject answer = new JSONObject(waitFor("onSdkExtendFuncCall"));
        assertFalse(answer.getBoolean("result"));
        assertEquals(0, answer.getInt("respCode"));
        call("exceSdkExtendFunc", "['{\"methodId\":\"noSuchMethod\",\"channel\":\"lannotra\"}']");
        assertEquals(1, new JSONObject(sent("onSdkExtendFuncCall").get(1)).getInt("respCode"));
        call("exceSdkExtendFunc", "['{\"methodId\":\"showCommunity\",\"channel\":\"other\"}']");
        // A request for another channel gets no answer, so the count stays at the two from the
        // lannotra calls.
        assertEquals(2, sent("onSdkExtendFuncCall").size());
        call("getAdParas", "[]");
        assertTrue(new JSONObject(waitFor("onRecvAppInstanceId")).getString("app_instanceid").length() > 0);
    }

    @Test
    public void agreementLinksOpenTheirAddresses() {
        start(true);
        // The dialog that start() answered is still the latest one: its text holds two links.
        TextView text = (TextView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView
                && ((TextView) v).getText() instanceof Spanned
                && ((Spanned) ((TextView) v).getText()).getSpans(0, ((TextView) v).length(), ClickableSpan.class).length > 0);
        List<String> opened = new ArrayList<>();
        for (ClickableSpan link : ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(text);
            // getNextStartedActivity takes the started intents one at a time, so each link's
            // intent is read right after its click.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(intent.getDataString());
        }
        assertEquals(2, opened.size());
        // The links are checked in span order, each by a fragment of its query.
        assertTrue(opened.get(0).contains("recordUuid=358f34a0"));
        assertTrue(opened.get(1).contains("recordUuid=9d12d3c5"));
    }

    @Test
    public void callsBeforeInitFail() throws Exception {
        // Rejecting the agreement skips init, so every call below runs before init.
        start(false);
        // Login straight to the channel (quick authentication) before init: loginDone(10).
        call("exceSdkExtendFunc", "['{\"methodId\":\"quickAuthenticateUser\"}']");
        // This result is logged during the call itself, so no wait is needed.
        assertEquals("[10]", logs("loginDone: ", "").toString());
        // Pay before init: the order ends with status 3.
        call("paymentRequest", "[\"dtwsh5_gold_6\", 1]");
        assertEquals(3, new JSONObject(waitFor("onOrderCheckDone")).getInt("orderStatus"));
        // Logout before the 9game init: the platform refuses, logoutDone(1) reaches no page message.
        call("tryLogout", "[1]");
        idle();
        assertEquals(1, logs("PluginUniSDK", "logout state: 1").size());
        assertTrue(sent("logoutDone").isEmpty());
    }

    @Test
    public void orderResultsReportEachOrderOnce() throws Exception {
        login();
        // The SDK's private callback is fetched by reflection so that the test can fire the
        // platform's pay events directly.
        ICallback callback = (ICallback) get(SdkMgr.getInst(), "iCallback");
        OrderInfo unsigned = new OrderInfo("dtwsh5_gold_6");
        // An order without a signature fails before any pay view opens. Its result is
        // onOrderCheckDone index 0, after the one from login, so the closed view below is index 1.
        SdkMgr.getInst().checkOrder(unsigned);
        assertEquals("sign is null", unsigned.getOrderErrReason());
        assertEquals(3, unsigned.getOrderStatus());

        // A closed pay view reports status 11 once; after a paid order it reports nothing more.
        OrderInfo order = new OrderInfo("dtwsh5_gold_6");
        order.setSignature("s");
        order.setOrderId("o1");
        // 1.05f is slightly below 1.05 as a float, so cutting it to two decimals would give 1.04;
        // the pay log must show 1.05.
        order.setProductCurrentPrice(1.05f);
        SdkMgr.getInst().checkOrder(order);
        callback.onError(8, "closed");
        assertEquals(11, new JSONObject(sent("onOrderCheckDone").get(1)).getInt("orderStatus"));
        callback.paySuccess("");
        callback.onError(8, "closed");
        // Three results: the unsigned order, the closed view (11) and the paid order; the second
        // close adds none.
        assertEquals(3, sent("onOrderCheckDone").size());
        // 9game is asked for the whole price: 1.05, not 1.04.
        waitForLog("UCGameSdk", "pay: ");
        assertTrue(logs("UCGameSdk", "pay: ").get(0).contains("amount=1.05"));
    }
}
