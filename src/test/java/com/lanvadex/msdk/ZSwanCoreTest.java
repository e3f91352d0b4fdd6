/*
 * Runs ZSwanCore's public jobs end to end: init, login, account switch, logout, pay, role events
 * and exit. The channel SDK classes VivoBilling and VivoGameSdk and a local SdkServer answer its
 * calls. setUp starts the server, blanks the static login fields and grants READ_PHONE_STATE. It
 * then inits with a listener that records each callback as a short string in events. That listener
 * logs in as soon as init succeeds, so every test begins logged in, or setUp fails after 10 s.
 * Tests then act and poll events, the server's received requests or Robolectric's service records.
 */
package com.lanvadex.msdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.db.JrttPayBean;
import com.lanvadex.db.JrttPayDao;
import com.lanvadex.means.HeartbeatService;
import com.lanvadex.means.ZS_tongji_onlie_server;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.EvdelixRequestManager;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.msdk.http.RequestParams;
import com.seldalor.float_window.FloatProvider;
import com.vivo.gamesdk.VivoBilling;
import com.vivo.gamesdk.VivoGameSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;
import sdkserver.Wait;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The union platform's jobs through ZSwanCore, EvdelixSdkWan, the vivo stand-in and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZSwanCoreTest {
    private SdkServer server;
    private Activity activity;
    /**
     * Each callback appends its kind and code, e.g. "login1". Pay also appends the errorMessage,
     * e.g. "pay2:未登录".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The Bundle from the latest login callback, read for uid and token.
     */
    private Bundle last;
    /**
     * ZSwanCore is a singleton, so the same instance is initialised again by every setUp.
     */
    private final ZSwanCore core = ZSwanCore.getInstance();

    @Before
    public void setUp() {
        server = SdkServer.start();
        // The static login fields survive between tests, so they are blanked to make the automatic
        // login start from nothing.
        LoginInfomayi.zhognshangToken = "";
        LoginInfomayi.zhognshangUid = "";
        // Purchases stay unpaid unless a test switches this on, as the paid-order test does.
        VivoBilling.setPaid(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        core.init(activity, "151", new TgPlatFormListener() {
            public void InitCallback(int code, Bundle b) {
                events.add("init" + code);
                // Logging in from the init callback is what lets setUp wait for login1.
                if (code == 1) core.login(activity);
            }

            public void LoginCallback(int code, Bundle b) {
                events.add("login" + code);
                last = b;
            }

            public void ChangeAccountCallback(int code, Bundle b) {
                events.add("change" + code);
            }

            public void ExitCallback(int code, Bundle b) {
                events.add("exit" + code);
            }

            public void LoginOutCallback(int code, Bundle b) {
                events.add("logout" + code);
            }

            public void payCallback(int code, Bundle b) {
                events.add("pay" + code + ":" + b.getString("errorMessage"));
            }
        });
        assertTrue(events.toString(), Wait.until(() -> events.contains("login1"), 10000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<String> services(boolean started) {
        List<String> names = new ArrayList<>();
        // Drains Robolectric's record of started or stopped service intents for this activity and
        // collects the class names. Once drained, a later call sees only newer intents.
        for (Intent i; (i = started ? shadowOf(activity).getNextStartedService() : shadowOf(activity).getNextStoppedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Builds the pay map from key/value pairs, with money as a yuan string such as "6.00".
     */
    private HashMap<String, String> order(String id, String money) {
        HashMap<String, String> m = new HashMap<>();
        String[] kv = {"gameOrder", id, "money", money, "goodsNum", "1", "goodsId", "g1", "goodName", "钻石", "gooddescribe",
                "60钻石", "roleid", "r1", "rolename", "勇者", "roleLevel", "3", "server", "s1", "serverName", "一服", "payType", "vivo"};
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void initLogsInAutomaticallyAndRegistersTheNewPlayer() {
        String uid = last.getString("uid");
        // The token handed to the game equals both the static login token and the token sent with
        // the register request.
        assertEquals(LoginInfomayi.zhognshangToken, last.getString("token"));
        assertEquals(uid, server.received("/sdk/union/register").get(0).get("uid"));
        assertEquals(server.received("/sdk/union/register").get(0).get("token"), last.getString("token"));
        assertTrue(Wait.until(() -> !server.received("/sdk/stat/login").isEmpty(), 5000));
        List<String> started = services(true);
        assertTrue(started.contains(HeartbeatService.class.getName()));
        assertTrue(started.contains(ZS_tongji_onlie_server.class.getName()));
        assertEquals(uid, ZS_tongji_onlie_server.uid);
        // game holds "1001", not the "151" passed to init.
        assertEquals("1001", ZS_tongji_onlie_server.game);
        // After login the domain list is expected to hold exactly these two hosts, in this order.
        assertArrayEquals(new String[]{"h5b.sdk.example", "h5c.sdk.example"}, DomainConfig.INSTANCE.getDomains());
    }

    @Test
    public void switchAccountGivesTheNewUser() {
        String first = last.getString("uid");
        events.clear();
        core.changeAccount(activity);
        assertTrue(Wait.until(() -> events.contains("login1"), 10000));
        // The switch must deliver a different uid and copy it into the static uid field.
        assertNotEquals(first, last.getString("uid"));
        assertEquals(last.getString("uid"), LoginInfomayi.zhognshangUid);
    }

    @Test
    public void logoutClearsTheStateAndStopsTheOnlineService() {
        // zhuxiao is expected to answer logout1, blank both static fields, stop the online service
        // and post /sdk/stat/online.
        core.zhuxiao(activity);
        assertTrue(Wait.until(() -> events.contains("logout1"), 5000));
        assertEquals("", LoginInfomayi.zhognshangToken);
        assertEquals("", LoginInfomayi.zhognshangUid);
        assertTrue(services(false).contains(ZS_tongji_onlie_server.class.getName()));
        assertTrue(Wait.until(() -> !server.received("/sdk/stat/online").isEmpty(), 5000));
    }

    @Test
    public void payIsRefusedBeforeLoginAndEndsUnpaidAfter() {
        String token = LoginInfomayi.zhognshangToken;
        // With a blank token the refusal comes at once, so the last event is checked without
        // waiting.
        LoginInfomayi.zhognshangToken = "";
        core.pay(activity, order("G0", "6"));
        assertEquals("pay2:未登录", events.get(events.size() - 1));
        LoginInfomayi.zhognshangToken = token;
        // The order is placed but, with billing unpaid, ends in 充值失败. Money is sent multiplied by
        // 100: "6.00" becomes 600.
        core.pay(activity, order("G1", "6.00"));
        assertTrue(Wait.until(() -> events.contains("pay2:充值失败"), 10000));
        assertEquals("600", server.received("/union/pay_order").get(0).get("amount"));
        // The failed order is still saved as one pay record under its game order id.
        List<JrttPayBean> records = new JrttPayDao(activity).getJrttPayDatas();
        assertEquals(1, records.size());
        assertEquals("G1", records.get(0).getOrderId());
        // "6.50" becomes 650, so the fractional part is kept.
        core.pay(activity, order("G4", "6.50"));
        assertTrue(Wait.until(() -> server.received("/union/pay_order").size() == 2, 10000));
        assertEquals("650", server.received("/union/pay_order").get(1).get("amount"));
    }

    @Test
    public void aFailedChannelOrServerLoginGivesLoginFail() throws Exception {
        // Nulling the channel SDK's static appContext by reflection makes the channel login fail.
        // It is restored afterwards so the server-side case and later tests see a working channel.
        Field vivo = VivoGameSdk.class.getDeclaredField("appContext");
        vivo.setAccessible(true);
        Object vivoContext = vivo.get(null);
        vivo.set(null, null);
        events.clear();
        core.login(activity);
        assertTrue(events.toString(), Wait.until(() -> events.contains("login2"), 10000));
        vivo.set(null, vivoContext);
        // With the server stopped, both login and changeAccount are expected to answer login2.
        server.stop();
        events.clear();
        core.login(activity);
        assertTrue(events.toString(), Wait.until(() -> events.contains("login2"), 10000));
        events.clear();
        core.changeAccount(activity);
        assertTrue(events.toString(), Wait.until(() -> events.contains("login2"), 10000));
    }

    @Test
    public void aLaterWaitDialogShowsOnTheActivityOfItsRequest() {
        // A callback whose every method does nothing, built as a dynamic proxy that returns null.
        RequestCallBack ignore = (RequestCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{RequestCallBack.class}, (p, m, a) -> null);
        EvdelixRequestManager.INSTANCE.purchaseOrder(activity, order("G5", "6"), new RequestParams(), ignore, true);
        // Waits until the first order request has arrived and its wait dialog is no longer
        // showing.
        assertTrue(Wait.until(() -> !server.received("/app/main/api/ApiMobilePayUnion.php").isEmpty()
                && !ShadowDialog.getLatestDialog().isShowing(), 5000));
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        EvdelixRequestManager.INSTANCE.purchaseOrder(next, order("G6", "6"), new RequestParams(), ignore, true);
        // The second wait dialog must be built on the Activity passed with its own request, here
        // next, and not on the first one. The dialog's context wraps that activity.
        assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void paidOrderSucceedsAndBadMoneyIsRefusedByTheOrderServer() {
        // With billing paid, G2 is expected to end in 充值完成.
        VivoBilling.setPaid(true);
        core.pay(activity, order("G2", "30"));
        assertTrue(Wait.until(() -> events.contains("pay1:充值完成"), 10000));
        core.pay(activity, order("G3", "0"));
        assertTrue(Wait.until(() -> events.contains("pay2:订单错误"), 10000));
        // Only one order reaches the server's pay_order list in total: G2's. G3, with money "0",
        // ends in 订单错误.
        assertEquals(1, server.received("/union/pay_order").size());
    }

    @Test
    public void roleEventsReachTheChannelAndTheOnlineService() {
        // Role fields are given as raw string pairs in the form sendInfoAboutGame takes.
        HashMap role = new HashMap();
        String[] kv = {"serverId", "s9", "serverName", "九服", "roleid", "r9", "rolename", "法师", "roleLevel", "12",
                "roleCTime", "1700000000", "roleLevelMTime", "1700000100", "vip", "2"};
        for (int i = 0; i < kv.length; i += 2) role.put(kv[i], kv[i + 1]);
        // Creating the role reports roleId and roleName to the channel SDK.
        core.sendInfoAboutGame("createRoleInfo", role);
        Map<String, String> reported = VivoGameSdk.getReportedRole();
        assertEquals("r9", reported.get("roleId"));
        assertEquals("法师", reported.get("roleName"));
        // After a level change and a server login at level 13, the values must reach the channel,
        // ZsPlatform.init's server, the online service's static role fields and the float window
        // URL.
        role.put("roleLevel", "13");
        core.sendInfoAboutGame("postRoleLevel", role);
        core.sendInfoAboutGame("loginServer", role);
        assertEquals("13", VivoGameSdk.getReportedRole().get("roleLevel"));
        assertEquals("s9", ZsPlatform.init.getServer());
        assertEquals("r9", ZS_tongji_onlie_server.role);
        assertEquals("13", ZS_tongji_onlie_server.roleLevel);
        assertTrue(FloatProvider.getInstance().getFloatUrl().contains("role_id=r9"));
    }

    @Test
    public void exitConfirmedInTheChannelReachesExitCallback() {
        core.exit(activity);
        // The exit confirmation is the latest AlertDialog, and pressing its positive button should
        // end in exit1.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Wait.until(() -> events.contains("exit1"), 5000));
    }
}
