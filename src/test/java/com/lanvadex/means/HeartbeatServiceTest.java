/*
 * Checks that HeartbeatService starts no timer and posts nothing to the conversion endpoint of a
 * local SdkServer when a conversion event is stored but, as the test name states, no conversion
 * time is set.
 */
package com.lanvadex.means;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanvadex.db.ConversionEventBean;
import com.lanvadex.db.ConversionEventDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sdkserver.SdkServer;

/** The conversion heartbeat runs only while conversion_time lies ahead, and none ships. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeartbeatServiceTest {

    @Test
    public void withoutConversionTimeNoTimerRunsAndNothingIsSent() throws Exception {
        SdkServer server = SdkServer.start();
        ConversionEventBean bean = new ConversionEventBean();
        bean.setUid("u1");
        bean.setEvent(1004);
        bean.setTime("1700000000");
        // The row is saved before the service is built, so the service already sees a pending
        // event when it is created and started.
        new ConversionEventDao(RuntimeEnvironment.getApplication()).insertEventData(bean);
        HeartbeatService service = Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1).get();
        assertNull(service.timer);
        // The 1.5 s real-time sleep gives any beat a window to reach the server before the
        // received list is checked for being empty.
        Thread.sleep(1500);
        assertTrue(server.received("/sdk/stat/conversion").isEmpty());
        server.stop();
    }
}
