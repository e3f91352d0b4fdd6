/*
 * Drives UpdateDialog with a real offer fetched from the local SdkServer through RequestManager.
 * The offered package is 100000 bytes generated from a fixed seed, so every run downloads the same
 * content. The tests cover resuming a partial temporary file, installing through an ACTION_VIEW
 * intent, rejecting a package whose digest does not match, and a forced update that cannot be
 * closed.
 */
package com.evdelix.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evdelix.DLConstants;
import com.evdelix.download.dbcontrol.FileHelper;
import com.evdelix.downloader.R;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.common.UnionUrl;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Random;

import sdkserver.SdkServer;
import sdkserver.Wait;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The offered package is downloaded (resumed), verified against file_md5 and installed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateDialogTest {
    private SdkServer server;
    private Activity activity;
    /**
     * Filled in setUp from a Random seeded with 7, so the bytes repeat on every run.
     */
    private final byte[] apk = new byte[100000];

    @Before
    public void setUp() {
        server = SdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Random(7).nextBytes(apk);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Registers the offer as version 5, named "5.0", and returns the update info the server sends
     * back, in the form the dialog expects.
     */
    private JSONObject offer(int level) {
        server.offerUpdate(level, 5, "5.0", apk);
        JSONObject[] info = {null};
        RequestManager.request(UnionUrl.UPDATE_URL2, new HashMap<String, Object>(), new HttpCallback<JSONObject>() {
            public void onSuccess(JSONObject data) {
                info[0] = data;
            }

            public void onFail(int code, String message) {
            }
        });
        assertTrue(Wait.until(() -> info[0] != null, 5000));
        return info[0];
    }

    private String page(UpdateDialog d) {
        return ((TextView) d.findViewById(R.id.page)).getText().toString();
    }

    @Test
    public void downloadsResumesVerifiesAndInstalls() throws Exception {
        // A temporary file holding the first 40000 bytes lets the download resume from there. The
        // finished file must still contain all 100000 bytes.
        File tmp = new File(FileHelper.getTempDirPath(), "5.apk.tmp");
        tmp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(apk, 0, 40000);
        }
        UpdateDialog d = new UpdateDialog(activity, offer(DLConstants.UpdateLevel.NEW_VERSION.value), true);
        d.show();
        // The first click on the install button starts the download. Once the page shows
        // completion, the same button installs the package.
        d.findViewById(R.id.dlhm_update_install).performClick();
        assertTrue(Wait.until(() -> page(d).contains("下载完成"), 10000));
        File done = new File(FileHelper.getFileDefaultPath(), "5.apk");
        assertEquals(apk.length, done.length());
        d.findViewById(R.id.dlhm_update_install).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The package is handed over through a content URI with this file provider authority.
        assertEquals("com.ywhc.hyzj.vivo.fileprovider", install.getData().getAuthority());
        d.findViewById(R.id.dlhm_update_cancel).performClick();
        assertFalse(d.isShowing());
        // Closing after the download stores the offered version 5 as the local version.
        assertEquals("5", PreferenceUtil.getString(activity, "TMP_LOCAL_VERSION"));
        done.delete();
    }

    @Test
    public void md5MismatchKeepsNoPackage() throws Exception {
        // file_md5 is replaced so that it no longer matches the downloaded bytes.
        JSONObject info = offer(DLConstants.UpdateLevel.NEW_VERSION.value).put("file_md5", "00000000000000000000000000000000");
        UpdateDialog d = new UpdateDialog(activity, info, false);
        d.show();
        d.findViewById(R.id.dlhm_update_install).performClick();
        assertTrue(Wait.until(() -> page(d).contains("校验失败"), 10000));
        // After the check fails, neither the finished file nor the temporary file is kept.
        assertFalse(new File(FileHelper.getFileDefaultPath(), "5.apk").exists());
        assertFalse(new File(FileHelper.getTempDirPath(), "5.apk.tmp").exists());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() {
        UpdateDialog d = new UpdateDialog(activity, offer(DLConstants.UpdateLevel.FORCE.value), true);
        d.show();
        // A forced offer hides the cancel button, and neither back nor cancel() closes the dialog.
        assertEquals(View.GONE, d.findViewById(R.id.dlhm_update_cancel).getVisibility());
        d.onBackPressed();
        d.cancel();
        assertTrue(d.isShowing());
    }
}
