/*
 * Drives MainActivity under Robolectric against an SdkServer started fresh for each test, then
 * checks which requests reached the server and what the activity logged. launch is the shared
 * start: it accepts the guideline dialog, grants every permission requested, and blocks until one
 * LoginSuccess is logged. Results are read back from the log under the MainActivity tag, so each
 * count assumes one log line per callback with a known prefix. tearDown resets the static
 * VivoBilling paid flag and IXLEREX instance so one test's settings do not reach the next.
 */
package brivoria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.vivo.gamesdk.VivoBilling;
import com.vivo.gamesdk.VivoGameSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;
import sdkserver.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's buttons, run as a new user would, against the server and vivo stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Path of the order request sent by the pay button; its count shows whether an order reached
     * the server.
     */
    private static final String ORDER = "/app/main/api/ApiMobilePayUnion.php";
    private SdkServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        // A new server for each test, so received() holds only this test's requests.
        server = SdkServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Both are static and outlive a test, so they are reset here even when the test never
        // changed them.
        VivoBilling.setPaid(false);
        setIxlerex(null);
    }

    /**
     * Sets IXLEREX's private static field instance by reflection; passing null clears it, as
     * tearDown does.
     */
    public static void setIxlerex(IXLEREX ixlerex) throws Exception {
        Field f = IXLEREX.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, ixlerex);
    }

    /** Messages logged under the tag that start with the prefix. */
    public static List<String> logs(String tag, String prefix) {
        List<String> list = new ArrayList<>();
        // Matching is a plain startsWith, so an empty prefix returns every message under the tag,
        // in the order logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) list.add(item.msg);
        }
        return list;
    }

    /** The listener's results shown so far that start with the prefix. */
    static List<String> results(String prefix) {
        return logs("MainActivity", prefix);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    /** Starts the app as a new user: agrees to the guideline, allows what is asked, waits for the automatic login. */
    public static MainActivity launch() {
        // setup() takes the activity through create, start and resume, after which the guideline
        // dialog is the latest one shown.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog guideline = ShadowDialog.getLatestDialog();
        guideline.findViewById(activity.getResources().getIdentifier("btn_guideline_agree", "id", activity.getPackageName())).performClick();
        // Grants exactly the permissions of the last request and reports each as granted under
        // that request's code.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // The launch fails if no LoginSuccess is logged within 10 s.
        assertTrue(Wait.until(() -> results("LoginSuccess").size() == 1, 10000));
        return activity;
    }

    private static String uid(String loginResult) {
        // "LoginSuccess uid=123 token=ab" gives 123, and text not in that form comes back
        // unchanged.
        return loginResult.replaceAll("LoginSuccess uid=(\\w*) .*", "$1");
    }

    @Test
    public void initThenAutomaticLoginReachesLoginSuccess() {
        activity = launch();
        // Form checked: a numeric uid and a token of word characters, separated by single spaces.
        assertTrue(results("LoginSuccess").get(0).matches("LoginSuccess uid=\\d+ token=\\w+"));
        // The uid sent to the union login starts with v, while the uid the game receives is
        // numeric.
        assertTrue(server.received("/sdk/union/login").get(0).get("uid").startsWith("v"));
        // Exactly one splash stat is sent per launch.
        assertEquals(1, server.received("/sdk/stat/splash").size());
    }

    @Test
    public void switchAccountGivesTheNewUid() {
        activity = launch();
        tap(R.id.bt_switch_account);
        assertTrue(Wait.until(() -> results("LoginSuccess").size() == 2, 10000));
        // Switching account must give a second LoginSuccess whose uid differs from the first.
        assertNotEquals(uid(results("LoginSuccess").get(0)), uid(results("LoginSuccess").get(1)));
    }

    @Test
    public void logoutReportsAndLogsInAgain() {
        activity = launch();
        tap(R.id.bt_logout);
        // The logout is reported at once as a lost login and the old uid is dropped, then the login starts again.
        assertEquals(Arrays.asList("LoginFail 已注销 1"), results("LoginFail"));
        // Checked at once, before the new login has answered, so the count is still 1.
        assertEquals(1, results("LoginSuccess").size());
        assertNull(IXLEREX.getInstance().getUserId());
        assertTrue(Wait.until(() -> results("LoginSuccess").size() == 2, 10000));
        // Logging in again after logout must give back the same uid.
        assertEquals(uid(results("LoginSuccess").get(0)), uid(results("LoginSuccess").get(1)));
        assertFalse(server.received("/sdk/stat/online").isEmpty());
        // Two union logins: the automatic one at launch and the one after logout.
        assertEquals(2, server.received("/sdk/union/login").size());
    }

    @Test
    public void payIsRefusedBeforeLoginAndUnpaidAfter() {
        activity = launch();
        tap(R.id.bt_logout);
        tap(R.id.bt_pay); // the new login has not answered yet
        // Refused without an order; the two spaces show an empty field before the code 1005.
        assertEquals(Arrays.asList("PayFail  1005"), results("PayFail"));
        assertTrue(ShadowToast.showedToast("请先登录账号"));
        assertTrue(Wait.until(() -> results("LoginSuccess").size() == 2, 10000));
        // The tap refused before login sent no order request.
        assertEquals(0, server.received(ORDER).size());

        // Logged in but VivoBilling not paid, so this order is sent and then ends in PayFail.
        tap(R.id.bt_pay);
        assertTrue(Wait.until(() -> results("PayFail").size() == 2, 10000));
        // The order carries price 6, the goods name, role 10001 and the uid of the second login.
        Map<String, String> order = server.received(ORDER).get(0);
        assertEquals("6", order.get("money"));
        assertEquals("60元宝", order.get("goodsName"));
        assertEquals("10001", order.get("role_id"));
        assertEquals(uid(results("LoginSuccess").get(1)), order.get("uid"));

        // With paid set, this third tap must end in PaySuccess.
        VivoBilling.setPaid(true);
        tap(R.id.bt_pay);
        assertTrue(Wait.until(() -> results("PaySuccess").size() == 1, 10000));
        // A condition that never holds turns this into a plain 300 ms wait, giving a late
        // duplicate callback time to be logged before the counts are checked.
        Wait.until(() -> false, 300);
        assertEquals(2, results("PayFail").size());
        assertEquals(1, results("PaySuccess").size());
    }

    @Test
    public void roleReportCreatesTheRoleThenEntersIt() {
        activity = launch();
        // Two role reports: the first creates the role and enters it, the second only enters.
        tap(R.id.bt_upload_user_info);
        tap(R.id.bt_upload_user_info);
        // An empty prefix takes every zssdk_m message in log order.
        List<String> events = logs("zssdk_m", "");
        // Seven events: createRoleInfo and three enter steps for the first tap, then the same
        // three enter steps for the second.
        assertEquals(7, events.size());
        String[] names = {"createRoleInfo", "enterGameView", "loginServerBefore", "loginServer", "enterGameView", "loginServerBefore", "loginServer"};
        for (int i = 0; i < names.length; i++) {
            assertTrue(events.get(i), events.get(i).startsWith(names[i] + ": "));
        }
        // The role last reported to VivoGameSdk is 10001 on server 1.
        assertEquals("10001", VivoGameSdk.getReportedRole().get("roleId"));
        assertEquals("1", VivoGameSdk.getReportedRole().get("serverId"));
    }

    @Test
    public void backEndsInTheChannelExit() {
        activity = launch();
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // Back opens a confirm dialog; its negative button keeps the game running.
        assertEquals("确定退出游戏？", shadowOf(exit).getMessage());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // stay
        // Idling the main looper runs whatever the click posted before back is pressed again.
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        exit = ShadowAlertDialog.getLatestAlertDialog();
        // A SecurityManager that allows every permission but turns System.exit into an exception
        // lets the test read the exit status without ending the JVM; finally restores the previous
        // manager.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            AlertDialog confirm = exit;
            // The positive button must end in System.exit(0).
            SecurityException e = assertThrows(SecurityException.class, () -> {
                confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            });
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void goodsLssueSendsTheMissingOrderQuery() throws Exception {
        final List<String> missed = new ArrayList<>();
        // Installs an IXLEREX whose goodMiss records the trans number, before the activity is
        // built.
        setIxlerex(new IXLEREX() {
            @Override
            public void goodMiss(String transNo) {
                missed.add(transNo);
            }
        });
        // Built without launch, so this path runs with no guideline, permission or login step.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String ext = "{\"cpOrderNumber\":\"A1\",\"transNo\":\"T9\",\"productPrice\":\"6.00\"}";
        // Text that is not JSON still returns true and sends no query, as the single request
        // counted below shows.
        assertTrue(IXLEREX.getInstance().goodsLssue("not json"));
        assertTrue(IXLEREX.getInstance().goodsLssue(ext));
        // goodMiss is awaited for up to 5 s and must receive T9 from the JSON.
        assertTrue(Wait.until(() -> missed.size() == 1, 5000));
        assertEquals("T9", missed.get(0));
        assertEquals(1, server.received("/v1/api/order/miss").size());
        Map<String, String> q = server.received("/v1/api/order/miss").get(0);
        // The raw JSON is sent as ext_json, its fields go into order_id, third_order_id and price,
        // and game_id 1001, channel_id vivo and user_id 1 are sent with them.
        assertEquals(ext, q.get("ext_json"));
        assertEquals("1001", q.get("game_id"));
        assertEquals("vivo", q.get("channel_id"));
        assertEquals("1", q.get("user_id"));
        assertEquals("A1", q.get("order_id"));
        assertEquals("T9", q.get("third_order_id"));
        assertEquals("6.00", q.get("price"));
    }
}
