/*
 * Reads device identifiers from network interfaces, secure settings, TelephonyManager and
 * WifiManager. Every lookup except getAndroidId catches all exceptions. A refused permission or an
 * absent service therefore gives null or an empty string instead of a throw.
 */
package com.evdelix.union.dl_common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device identifier lookups. Each answers null (or "" where noted) when the id is unavailable or
 * not permitted.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceUtil {

    public static String getAddressMac(Context context) {
        try {
            // Collections.list throws when getNetworkInterfaces answers null, and the catch then
            // turns that into a null result.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Only wlan0 counts: the first wlan0 entry with a hardware address answers, and if
                // there is none the loop falls through to null.
                if (!"wlan0".equals(ni.getName()) || mac == null) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two lowercase hex digits joined by colons; for example,
                    // bytes 0x0a and 0xff give 0a:ff.
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtil.d("getAddressMac " + e);
        }
        return null;
    }

    /** Never null. */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The secure setting can come back null, and that becomes an empty string.
        return id == null ? "" : id;
    }

    /** Never null. */
    public static String getSimSerialNumber(Context context) {
        try {
            String sn = telephony(context).getSimSerialNumber();
            return sn == null ? "" : sn;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getImei(Context context) {
        try {
            // Asks for slot index 0, the first SIM slot; getImei2 asks for slot 1.
            return telephony(context).getImei(0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getImei2(Context context) {
        try {
            return telephony(context).getImei(1);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getOldIMEI(Context context) {
        try {
            // getDeviceId takes no slot index.
            return telephony(context).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getWifiName(Context context) {
        try {
            WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            // getSSID wraps a UTF-8 network name in double quotes, so callers get the quotes as
            // well.
            return info == null ? null : info.getSSID();
        } catch (Exception e) {
            return null;
        }
    }

    // Looked up from the given context on each call. If the service is absent the cast yields
    // null, the next call throws, and the callers' catch turns that into null or "".
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
