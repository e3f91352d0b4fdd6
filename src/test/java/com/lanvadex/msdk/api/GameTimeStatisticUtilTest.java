/*
 * Tests the anti-addiction counting in GameTimeStatisticUtil and FatigueController. Both keep
 * per-user state in SharedPreferences named game_time_data_ plus the uid. One test runs a full
 * tourist login through the login dialog and then the online service. The others seed the
 * preferences directly and call recordGameLimitInfo or updateOnlineTime, where each update call
 * counts one minute. Results are read back from the preferences and from the URLs of the real-name
 * web dialogs shown.
 */
package com.lanvadex.msdk.api;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.bravaRa.view.com.RyFullScreenWebDialog;
import com.bravaRa.view.com.RyHalfScreenWebDialog;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.means.ZS_tongji_onlie_server;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.seldalor.base_api.bean.SdkUserInfo;
import com.seldalor.float_window.FloatProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sdkserver.SdkServer;
import sdkserver.Wait;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Anti-addiction time: the limits a login stores and the per-minute counting with its real-name pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameTimeStatisticUtilTest {
    /**
     * Today's date in the same yyyy-MM-dd form the code stores, so stored dates can be compared as
     * strings.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    private SdkServer server;
    private Activity activity;
    private RequestManager rm;

    @Before
    public void setUp() {
        server = SdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZSwanCore.getInstance().init(activity, "1", (TgPlatFormListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{TgPlatFormListener.class}, (p, m, a) -> null));
        rm = new RequestManager(activity);
        FloatProvider.getInstance().onLoginRep(new SdkUserInfo("u0", "t0", "u0", "a0"));
        // uid is blanked after setup so that only the login under test sets it.
        LoginInfomayi.zhognshangUid = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String limit(String rule) {
        // Wraps a rule fragment in the server's limit JSON. msg2 becomes the stored reminder text,
        // and is_ext 0 leaves counting on.
        return "{\"msg\":{\"msg1\":\"未成年限时\",\"msg2\":\"请实名\"},\"is_ext\":0,\"status\":1," + rule + "}";
    }

    private SharedPreferences prefs(String uid) {
        return activity.getSharedPreferences("game_time_data_" + uid, 0);
    }

    /** URLs of the real-name web pages shown so far. */
    private List<String> pages() {
        List<String> urls = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            String web = d instanceof RyHalfScreenWebDialog ? "half_screen_web_view"
                    : d instanceof RyFullScreenWebDialog ? "full_screen_web_view" : null;
            // Half-screen and full-screen web dialogs use different WebView ids; any other dialog
            // is skipped.
            if (web != null) urls.add(shadowOf((WebView) d.findViewById(ResourceUtil.getViewId(activity, web))).getLastLoadedUrl());
        }
        return urls;
    }

    private void idle(long s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    @Test
    public void touristLoginStoresLimitsAndTheOnlineServiceCountsMinutesToTheRealNamePages() {
        // The rules are: not verified, check forced, a 6-minute tourist limit within a 1-day
        // window.
        server.setRealNameLimit(limit("\"is_realname\":0,\"is_force_check\":1,\"is_show_msg\":0,\"tourist_pay_type\":0,"
                + "\"tourist_two_login_type\":1,\"tourist_login_day\":1,\"tourist_login_time\":6"));
        ZSwanCore.getInstance().login(activity);
        assertTrue(Wait.until(() -> !server.received("/sdk/user/device_accounts").isEmpty(), 5000));
        // The short pause lets the login dialog appear after the device accounts reply.
        Wait.until(() -> false, 200);
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(ResourceUtil.getViewId(activity, "iv_register_contract_check_box")).performClick();
        login.findViewById(ResourceUtil.getViewId(activity, "btn_account_register")).performClick();
        // Polling the enable flag for the current uid waits until the login's limits have been
        // recorded.
        assertTrue(Wait.until(() -> prefs(LoginInfomayi.zhognshangUid).getBoolean("anti_addiction_system_enable", false), 5000));
        String uid = LoginInfomayi.zhognshangUid;
        SharedPreferences p = prefs(uid);
        // Default 2 differs from the expected 0, so a missing key fails the check.
        assertEquals(0, p.getInt("age_certification", 2));
        assertEquals(6, p.getInt("tourist_game_time_limit", 0));
        assertEquals(1, p.getInt("tourist_game_days_limit", 0));
        assertEquals(today, p.getString("tourist_first_login_date", ""));
        assertEquals("请实名", p.getString("game_time_limit_unauthorized_message", ""));
        assertEquals(uid, ZS_tongji_onlie_server.uid);

        Robolectric.buildService(ZS_tongji_onlie_server.class).create();
        idle(1);
        // The first count runs within a second of the service starting.
        assertEquals(1, p.getInt("tourist_game_time", 0));
        idle(60);
        assertEquals(1, pages().size());
        // By 61 s one half-screen real-name page has opened for this uid, showing 5 minutes left.
        assertTrue(pages().get(0), pages().get(0).startsWith(OutilString.REAL_NAME_CERTIFICATION_H5 + "?uid=" + uid + "&"));
        assertTrue(pages().get(0).endsWith("&timeSurplus=5"));
        idle(4 * 60);
        // No new page opens during the next four minutes.
        assertEquals(1, pages().size());
        idle(60);
        // At the seventh count the 6-minute limit is passed, and the full-screen page opens with
        // timeSurplus=0.
        assertEquals(2, pages().size());
        assertTrue(pages().get(1), pages().get(1).startsWith(OutilString.REAL_NAME_CERTIFICATION_FULL_SCREEN_H5));
        assertTrue(pages().get(1).endsWith("&timeSurplus=0"));
        assertEquals(7, p.getInt("tourist_game_time", 0));
    }

    @Test
    public void minorQuotaBlocksWhenUsedUpAndStartsAgainNextDay() throws Exception {
        // A verified minor, is_realname 1, with a 2-minute daily quota.
        GameTimeStatisticUtil.recordGameLimitInfo(new JSONObject(limit("\"is_realname\":1,\"today_login_time\":2")), "m1", activity, rm);
        SharedPreferences p = prefs("m1");
        assertEquals(1, p.getInt("age_certification", 2));
        assertEquals(2, p.getInt("game_limit_time", 0));
        // Two updates use up the 2 minutes without a page. The third finds the quota spent and
        // opens one with timeSurplus=0 and minorLimitTime=2.
        GameTimeStatisticUtil.updateOnlineTime(activity, "m1", rm);
        GameTimeStatisticUtil.updateOnlineTime(activity, "m1", rm);
        assertEquals(0, pages().size());
        GameTimeStatisticUtil.updateOnlineTime(activity, "m1", rm);
        assertEquals(1, pages().size());
        assertTrue(pages().get(0).contains("&timeSurplus=0&minorLimitTime=2&"));
        // Recording the limits again while the quota is spent shows the blocking page again at
        // once.
        GameTimeStatisticUtil.recordGameLimitInfo(new JSONObject(limit("\"is_realname\":1,\"today_login_time\":2")), "m1", activity, rm);
        assertEquals(2, pages().size());
        // An old login_date makes the next update treat the day as new: game_time ends at 0 and
        // login_date becomes today.
        p.edit().putString("login_date", "2000-01-01").apply();
        GameTimeStatisticUtil.updateOnlineTime(activity, "m1", rm);
        assertEquals(0, p.getInt("game_time", -1));
        assertEquals(today, p.getString("login_date", ""));
    }

    @Test
    public void touristGetsThe30MinuteReminderAndIsBlockedOnceTheDayWindowHasPassed() {
        SharedPreferences p = prefs("t1");
        p.edit().putBoolean("anti_addiction_system_enable", true).putInt("age_certification", 0)
                .putString("tourist_first_login_date", today).putInt("tourist_game_time_limit", 60)
                .putInt("tourist_game_days_limit", 1).putInt("tourist_game_time", 30).apply();
        // At 30 of 60 minutes used, the update counts to 31 and shows the reminder with
        // timeSurplus=30.
        GameTimeStatisticUtil.updateOnlineTime(activity, "t1", rm);
        assertEquals(31, p.getInt("tourist_game_time", 0));
        assertTrue(pages().get(0).endsWith("&timeSurplus=30"));
        // Moving the first login date back past the 1-day window blocks play: the count stays 31
        // and the full-screen page opens.
        p.edit().putString("tourist_first_login_date", "2000-01-01").apply();
        GameTimeStatisticUtil.updateOnlineTime(activity, "t1", rm);
        assertEquals(31, p.getInt("tourist_game_time", 0));
        assertTrue(pages().get(1).startsWith(OutilString.REAL_NAME_CERTIFICATION_FULL_SCREEN_H5));
    }

    @Test
    public void fatigueControllerCountsAMinorWhileTheSystemIsOn() {
        SharedPreferences p = prefs("f1");
        p.edit().putBoolean("anti_addiction_system_enable", true).putInt("age_certification", 1)
                .putString("login_date", today).putInt("game_time", 5).putInt("game_limit_time", 60).apply();
        // FatigueController counts the same game_time key, 5 to 6, for a verified minor with the
        // system on.
        FatigueController.updateOnlineTime(activity, "f1", rm);
        assertEquals(6, p.getInt("game_time", 0));
    }

    @Test
    public void channelPackageModeTurnsCountingOffAndClearsCounters() throws Exception {
        SharedPreferences p = prefs("c1");
        p.edit().putBoolean("anti_addiction_system_enable", true).putInt("age_certification", 1)
                .putString("login_date", today).putInt("game_time", 50).putInt("game_limit_time", 1).apply();
        // is_ext 1 is the only change from the default rule. It switches counting off, sets
        // age_certification to 2 and removes game_time. It opens no page even though 50 minutes
        // are used against a limit of 1.
        GameTimeStatisticUtil.recordGameLimitInfo(new JSONObject(limit("\"is_realname\":1").replace("\"is_ext\":0", "\"is_ext\":1")), "c1", activity, rm);
        GameTimeStatisticUtil.updateOnlineTime(activity, "c1", rm);
        assertFalse(p.getBoolean("anti_addiction_system_enable", true));
        assertEquals(2, p.getInt("age_certification", 0));
        assertFalse(p.contains("game_time"));
        assertEquals(0, pages().size());
    }
}
