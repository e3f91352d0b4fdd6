/*
 * Caches device identifiers in one process-wide instance, so each one is looked up through
 * DeviceUtil at most once while it stays non-empty. Every getter reads the map first. On an empty
 * or missing entry it queries DeviceUtil, substitutes a fallback where one is coded, logs the
 * value and stores it. getDeviceUuid builds on getAndroidId and getImei, so calling it fills their
 * entries too.
 */
package com.evdelix.union.dl_common.common;

import android.content.Context;
import android.text.TextUtils;

import com.evdelix.union.dl_common.utils.DeviceUtil;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HardwareWrapper {

    /**
     * The holder class is loaded on the first getInstance call, so the JVM's class initialization
     * creates INSTANCE once without explicit locking.
     */
    private static class HardwareWrapperHolder {
        private static final HardwareWrapper INSTANCE = new HardwareWrapper();
    }

    public static HardwareWrapper getInstance() {
        return HardwareWrapperHolder.INSTANCE;
    }

    /**
     * These are the keys for put and get; String.valueOf turns them into strings, so ADDRESS_MAC
     * is stored under "0".
     */
    public static final int ADDRESS_MAC = 0;
    public static final int ANDROID_ID = 1;
    public static final int DEVICE_UUID = 2;
    public static final int IMSI = 3;
    public static final int IMEI_1 = 4;
    public static final int IMEI_2 = 5;
    public static final int WIFI_NAME = 6;

    private Map<String, String> mMap = new HashMap<>();

    /**
     * Both put and get lock the instance, but a getter's read and later store are not one locked
     * step, so two threads can both query DeviceUtil and the later put remains.
     */
    public void put(int key, String value) {
        synchronized (this) {
            mMap.put(String.valueOf(key), value);
        }
    }

    public String get(int key) {
        synchronized (this) {
            return mMap.get(String.valueOf(key));
        }
    }


    public String getAddressMac(Context context) {
        String addressMac = get(ADDRESS_MAC);
        if (TextUtils.isEmpty(addressMac)) {
            addressMac = DeviceUtil.getAddressMac(context);
            // The "0" fallback is non-empty, so once it is stored the MAC is never queried again
            // in this process.
            if (TextUtils.isEmpty(addressMac))
                addressMac = "0";
            LogUtil.i("getAddressMac");
            put(ADDRESS_MAC, addressMac);
        }
        LogUtil.i("ac:" + addressMac);
        return addressMac;
    }

    public String getAndroidId(Context context) {
        String androidId = get(ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = DeviceUtil.getAndroidId(context);
            LogUtil.i("getAndroidId");
            put(ANDROID_ID, androidId);
        }
        LogUtil.i("aid:" + androidId);
        return androidId;
    }

    public String getDeviceUuid(Context context) {
        String deviceUuid = get(DEVICE_UUID);
        if (TextUtils.isEmpty(deviceUuid)) {
            String androidId = getAndroidId(context);
            String imei = getImei(context);
            String iccid = DeviceUtil.getSimSerialNumber(context);
            // The Android ID hash forms the high 64 bits. The low 64 bits put the IMEI hash in
            // their upper 32 and OR in the SIM serial hash; for example, an IMEI of "0" hashes to
            // 48 and is shifted to 0x0000003000000000.
            deviceUuid = new UUID(androidId.hashCode(), ((long) imei.hashCode() << 32) | iccid.hashCode()).toString();
            LogUtil.i("getDeviceUuid");
            put(DEVICE_UUID, deviceUuid);
        }
        LogUtil.i("duid:" + deviceUuid);
        return deviceUuid;
    }


    public String getImsi(Context context) {
        String imsi = get(IMSI);
        if (TextUtils.isEmpty(imsi)) {
            imsi = DeviceUtil.getImsi(context);
            if (TextUtils.isEmpty(imsi)) {
                imsi = "0";
            }
            LogUtil.i("getImsi");
            put(IMSI, imsi);
        }
        LogUtil.i("ii:" + imsi);
        return imsi;
    }

    public String getImei(Context context) {
        String imei = get(IMEI_1);
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceUtil.getImei(context);
            // Falls back to the old-style IMEI lookup and then to "0", so the cached value is
            // never empty.
            if (TextUtils.isEmpty(imei))
                imei = DeviceUtil.getOldIMEI(context);
            if (TextUtils.isEmpty(imei))
                imei = "0";
            LogUtil.i("getImei");
            put(IMEI_1, imei);
        }
        LogUtil.i("i:" + imei);
        return imei;
    }

    public String getImei2(Context context) {
        String imei = get(IMEI_2);
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceUtil.getImei2(context);
            // Slot two uses the same old-style fallback as getImei, so both values can end up
            // equal.
            if (TextUtils.isEmpty(imei))
                imei = DeviceUtil.getOldIMEI(context);
            if (TextUtils.isEmpty(imei))
                imei = "0";
            LogUtil.i("getImei2");
            put(IMEI_2, imei);
        }
        LogUtil.i("i2:" + imei);
        return imei;
    }

    public String getWifiName(Context context) {
        String wifiName = get(WIFI_NAME);
        if (TextUtils.isEmpty(wifiName)) {
            wifiName = DeviceUtil.getWifiName(context);
            if (TextUtils.isEmpty(wifiName))
                wifiName = "<unknown ssid>";
            LogUtil.i("getWifiName");
            put(WIFI_NAME, wifiName);
        }
        LogUtil.i("wn:" + wifiName);
        return wifiName;
    }
}
