/*
 * Builds a grant result for each requested permission by asking the package manager about the
 * activity's own package, then passes the results and the original request code to the activity's
 * callback.
 */
package vivo.support.v4.a;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Reports the current grant state of each requested permission back to the activity.
 */
final class PermissionCheckTask implements Runnable {
    final String[] permissions;
    final int requestCode;
    final Activity activity;

    PermissionCheckTask(String[] permissions, Activity activity, int requestCode) {
        this.permissions = permissions;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        // Results line up with permissions by index, so entry i always answers permission i; an
        // empty request yields an empty array.
        int[] grantResults = new int[this.permissions.length];
        PackageManager packageManager = this.activity.getPackageManager();
        String packageName = this.activity.getPackageName();

        for(int i = 0; i < this.permissions.length; ++i) {
            // Each entry is PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
            grantResults[i] = packageManager.checkPermission(this.permissions[i], packageName);
        }

        ((OnPermissionsResult)this.activity).onRequestPermissionsResult(this.requestCode, this.permissions, grantResults);
    }
}
