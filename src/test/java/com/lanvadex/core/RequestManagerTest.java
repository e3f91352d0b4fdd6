/*
 * Tests RequestManager against the local SdkServer. With the server down, a login statistic and a
 * pay report are each queued as a RunTask in BaseZHwanCore.runTasks, while a message-list failure
 * reaches its callback on the main thread. With the server answering, nothing is queued and the
 * user's age is stored in LoginInfomayi.age.
 */
package com.lanvadex.core;

import android.app.Application;
import android.os.Looper;

import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.RunTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;
import sdkserver.Wait;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestManagerTest {
    private SdkServer server;
    private Application app;
    private RequestManager rm;

    @Before
    public void setUp() {
        server = SdkServer.start();
        app = RuntimeEnvironment.getApplication();
        rm = new RequestManager(app);
        // runTasks is static, so it is emptied before each test to keep other tests' tasks out of
        // the counts.
        BaseZHwanCore.runTasks.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void failedStatisticsAndPayNotifiesAreQueuedAndCallbacksRunOnTheMainThread() {
        // Stopping the server makes all three requests fail.
        server.stop();
        final List<String> errors = new ArrayList<>();
        rm.statisticsLoginInfo(new InitBeanmayi(app, "151"), null, "{}");
        rm.shouldPayReport("6", null);
        rm.getMessageList(new RequestCallBack() {
            public void onRequestSuccess(String r) {
            }

            public void onRequestError(String e) {
                errors.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker");
            }

            public void onRequestTimeout(String t) {
            }
        });
        // Waits up to 15 seconds for the single error callback and for both queued tasks.
        assertTrue(Wait.until(() -> errors.size() == 1 && BaseZHwanCore.runTasks.size() == 2, 15000));
        assertEquals("main", errors.get(0));
        // the two requests fail on their own threads, in either order
        RunTask log = BaseZHwanCore.runTasks.poll();
        RunTask pay = BaseZHwanCore.runTasks.poll();
        // Task type 1 is the login statistic and type 2 the pay report; swapping puts each task in
        // its named variable.
        if (log.getTaskType() == 2) {
            RunTask t = log;
            log = pay;
            pay = t;
        }
        assertEquals(1, log.getTaskType());
        assertEquals("http://api.sdk.example/sdk/stat/login", log.getUrl());
        assertEquals(2, pay.getTaskType());
        // The pay report keeps its parameters, so the queued task still holds the amount "6".
        assertEquals("6", pay.getParams().get("money"));
    }

    @Test
    public void answeredRequestsAreNotQueuedAndUserAgeIsStored() {
        server.setRealNameVerified("7", true);
        // Reset so the wait below only passes on a value written by this call.
        LoginInfomayi.age = 0;
        rm.getUserAge(app, "7");
        rm.sendConversionData("7", "1700000000", 1004);
        // A verified user reads as age 18, and the conversion event reaches the server.
        assertTrue(Wait.until(() -> LoginInfomayi.age == 18 && !server.received("/sdk/stat/conversion").isEmpty(), 5000));
        rm.getUserAge(app, "8");
        // A user not marked as verified is stored as age -1.
        assertTrue(Wait.until(() -> LoginInfomayi.age == -1, 5000));
        assertTrue(BaseZHwanCore.runTasks.isEmpty());
    }
}
