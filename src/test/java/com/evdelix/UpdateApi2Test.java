/*
 * Checks UpdateApi2 against offers from the local SdkServer that should not lead to an update. For
 * each such offer, checkUpdate must call its callback at once and delete an older package from the
 * download folder, and showUpdate must pass control straight to the login callback without showing
 * an UpdateDialog. A second case destroys the activity while the offered package is still
 * downloading and expects no dialog to appear afterwards.
 */
package com.evdelix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.evdelix.download.dbcontrol.FileHelper;
import com.evdelix.utils.PreferenceUtil;
import com.evdelix.view.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import sdkserver.SdkServer;
import sdkserver.Wait;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Update conditions: a closed, ignored or older offer shows no dialog, clears old packages and lets login go on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateApi2Test {
    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = SdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void offersThatMustNotUpdate() throws Exception {
        // Each pair is an update level and an offered version. Against the stored local version 3,
        // the first offer has updates switched off, the second is older and the third is equal.
        int[][] cases = {{DLConstants.UpdateLevel.OFF.value, 2}, {DLConstants.UpdateLevel.NEW_VERSION.value, 0},
                {DLConstants.UpdateLevel.NEW_VERSION.value, 3}};
        PreferenceUtil.putString(activity, "TMP_LOCAL_VERSION", "3");
        for (int[] c : cases) {
            server.offerUpdate(c[0], c[1], "v" + c[1], new byte[]{1, 2, 3});
            // The file is recreated every round because the previous round's check should have
            // deleted it.
            File stale = new File(FileHelper.getFileDefaultPath(), "old.apk");
            stale.getParentFile().mkdirs();
            new FileOutputStream(stale).close();
            UpdateApi2 api = new UpdateApi2();
            // One-element arrays let the lambdas set flags, since captured locals must be
            // effectively final.
            boolean[] inited = {false}, login = {false};
            api.checkUpdate(activity, o -> inited[0] = true);
            // This is checked right after checkUpdate returns, so the callback must already have
            // run.
            assertTrue(inited[0]);
            // Deletion may happen on another thread, so the test polls for up to five seconds.
            assertTrue(Wait.until(() -> !stale.exists(), 5000));
            api.showUpdate(activity, o -> login[0] = true);
            assertTrue(login[0]);
            assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        }
        // The first update request reports package version code 1, even though 3 is stored as the
        // local version.
        assertEquals("1", server.received("/union/update").get(0).get("package_version_code"));
    }

    @Test
    public void offerAnsweredAfterTheActivityClosedShowsNoDialog() {
        server.offerUpdate(DLConstants.UpdateLevel.NEW_VERSION.value, 2, "v2", new byte[]{1, 2, 3});
        // Storage permission is granted so the download of the offered package can start.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<Activity> closed = Robolectric.buildActivity(Activity.class).setup();
        new UpdateApi2().checkUpdate(closed.get(), o -> { });
        closed.pause().stop().destroy();
        // The package request reaching the server shows that the download went on after the
        // activity was destroyed.
        assertTrue(Wait.until(() -> !server.received("/union/package/2.apk").isEmpty(), 5000));
        // This polls for one second and passes only if the dialog never appears.
        assertFalse(Wait.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 1000));
    }
}
