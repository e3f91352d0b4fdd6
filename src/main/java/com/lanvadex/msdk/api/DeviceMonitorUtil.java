package com.lanvadex.msdk.api;

import android.content.Context;

/**
 * Remembers the last user that logged in on this device.
 */
public class DeviceMonitorUtil {
    public static void recordDevice(Context context, String uid, String idfa) {
        context.getSharedPreferences("device_monitor", Context.MODE_PRIVATE).edit()
                .putString("uid", uid).putString("idfa", idfa).apply();
    }
}
