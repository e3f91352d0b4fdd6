package com.lanvadex.means;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.lanvadex.msdk.BaseZHwanCore;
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

import java.time.Duration;

import sdkserver.SdkServer;
import sdkserver.Wait;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The online service's heartbeat, ban check and resend of queued requests. */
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
        ZS_tongji_onlie_server.uid = "u1";
        LoginInfomayi.zhognshangUid = "u1";
        BaseZHwanCore.runTasks.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RunTask task(String path, String uid) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        return new RunTask("http://api.sdk.example" + path, params, 1);
    }

    private void startService() {
        Robolectric.buildService(ZS_tongji_onlie_server.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    @Test
    public void heartbeatIsSentAndABanClosesTheTopActivity() {
        server.ban("u1");
        startService();
        assertTrue(Wait.until(() -> !server.received("/sdk/stat/online_send").isEmpty(), 5000));
        assertEquals("u1", server.received("/sdk/stat/online_send").get(0).get("uid"));
        assertTrue(Wait.until(() -> activity.isFinishing(), 5000));
    }

    @Test
    public void resendTakesFiveTasksABeatAndDropsFreshFailures() {
        BaseZHwanCore.runTasks.add(task("/sdk/unknown", "bad"));
        for (int i = 0; i < 6; i++) {
            BaseZHwanCore.runTasks.add(task("/sdk/stat/conversion", "q" + i));
        }
        startService();
        assertTrue(Wait.until(() -> server.received("/sdk/stat/conversion").size() == 4
                && server.received("/sdk/unknown").size() == 1, 5000));
        Wait.until(() -> false, 300);
        assertEquals(2, BaseZHwanCore.runTasks.size());
        assertFalse(activity.isFinishing());
    }
}
