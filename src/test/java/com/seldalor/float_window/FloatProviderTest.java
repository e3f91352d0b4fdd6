package com.seldalor.float_window;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.seldalor.base_api.bean.SdkRoleInfo;
import com.seldalor.base_api.bean.SdkUserInfo;
import com.seldalor.base_api.float_window.FloatImageBean;
import com.seldalor.common_utils.EncryptUtil;
import com.seldalor.dlhm_base.BaseSdkInfo;
import com.seldalor.float_window.internal.DownloadImage;
import com.seldalor.float_window.internal.FloatWindowManager;
import com.seldalor.float_window.ui.FloatView;
import com.seldalor.float_window.ui.UserCenterDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;

import sdkserver.SdkServer;
import sdkserver.Wait;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatProviderTest {
    private static final String FLOAT_URL = "http://h5.sdk.example/float.html";
    private static final String RED_URL = "http://float.sdk.example/float/red_point";
    private SdkServer server;
    private Activity activity;
    private FloatProvider provider = FloatProvider.getInstance();
    private SensorManager sensors;

    @Before
    public void setUp() {
        server = SdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // With an accelerometer present, the provider can listen for shakes; the last test sends
        // its events through this shadow.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        BaseSdkInfo.getInstance().setSdkRoleInfo(null);
        provider.onCreate(activity);
    }

    @After
    public void tearDown() {
        provider.onLogout();
        server.stop();
    }

    private FloatView view() {
        return (FloatView) FloatWindowManager.getInstance().getFloatView();
    }

    private boolean shown() {
        // "Shown" means the button is attached to a parent.
        return view().getParent() != null;
    }

    private int image() {
        // This works only for a drawable created from a resource id, which is how the icons are
        // compared here.
        return shadowOf(view().getDrawable()).getCreatedFromResId();
    }

    private void idle(long ms) {
        // Moves the main looper's clock forward and runs every posted task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        view().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Presses the button's centre, drags it by (dx, dy) and lets go. */
    private void drag(int dx, int dy) {
        int x = view().getRect().centerX(), y = view().getRect().centerY();
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private void login() {
        provider.onLoginRep(new SdkUserInfo("u1", "tok1", "p1", "acc1"));
        // The 50 ms idle lets the posted show of the button run.
        idle(50);
    }

    @Test
    public void floatWindowFollowsLoginRedPointLifecycleAndOpensUserCenter() {
        server.setRedPoint(false, true, 1);
        provider.registerAssemble(FLOAT_URL, RED_URL, true, null);
        assertFalse(shown());
        login();
        assertTrue(shown());
        // Robolectric runs the button's slide-out at once, so it rests with its tail image.
        assertTrue(Wait.until(() -> image() == R.drawable.dlhm_tail_red_l, 5000));
        Map<String, String> sent = server.received("/float/red_point").get(0);
        assertEquals("u1", sent.get("union_user_id"));
        assertEquals("p1", sent.get("plat_user_id"));

        // space_time 1 polls again a second later (nothing else asks); a red packet beats the red point.
        // A poll already in flight may still answer with the red point, so the clock runs on a second a step.
        server.setRedPoint(true, true, 0);
        // Each poll moves the clock one second, so later polls fire while real time passes for
        // replies.
        assertTrue(Wait.until(() -> {
            idle(1000);
            return image() == R.drawable.dlhm_uc_red_packet_2_l;
        }, 5000));

        // The first tap brings the half-hidden button out, the second (before it slides back) clicks.
        for (int i = 0; i < 2; i++) {
            touch(MotionEvent.ACTION_DOWN, 20, view().getRect().top + 20);
            touch(MotionEvent.ACTION_UP, 20, view().getRect().top + 20);
        }
        // Two taps were needed: the first only brings the button out, and the second opens the
        // user center.
        UserCenterDialog dialog = (UserCenterDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = dialog.findViewById(R.id.webView);
        // The dialog's WebView must load exactly the URL that getFloatUrl builds.
        assertEquals(provider.getFloatUrl(), shadowOf(web).getLastLoadedUrl());

        provider.onPause(activity);
        assertFalse(shown());
        provider.onResume(activity);
        assertTrue(shown());
        provider.onLogout();
        assertFalse(shown());
        assertFalse(dialog.isShowing());
        // After logout, resuming does not show the button again.
        provider.onResume(activity);
        assertFalse(shown());
    }

    @Test
    public void aRedPointReplyAfterPauseOrLogoutStartsNoPollAndResumePollsAgain() {
        server.setRedPoint(false, true, 1);
        provider.registerAssemble(FLOAT_URL, RED_URL, true, null);
        provider.onLoginRep(new SdkUserInfo("u1", "tok1", "p1", "acc1"));
        provider.onPause(activity);
        // Wait.until with a predicate that is always false is a plain 500 ms real-time pause,
        // letting an in-flight reply arrive.
        Wait.until(() -> false, 500);
        // Three seconds on the looper clock, well past a one-second poll interval, must still
        // start no second request.
        idle(3000);
        assertFalse(Wait.until(() -> server.received("/float/red_point").size() > 1, 1000));

        provider.onResume(activity);
        assertTrue(Wait.until(() -> server.received("/float/red_point").size() >= 2, 5000));
        provider.onLogout();
        Wait.until(() -> false, 500);
        // The count is taken after the pause, so only requests sent after logout would count.
        int sent = server.received("/float/red_point").size();
        idle(3000);
        assertFalse(Wait.until(() -> server.received("/float/red_point").size() > sent, 1000));
    }

    @Test
    public void floatUrlAppendsLanguageRoleUserAndGameIdOnlyWhenAsked() {
        provider.registerAssemble(FLOAT_URL, null, false, null);
        // With the flag false the URL is left as given; null stays null and "" stays "" even with
        // the flag true.
        assertEquals(FLOAT_URL, provider.getFloatUrl());
        provider.registerAssemble(null, null, false, null);
        assertNull(provider.getFloatUrl());
        provider.registerAssemble("", null, true, null);
        assertEquals("", provider.getFloatUrl());

        String lang = Locale.getDefault().getLanguage();
        provider.registerAssemble(FLOAT_URL + "?a=1", null, true, null);
        // A URL that already has a query gets '&' before the added parameters, and a bare one gets
        // '?'.
        assertEquals(FLOAT_URL + "?a=1&language=" + lang + "&os_type=android", provider.getFloatUrl());
        BaseSdkInfo.getInstance().setSdkRoleInfo(new SdkRoleInfo("s1", "S One", "r1", "9", "Hero"));
        provider.registerAssemble(FLOAT_URL, null, true, null);
        login();
        // The role and user values come from setSdkRoleInfo and the login, and the space in "S
        // One" is sent as %20.
        assertEquals(FLOAT_URL + "?language=" + lang + "&os_type=android&server_id=s1&server_name=S%20One&role_id=r1"
                + "&role_level=9&role_name=Hero&user_id=u1&access_token=tok1&plat_user_id=p1&user_account=acc1&game_id=3001",
                provider.getFloatUrl());
    }

    @Test
    public void dragSnapsToNearerEdgeDropOnTipHidesAndOnlyAStrongShakeRestores() throws Exception {
        provider.registerAssemble(FLOAT_URL, null, false, null);
        login();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int size = view().getMeasuredWidth();
        assertTrue(size > 0);

        // Past the middle it snaps right, then rests half hidden with the tail image.
        drag(width / 2 + 10, 0);
        idle(3000);
        // It rests with half its width past the edge; for example, width 480 and size 100 give
        // left 430.
        assertEquals(width - size / 2, view().getRect().left);
        assertEquals(R.drawable.dlhm_tail_r, image());

        drag(-width / 2, 0);
        idle(3000);
        assertEquals(-size / 2, view().getRect().left);
        assertEquals(R.drawable.dlhm_tail_l, image());

        // Onto the centred tip: hidden until a shake.
        int cx = width / 2, cy = activity.getResources().getDisplayMetrics().heightPixels / 2;
        // Moving the centre onto the screen's centre drops the button on the tip.
        drag(cx - view().getRect().centerX(), cy - view().getRect().centerY());
        assertFalse(shown());
        shake(0);
        shake(1);
        // Readings of 0 and then 1 are too weak to count as a shake.
        assertFalse(shown());
        shake(400);
        assertTrue(shown());
    }

    private void shake(float x) throws InterruptedException {
        // The 120 ms sleep spaces the sensor events apart in real time.
        Thread.sleep(120);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, 0, 0}).build());
    }

    /** Drawing the downloaded file itself needs a bitmap decode that Robolectric's legacy graphics lacks. */
    @Test
    public void imagesAreSavedUnderMd5NamesAFailedDownloadKeepsTheIconAndAMissingFileFallsBack() throws Exception {
        provider.registerAssemble(FLOAT_URL, null, false, null);
        login();
        File src = new File(activity.getCacheDir(), "left.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write(new byte[]{1, 2, 3});
        }
        String url = "file://" + src.getAbsolutePath();
        String missing = "file://" + new File(activity.getCacheDir(), "none.png").getAbsolutePath();
        // The first image's file exists (3 bytes) and the second's does not.
        provider.bindFloatImage(new FloatImageBean(url, missing, null, null, null, null, null, null));
        Wait.until(() -> false, 500);
        // Even with one download failing, the icon stays at the tail image.
        assertEquals(R.drawable.dlhm_tail_l, image());
        // The file is saved in the download directory under the MD5 of its URL; a length of 3
        // shows the bytes were copied.
        File saved = new File(new DownloadImage(activity).getDownloadDir(), EncryptUtil.md5(url));
        assertEquals(3, saved.length());

        provider.bindFloatImage(new FloatImageBean(url, null, null, null, null, null, null, null));
        // Binding only the downloaded image changes the drawable.
        assertTrue(Wait.until(() -> image() != R.drawable.dlhm_tail_l, 5000));
        assertTrue(saved.delete());
        // With the saved file deleted, the touch makes the button pick its image again, and it
        // falls back to the default packet icon.
        touch(MotionEvent.ACTION_DOWN, 20, view().getRect().top + 20);
        assertEquals(R.drawable.dlhm_uc_default_packet, image());
    }
}
