/*
 * Checks the role events IXLEREX logs under the zssdk_m tag for each kind of role report and for a
 * level-up. In particular, it checks which time each event carries as roleLevelMTime, and that
 * every event carries the role's creation time as roleCTime.
 */
package com.ixlerex.tzchannellibrary.main;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import brivoria.MainActivityTest;
import sdkserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IXLEREXTest {
    /**
     * JSON members shared by every report. The creation time 1700000000 is the level time that
     * new-role events must carry.
     */
    private static final String ROLE = "\"server_id\":\"2\",\"server_name\":\"s\",\"role_id\":\"r\",\"role_nick\":\"n\","
            + "\"level\":\"5\",\"vip_level\":\"1\",\"create_role_time\":\"1700000000\"";
    private SdkServer server;

    @Before
    public void setUp() {
        server = SdkServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * First checks that the creation time is present, then pulls out the digits after
     * roleLevelMTime=.
     */
    private static long levelTime(String event) {
        assertTrue(event, event.contains("roleCTime=1700000000"));
        return Long.parseLong(event.replaceAll(".*roleLevelMTime=(\\d+).*", "$1"));
    }

    @Test
    public void roleMapsTakeTheirLevelTimeByBranch() {
        Activity activity = MainActivityTest.launch();
        IXLEREX ixlerex = IXLEREX.getInstance();
        // Taken in seconds before any report, so every current-time stamp is at least this value;
        // up to 60 seconds later is accepted.
        long now = System.currentTimeMillis() / 1000;
        ixlerex.reportUserData(activity, "not json");
        ixlerex.reportUserData(activity, "{\"is_reg\":2," + ROLE + "}");
        ixlerex.reportUserData(activity, "{" + ROLE + "}"); // no is_reg: an existing role
        ixlerex.reportUserData(activity, "{\"is_reg\":1," + ROLE + "}");
        ixlerex.roleUpgrade(activity, "{" + ROLE + "}");
        List<String> events = MainActivityTest.logs("zssdk_m", "");
        // The expected order of all eight logged events. For example, the fourth, createRoleInfo,
        // must carry 1700000000, while the first, enterGameView, must carry a time from now to now
        // + 60.
        String[] names = {"enterGameView", "loginServerBefore", "loginServer", "createRoleInfo", "enterGameView",
                "loginServerBefore", "loginServer", "postRoleLevel"};
        assertEquals(names.length, events.size());
        for (int i = 0; i < names.length; i++) {
            assertTrue(events.get(i), events.get(i).startsWith(names[i] + ": "));
            long time = levelTime(events.get(i));
            // An existing role and a level-up take the current time, a new role its creation time.
            assertTrue(events.get(i), i >= 3 && i < 7 ? time == 1700000000L : time >= now && time <= now + 60);
        }
    }
}
