package com.evdelix.union.dl_common.common;

import android.app.Activity;
import android.content.Context;

/**
 * App and device facts of the running game, gathered at union init; the device ids are cached in
 * HardwareWrapper.
 */
public class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();
    private String appName = "";

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        Context appContext = activity.getApplicationContext();
        appName = String.valueOf(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()));
        HardwareWrapper hw = HardwareWrapper.getInstance();
        hw.getDeviceUuid(appContext);
        hw.getAddressMac(appContext);
        hw.getImsi(appContext);
        hw.getImei2(appContext);
        hw.getWifiName(appContext);
    }

    public String getAppName() {
        return appName;
    }

    public void onDestroy(Activity activity) {
    }
}
