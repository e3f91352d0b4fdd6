/*
 * Checks two OutilTool helpers: reading a properties file by name, and tracking the top activity
 * through activity lifecycles.
 */
package com.lanvadex.means;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OutilToolTest {

    @Test
    public void configIsReadAndTopActivityFollowsResumes() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The bundled config file is expected to give pid "151".
        assertEquals("151", OutilTool.readPropertites(ctx, OutilString.CONFIG_FILE).getProperty("pid"));
        // A missing file gives an empty Properties rather than null, so size() can be called on
        // the result directly.
        assertEquals(0, OutilTool.readPropertites(ctx, "missing.properties").size());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first.get(), OutilTool.getTopActivityInstance());
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertSame(second.get(), OutilTool.getTopActivityInstance());
        // Destroying the second activity and resuming the first must hand the top slot back to the
        // first.
        second.pause().stop().destroy();
        first.resume();
        assertSame(first.get(), OutilTool.getTopActivityInstance());
        first.pause().stop().destroy();
        // Once both activities are gone, no top activity is held and the call returns null.
        assertNull(OutilTool.getTopActivityInstance());
    }
}
