package com.lanvadex.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.lanvadex.means.SPUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import sdkserver.SdkServer;
import sdkserver.Wait;

/** Permissions granted, device data gathered, the signed "open" report reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class SplashHandlerTest {
    private final SdkServer server = SdkServer.start();

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Joins the keys of a JSON object in sorted order as key=value pairs, each followed by '&',
     * trailing one included. For example, {"os":"android","a":"1"} becomes "a=1&os=android&".
     */
    private static String sorted(JSONObject json) throws Exception {
        TreeMap<String, String> map = new TreeMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String k = it.next();
            map.put(k, json.getString(k));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return sb.toString();
    }

    @Test
    public void openReportIsSignedOverDeviceAndGameData() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The upload happens in the callback passed as the third argument. Init itself asks for
        // the permission with request code 1025 and stores first_open as false.
        SplashHandler.get().init(activity, new Properties(), () -> SplashHandler.get().uploadInitStatistics(activity));
        assertEquals(1025, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse((Boolean) SPUtils.get(activity, "first_open", true));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Both steps are needed: the shadow grant makes later permission checks pass, and the
        // result call is what runs the callback.
        SplashHandler.get().onRequestPermissionsResult(activity, 1025,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Wait.until(() -> server.received("/sdk/stat/splash").size() == 1, 5000));

        Map<String, String> p = server.received("/sdk/stat/splash").get(0);
        assertEquals("open", p.get("type"));
        assertEquals("2001", p.get("pkid"));
        String oaid = activity.getSharedPreferences("hms_ads_identifier", 0).getString("oaid", "");
        // The oaid is read from the same preferences with an empty default, so when none was
        // stored both sides are "".
        assertEquals(oaid, p.get("idfa2"));
        JSONObject pdata = new JSONObject(p.get("pdata"));
        JSONObject gdata = new JSONObject(p.get("gdata"));
        assertEquals("android", pdata.getString("os"));
        assertEquals("151", gdata.getString("pid"));
        assertEquals("1001", gdata.getString("game"));
        // The signed text is the sorted pdata pairs, then the sorted gdata pairs, then rectime.
        // "%032x" gives 32 lowercase hex digits and keeps the leading zeros that BigInteger would
        // drop.
        String sign = sorted(pdata) + sorted(gdata) + p.get("rectime");
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(sign.getBytes("UTF-8"))));
        assertEquals(md5, p.get("sign"));
    }
}
