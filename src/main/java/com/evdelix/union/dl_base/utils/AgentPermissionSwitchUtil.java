/*
 * Decides from the app's own manifest whether the phone-state prompt applies.
 */
package com.evdelix.union.dl_base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;

public class AgentPermissionSwitchUtil {

    /**
     * The phone-state prompt is switched on when the app declares READ_PHONE_STATE.
     */
    public static boolean imeiPermissionSwitch(Activity activity) {
        try {
            // GET_PERMISSIONS fills requestedPermissions with what the manifest declares; that
            // says nothing about whether the user granted it.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares none, and that case answers
            // false.
            return info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the method answers false and the switch stays off.
            return false;
        }
    }
}
