/*
 * Drives the channel facade ChannelInterface against the local SdkServer and the vivo SDK classes.
 * Every call answers through one IDispatcherCb, which appends the code and its data to two
 * parallel lists. next() waits for the oldest pair and removes it, so each test reads answers in
 * the order they arrived. login() runs onCreate, init and login and is the precondition for most
 * tests, while buy() and role() build fixed payment and role inputs. The tests cover permissions
 * at init, login and switching, logout, exit, role reports, payment codes, use before init and the
 * anti-addiction page opened after a login response.
 */
package com.evdelix.union.dl_base.channelapi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.evdelix.channel_base.addiction.activity.AddicationActivity;
import com.evdelix.channel_base.addiction.constants.AddicationUrl;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.common.HardwareWrapper;
import com.evdelix.union.dl_common.exception.EvdelixRuntimeException;
import com.vivo.gamesdk.VivoBilling;
import com.vivo.gamesdk.VivoGameSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;
import sdkserver.Wait;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The channel side: ChannelInterface -> ChannelEntrance -> vivo channel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelInterfaceTest {
    private SdkServer server;
    private Activity activity;
    /**
     * codes and datas always grow and shrink together, index for index.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<JSONObject> datas = new ArrayList<>();
    private final IDispatcherCb cb = (code, data) -> {
        codes.add(code);
        datas.add(data);
    };
    /**
     * Counts the logouts pushed to the game's account listener, as opposed to answers delivered
     * through cb.
     */
    private int logouts = 0;
    private final IAccountActionListener gameListener = () -> logouts++;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        // The entrance lives in a static field, so it is cleared by reflection to start every test
        // uninitialized. Without this, useBeforeInitThrows would see an entrance left over from
        // another test.
        Field f = ChannelInterface.class.getDeclaredField("entrance");
        f.setAccessible(true);
        f.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Payments start unpaid; buyRetCodes turns this on.
        VivoBilling.setPaid(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fails the test if no answer comes within five seconds. It removes the data and the code
     * together so the two lists stay aligned.
     */
    private int next() {
        assertTrue(Wait.until(() -> !codes.isEmpty(), 5000));
        datas.remove(0);
        return codes.remove(0);
    }

    private JSONObject login() {
        // With the phone permission already granted, init does not stop to ask for it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ChannelInterface.onCreate(activity);
        ChannelInterface.init(activity, true, cb);
        assertEquals(0, next());
        ChannelInterface.login(activity, cb, gameListener);
        // The login data is read before next() removes it.
        assertTrue(Wait.until(() -> !codes.isEmpty(), 5000));
        JSONObject data = datas.get(0);
        assertEquals(0, next());
        return data;
    }

    /**
     * The action value selects what uploadUserData does with the role. The zone fields of -1 are
     * carried into the payment order as zone_id -1.
     */
    private static HashMap<String, Object> role(int action) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("action", action);
        m.put("roleID", "r1");
        m.put("roleName", "hero");
        m.put("roleLevel", 3);
        m.put("serverID", "s1");
        m.put("serverName", "S1");
        m.put("zoneId", "-1");
        m.put("zoneName", "-1");
        return m;
    }

    /**
     * Orders 600 of goods G1 as role r1 and returns the code the payment answers with.
     */
    private int buy() {
        ChannelInterface.buy(activity, "G1", "r1", "hero", "3", "s1", "S1", "gem", "g1", "60 gems", 1, 600,
                "http://pay.sdk.example/app/main/api/ReceiveUnion.php", "", cb);
        return next();
    }

    @Test
    public void initAsksPhonePermissionThenInitsChannel() {
        // Without the phone permission, init requests it and answers nothing until the result
        // arrives.
        ChannelInterface.init(activity, true, cb);
        assertTrue(codes.isEmpty());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // Even a denied permission lets init finish with code 0 and send the update request.
        ChannelInterface.onRequestPermissionsResult(activity, 5553, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, next());
        assertTrue(Wait.until(() -> server.received("/union/update").size() == 1, 5000));
        // The channel id sent to the server is the game id and the channel name joined by an
        // underscore, and both parts are also cached separately.
        assertEquals("1001_vivo", server.received("/union/update").get(0).get("game_channel_id"));
        assertEquals("1001", ChannelInterface.getGameId());
        assertEquals("vivo", ChannelInterface.getChannelID());
    }

    /**
     * Receives the grant results forwarded by the vivo SDK, keeping only those for the SDK's
     * request code.
     */
    public static class VivoActivity extends Activity implements vivo.support.v4.a.OnPermissionsResult {
        int[] granted;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == VivoGameSdk.PERMISSION_REQUEST_CODE) granted = grantResults;
        }
    }

    @Test
    public void initCachesIdsAndReportsGrantStateToVivoActivity() {
        VivoActivity vivo = Robolectric.buildActivity(VivoActivity.class).setup().get();
        shadowOf(vivo.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ChannelInterface.init(vivo, true, cb);
        assertEquals(0, next());
        // The grant state is delivered after init answers, so the test polls for it.
        assertTrue(Wait.until(() -> vivo.granted != null, 5000));
        assertEquals(PackageManager.PERMISSION_GRANTED, vivo.granted[0]);
        assertNotNull(HardwareWrapper.getInstance().get(HardwareWrapper.ANDROID_ID));
        // With the phone permission granted, an Android id is present, but the first IMEI is still
        // recorded as "0".
        assertEquals("0", HardwareWrapper.getInstance().get(HardwareWrapper.IMEI_1));
    }

    @Test
    public void loginAndSwitchGiveUidAndSession() {
        JSONObject first = login();
        assertFalse(first.optString("session_id").isEmpty());
        ChannelInterface.switchAccount(activity, cb);
        // Switching accounts answers like login, but with a different uid.
        assertTrue(Wait.until(() -> !codes.isEmpty(), 5000));
        JSONObject second = datas.get(0);
        assertEquals(0, next());
        assertNotEquals(first.optString("uid"), second.optString("uid"));
    }

    @Test
    public void logoutAnswers22AndChannelLogoutReachesGame() {
        login();
        ChannelInterface.logout(activity, cb);
        // A logout asked for by the game answers 22 through cb and does not call the game's
        // listener. A logout started from the vivo SDK's own UI reaches the listener instead.
        assertEquals(22, next());
        assertEquals(0, logouts);
        login();
        VivoGameSdk.logoutFromSdkUi();
        assertTrue(Wait.until(() -> logouts == 1, 5000));
    }

    @Test
    public void exitAnswers25WithContent() {
        login();
        // The exit dialog is opened anew for each button.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            ChannelInterface.exit(activity, cb);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            assertTrue(Wait.until(() -> !codes.isEmpty(), 5000));
            // A missing content value counts as 33. Only the negative button must give 33 and be
            // treated as staying; the positive button must give some other value.
            boolean stays = datas.get(0).optInt("content", 33) == 33;
            assertEquals(25, next());
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE, stays);
        }
    }

    @Test
    public void uploadUserDataReportsRoleToVivo() {
        login();
        ChannelInterface.uploadUserData(activity, role(2));
        // The role level, given as the integer 3, reaches the vivo SDK as the string "3".
        assertEquals("r1", VivoGameSdk.getReportedRole().get("roleId"));
        assertEquals("3", VivoGameSdk.getReportedRole().get("roleLevel"));
    }

    @Test
    public void buyOrdersAtUnionAndUnpaidFails() {
        login();
        // Role action 1 is reported before buying. The order still reaches the union pay_order
        // endpoint, while the unpaid payment answers 14.
        ChannelInterface.uploadUserData(activity, role(1));
        assertEquals(14, buy());
        Map<String, String> order = server.received("/union/pay_order").get(0);
        assertEquals("600", order.get("amount"));
        assertEquals("G1", order.get("trade_sn"));
        assertEquals("-1", order.get("zone_id"));
    }

    @Test
    public void buyRetCodes() {
        login();
        VivoBilling.setPaid(true);
        // A paid purchase answers 0; after a logout, the same purchase answers 11.
        assertEquals(0, buy());
        ChannelInterface.logout(activity, cb);
        assertEquals(22, next());
        assertEquals(11, buy());
    }

    @Test
    public void useBeforeInitThrows() {
        try {
            buy();
            fail();
        } catch (EvdelixRuntimeException expected) {
        }
        try {
            ChannelInterface.uploadUserData(activity, role(1));
            fail();
        } catch (EvdelixRuntimeException expected) {
        }
        ChannelInterface.uploadUserData(activity, role(6));
    }

    private Intent loginWithAddiction(int authType, int minutes) throws Exception {
        // Sets the server's anti-addiction answer, auth type and remaining minutes, before logging
        // in.
        server.setAddiction(authType, minutes);
        JSONObject rsp = new JSONObject().put("code", 0)
                .put("loginInfo", new JSONObject().put("uid", login().optString("uid")).put("token", "pt"));
        // A login response with code 0 is accepted and triggers the anti-addiction check, which
        // ends by starting an activity.
        assertTrue(ChannelInterface.onLoginRsp(rsp.toString()));
        assertTrue(Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void strongAuthPageCannotBeClosed() throws Exception {
        // Auth type 2 is carried into the intent and hides the close button, and back does not
        // finish the page.
        Intent intent = loginWithAddiction(2, 30);
        assertEquals(2, intent.getIntExtra("authType", 0));
        AddicationActivity page = Robolectric.buildActivity(AddicationActivity.class, intent).setup().get();
        View close = page.findViewById(page.getResources().getIdentifier("darkhorse_img_close", "id", page.getPackageName()));
        assertEquals(View.GONE, close.getVisibility());
        android.webkit.WebView web = page.findViewById(page.getResources().getIdentifier("darkhorse_web_addication", "id", page.getPackageName()));
        assertEquals(AddicationUrl.ADDICATION_WEB_URL, shadowOf(web).getLastLoadedUrl());
        page.onBackPressed();
        assertFalse(page.isFinishing());
    }

    @Test
    public void weakAuthCloseWithNoTimeLeftLogsOut() throws Exception {
        // With auth type 1 and no minutes left, closing the page finishes it and logs the game out
        // once.
        Intent intent = loginWithAddiction(1, 0);
        AddicationActivity page = Robolectric.buildActivity(AddicationActivity.class, intent).setup().get();
        page.findViewById(page.getResources().getIdentifier("darkhorse_img_close", "id", page.getPackageName())).performClick();
        assertTrue(page.isFinishing());
        assertEquals(1, logouts);
    }

    @Test
    public void noAuthNeededShowsNoPage() throws Exception {
        login();
        // Without a configured anti-addiction answer, the check still runs but starts no activity.
        assertTrue(ChannelInterface.onLoginRsp("{\"code\":0,\"loginInfo\":{\"uid\":\"u\",\"token\":\"t\"}}"));
        assertTrue(Wait.until(() -> server.received("/union/addiction").size() == 1, 5000));
        // This is only a 200 ms pause, giving a late activity start time to show up.
        Wait.until(() -> false, 200);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A response with a non-zero code is rejected.
        assertFalse(ChannelInterface.onLoginRsp("{\"code\":1}"));
    }
}
