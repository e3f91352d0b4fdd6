package brivoria;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdkserver.SdkServer;
import sdkserver.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SdkServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = SdkServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The listener's results shown so far that start with the prefix. */
    private List<String> results(String prefix) {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            if (item.msg.startsWith(prefix)) list.add(item.msg);
        }
        return list;
    }

    private void click(View root, String idName) {
        root.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName())).performClick();
    }

    /** Starts the app as a new user: agrees to the guideline, allows what is asked, waits for the automatic login. */
    private String launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog guideline = ShadowDialog.getLatestDialog();
        click(guideline.getWindow().getDecorView(), "btn_guideline_agree");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertTrue(Wait.until(() -> results("LoginSuccess").size() == 1, 10000));
        return results("LoginSuccess").get(0);
    }

    @Test
    public void initThenAutomaticLoginReachesLoginSuccess() {
        String login = launch();
        String puid = server.received("/sdk/union/login").get(0).get("uid");
        assertTrue(login, login.matches("LoginSuccess uid=\\d+ token=\\w+"));
        assertTrue(puid.startsWith("v"));
        assertEquals(1, server.received("/sdk/stat/splash").size());
    }
}
