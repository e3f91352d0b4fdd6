package vivo.support.v4.a;

/**
 * Implemented by an activity that takes permission results from PermissionCheckTask.
 */
public interface OnPermissionsResult {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
