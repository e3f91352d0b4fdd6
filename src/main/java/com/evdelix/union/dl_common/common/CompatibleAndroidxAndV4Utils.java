/*
 * Permission request and check through the v4 support library's ActivityCompat and ContextCompat.
 */
package com.evdelix.union.dl_common.common;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class CompatibleAndroidxAndV4Utils {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The outcome arrives later in the activity's onRequestPermissionsResult, with the same
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static int checkSelfPermission(Activity activity, String permission) {
        // Answers PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return ContextCompat.checkSelfPermission(activity, permission);
    }
}
