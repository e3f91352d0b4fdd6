/*
 * Drives ZS_tongji_onlie_server against a local SdkServer, using Robolectric's main looper as the
 * clock. setUp builds a resumed activity, a ZsPlatform with pid 151, and the static uid fields the
 * tests key on ("u1"). It also empties the static resend queue. Each test seeds server, queue or
 * preference state, then starts the service and advances the looper. It then polls with Wait.until
 * for requests, dialogs or view changes. tearDown resets the static flags some tests set, so later
 * tests start with the service and float view off.
 */
package com.lanvadex.means;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravaRa.view.com.RyGameTimeLimitDialog;
import com.bravaRa.view.com.RyHalfScreenWebDialog;
import com.bravaRa.view.com.RyRedPacketDetailDialog;
import com.bravaRa.view.com.RyRedPacketDialog;
import com.lanvadex.core.floatview.messagetoast.MessageToastManager;
import com.lanvadex.db.JrttPayBean;
import com.lanvadex.db.JrttPayDao;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.RunTask;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.msdk.http.RequestParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdkserver.PaidOrders;
import sdkserver.SdkServer;
import sdkserver.Wait;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The online service's heartbeat, ban check, resend, messages, red packet, real-name loop and pending pays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZS_tongji_onlie_serverTest {
    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = SdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ZsPlatform(activity, new InitBeanmayi(activity, "151"), (TgPlatFormListener) null);
        // The server calls (ban, setRealNameVerified) and the preference name game_time_data_u1
        // all rely on this uid being "u1".
        ZS_tongji_onlie_server.uid = "u1";
        LoginInfomayi.zhognshangUid = "u1";
        // runTasks is static and outlives a test, so clearing it keeps the resend counts of one
        // test independent of the others.
        BaseZHwanCore.runTasks.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        ZsPlatform.is_service = false;
        BaseZHwanCore.isShowFloatView = false;
    }

    /**
     * Builds a queued request carrying only a uid parameter, so the resend test can tell arrivals
     * apart by path and uid.
     */
    private RunTask task(String path, String uid) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        return new RunTask("http://api.sdk.example" + path, params, 1);
    }

    /** The dialogs of this type shown and still showing, last shown last. */
    private <T extends Dialog> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) found.add(type.cast(d));
        }
        return found;
    }

    private <T extends Dialog> T shown(Class<T> type) {
        // Polls for up to 5 s and fails with the dialog class's simple name. It returns the newest
        // match, so a second red-packet dialog shown later is the one picked.
        assertTrue(type.getSimpleName(), Wait.until(() -> !all(type).isEmpty(), 5000));
        return all(type).get(all(type).size() - 1);
    }

    private String page(Dialog d, String web) {
        // Finds the WebView by resource name and returns the last URL Robolectric recorded as
        // loaded into it.
        return shadowOf((WebView) d.findViewById(ResourceUtil.getViewId(activity, web))).getLastLoadedUrl();
    }

    private View view(Dialog d, String name) {
        return d.findViewById(ResourceUtil.getViewId(activity, name));
    }

    private void startService() {
        // Only create() is run, so the work starts from onCreate. Advancing the main looper 1.6 s
        // lets tasks posted with a delay up to that run before the test polls.
        Robolectric.buildService(ZS_tongji_onlie_server.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    @Test
    public void heartbeatIsSentAndABanClosesTheTopActivity() {
        // The ban is set before the service starts, so the first heartbeat already sees it. The
        // test then expects the top activity to finish.
        server.ban("u1");
        startService();
        assertTrue(Wait.until(() -> !server.received("/sdk/stat/online_send").isEmpty(), 5000));
        assertEquals("u1", server.received("/sdk/stat/online_send").get(0).get("uid"));
        assertTrue(Wait.until(() -> activity.isFinishing(), 5000));
    }

    @Test
    public void resendTakesFiveTasksABeatAndRequeuesFreshFailures() {
        // One task to an unknown path, which will fail, is followed by six conversion tasks, seven
        // in all.
        BaseZHwanCore.runTasks.add(task("/sdk/unknown", "bad"));
        for (int i = 0; i < 6; i++) {
            BaseZHwanCore.runTasks.add(task("/sdk/stat/conversion", "q" + i));
        }
        startService();
        // Five tasks are taken per beat, so the first beat sends the bad task and four
        // conversions: 1 + 4 = 5 requests.
        assertTrue(Wait.until(() -> server.received("/sdk/stat/conversion").size() == 4
                && server.received("/sdk/unknown").size() == 1, 5000));
        Wait.until(() -> false, 300);
        // The queue then holds the two conversions not yet taken plus the failed task put back: 2
        // + 1 = 3. The 300 ms pause lets the requeue land first.
        assertEquals(3, BaseZHwanCore.runTasks.size());
        // A failed resend must not close the activity the way a ban does.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newMessageToastOpensTheMessageCenter() {
        // The platform is rebuilt with pid 1, and the float view flag and a nonzero unread count
        // are set before start. The click below is expected to zero unreadCount.
        new ZsPlatform(activity, new InitBeanmayi(activity, "1"), (TgPlatFormListener) null);
        BaseZHwanCore.isShowFloatView = true;
        BaseZHwanCore.unreadCount = 3;
        server.addMessage("系统通知", "维护补偿已发放");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The child count is taken before start, so the toast shows up as one added decor child,
        // taken to be the last one.
        int children = decor.getChildCount();
        startService();
        assertTrue(Wait.until(() -> decor.getChildCount() > children, 5000));
        View toast = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals("系统通知", ((TextView) ((ViewGroup) toast).getChildAt(0)).getText().toString());
        toast.performClick();
        String url = page(shown(RyHalfScreenWebDialog.class), "half_screen_web_view");
        // The message center URL puts uid first, with more query parameters after it.
        assertTrue(url, url.startsWith(OutilString.MESSAGE_CENTER_H5 + "?uid=u1&"));
        assertEquals(0, BaseZHwanCore.unreadCount);
        assertFalse(MessageToastManager.getInstance().isMessageToastShowing);
    }

    @Test
    public void redPacketIsClaimedOnceAndShowsItsDetail() {
        startService();
        // 40 more seconds of looper time pass before the red-packet dialog is expected to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        view(shown(RyRedPacketDialog.class), "iv_red_packet").performClick();
        RyRedPacketDetailDialog detail = shown(RyRedPacketDetailDialog.class);
        assertEquals("8.88元", ((TextView) view(detail, "tv_dialog_title")).getText().toString());
        // The click posts the uid to the reward endpoint, and the detail dialog titles the amount
        // returned, 8.88元.
        assertEquals("u1", server.received("/sdk/benefit/reward").get(0).get("uid"));
        // 301 s later the red-packet dialog shows again. Clicking it this time is expected to give
        // only the 已领取 toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        view(shown(RyRedPacketDialog.class), "iv_red_packet").performClick();
        assertTrue(Wait.until(() -> "已领取".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void realNameLoopRemindsAnUnverifiedUserUntilVerified() {
        // The u1 preferences mark age_certification 0 and store the reminder text the dialog must
        // show.
        activity.getSharedPreferences("game_time_data_u1", 0).edit().putInt("age_certification", 0)
                .putString("game_time_limit_unauthorized_message", "请先实名").apply();
        ZSwanCore.getInstance().init(activity, "1", (TgPlatFormListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{TgPlatFormListener.class}, (p, m, a) -> null));
        // The real-name loop is exercised with is_service set; tearDown turns it back off.
        ZsPlatform.is_service = true;
        startService();
        // After 300 s of looper time the reminder dialog is expected, and confirming it opens the
        // real-name page for u1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        RyGameTimeLimitDialog dialog = shown(RyGameTimeLimitDialog.class);
        assertEquals("请先实名", ((TextView) view(dialog, "tv_limit_content")).getText().toString());
        view(dialog, "btn_limit_confirm").performClick();
        String url = page(shown(RyHalfScreenWebDialog.class), "half_screen_web_view");
        assertTrue(url, url.startsWith(OutilString.REAL_NAME_CERTIFICATION_H5 + "?uid=u1&"));
        // Once the server marks u1 as verified, the next 300 s cycle makes a second real_online
        // request, two in all, and no reminder dialog stays showing.
        server.setRealNameVerified("u1", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertTrue(Wait.until(() -> server.received("/sdk/user/real_online").size() == 2, 5000));
        Wait.until(() -> false, 300);
        assertEquals(0, all(RyGameTimeLimitDialog.class).size());
    }

    @Test
    public void pendingPaysOlderThanTwoMinutesAreCheckedThenReportedOrDroppedAfterTwenty() {
        JrttPayDao dao = new JrttPayDao(activity);
        long now = System.currentTimeMillis();
        // Each row is an order id and its age in minutes: P1 is 3 and marked paid on the server,
        // P2 is 21, P3 is 3 with the mini-program pay type, and P4 is 0.
        Object[][] rows = {{"P1", 3}, {"P2", 21}, {"P3", 3}, {"P4", 0}};
        for (Object[] r : rows) {
            JrttPayBean b = new JrttPayBean();
            b.setOrderId((String) r[0]);
            b.setPayType("P3".equals(r[0]) ? "微信小程序-zh" : "vivo");
            b.setCreateTime(now - (Integer) r[1] * 60000L);
            b.setMomey("6");
            dao.save(b);
        }
        PaidOrders.mark(server, "P1");
        startService();
        // P4 is younger than two minutes, so it is not checked. P1 is checked, paid and reported,
        // then removed. P2 is past twenty minutes and is dropped after its check. P3 is checked
        // and stays. That makes 3 status checks and leaves P3 and P4.
        assertTrue(Wait.until(() -> dao.getJrttPayDatas().size() == 2, 5000));
        List<String> left = new ArrayList<>();
        for (JrttPayBean b : dao.getJrttPayDatas()) left.add(b.getOrderId());
        assertTrue(left.toString(), left.contains("P3") && left.contains("P4"));
        List<Map<String, String>> checked = server.received("/sdk/pay/status");
        assertEquals(3, checked.size());
        // Each check sends the order id as open_id, except the mini-program order P3, which sends
        // an empty open_id.
        for (Map<String, String> c : checked) assertEquals("P3".equals(c.get("order_id")) ? "" : c.get("order_id"), c.get("open_id"));
        // The report for the paid order carries its stored money, "6".
        assertEquals("6", server.received("/sdk/pay/should_report").get(0).get("money"));
    }
}
