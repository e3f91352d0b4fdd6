/*
 * Collects screen, carrier, Android id and network details into one shared singleton, which the
 * splash report reads through getters. initDeviceData fills the quick fields synchronously, then
 * reads the IP and MAC on a new thread and only after that calls the listener on the main thread.
 * For this reason ip and mac should be read in or after onSuccess. imei and oaId come from outside
 * through the setters, and all fields start as empty strings.
 */
package com.lanvadex.splash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lanvadex.means.OutilInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device data of the splash report, read from the Android APIs. The network part is read on a
 * worker thread; the listener is called on the main thread afterwards, so the OAID and IMEI that
 * SplashHandler sets right after initDeviceData are in place by then.
 */
public class SplashDeviceData {
    /**
     * Eager singleton: all callers share these fields, and a second initDeviceData overwrites
     * them.
     */
    private static final SplashDeviceData instance = new SplashDeviceData();

    public static SplashDeviceData get() {
        return instance;
    }

    private String screenSize = "";
    private String mno = "";
    private String androidId = "";
    private String netState = "";
    private String ip = "";
    private String mac = "";
    private String imei = "";
    private String oaId = "";

    public void initDeviceData(Context context, final SplashHandler.InitListener listener) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels in the current orientation, e.g. 1080x2340 on a phone held upright.
        screenSize = dm.widthPixels + "x" + dm.heightPixels;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, the carrier name is empty.
        mno = tm == null ? "" : tm.getSimOperatorName();
        androidId = new OutilInfo().getZsandroidid(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only a connected network counts: Wi-Fi gives wifi, and any other connected type,
        // Ethernet included, is reported as mobile.
        netState = info == null || !info.isConnected() ? "none"
                : info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        // Bound to the main looper, so the listener runs on the UI thread whatever thread called
        // initDeviceData.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                readInterfaces();
                // Posted only after readInterfaces returns, so ip and mac are already written when
                // onSuccess runs.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess();
                    }
                });
            }
        }).start();
    }

    // The first non-loopback IPv4 address, and the hardware address of its interface.
    private void readInterfaces() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Loopback and IPv6 addresses are skipped; only an IPv4 address of the device
                    // is taken.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        ip = address.getHostAddress();
                        // Null when the interface has no hardware address; the loop then adds
                        // nothing and mac becomes an empty string.
                        byte[] hw = ni.getHardwareAddress();
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; hw != null && i < hw.length; i++) {
                            // Lower-case hex pairs joined by colons: bytes 0x0A and 0xFF give
                            // 0a:ff, and %x prints a negative byte as its unsigned value.
                            sb.append(String.format(i == 0 ? "%02x" : ":%02x", hw[i]));
                        }
                        mac = sb.toString();
                        // Stops at the first match, so later interfaces and addresses are never
                        // read.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // A failure leaves ip and mac as they were, empty on the first run, and the listener
            // is still posted afterwards.
            e.printStackTrace();
        }
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOaId(String oaId) {
        this.oaId = oaId;
    }

    /**
     * Fixed values for the report: the OS is always android and getOsId always returns 1.
     */
    public String getOs() {
        return "android";
    }

    public String getIp() {
        return ip;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public String getOsId() {
        return "1";
    }

    public String getAndroidVersion() {
        // Read from Build on every call, not stored in a field.
        return Build.VERSION.RELEASE;
    }

    public String getMno() {
        return mno;
    }

    public String getDevType() {
        return Build.MANUFACTURER;
    }

    public String getDevice() {
        return Build.MODEL;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getNetState() {
        return netState;
    }

    public String getImei() {
        return imei;
    }

    public String getMac() {
        return mac;
    }

    public String getOaId() {
        return oaId;
    }
}
