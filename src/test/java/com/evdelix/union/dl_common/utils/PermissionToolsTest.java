/*
 * Checks that a location permission request made through PermissionTools, once every requested
 * permission is granted, reaches the success callback.
 */
package com.evdelix.union.dl_common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionToolsTest {
    @Test
    public void locationAskedFirstReachesItsCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback record the outcome.
        boolean[] granted = {false};
        PermissionTools.getInstance().requestGpsPermission(activity, new IPermissionCallback() {
            public void onPermissionSuccess() {
                granted[0] = true;
            }

            public void onPermissionFail() {
            }
        });
        // The result echoes back exactly the permissions that were requested, each marked granted,
        // under the request code the tools expect.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        PermissionTools.getInstance().onRequestPermissionsResult(5551, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(granted[0]);
    }
}
