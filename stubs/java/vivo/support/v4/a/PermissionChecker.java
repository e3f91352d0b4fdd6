// Stand-in for the part of the vivo support library (outside code) that posts PermissionCheckTask.
package vivo.support.v4.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class PermissionChecker {

    /**
     * Reports the current grant state of the permissions to the activity (an OnPermissionsResult)
     * on the main thread, without prompting.
     */
    public static void checkPermissions(Activity activity, String[] permissions, int requestCode) {
        new Handler(Looper.getMainLooper()).post(new PermissionCheckTask(permissions, activity, requestCode));
    }
}
