/*
 * Static helpers shared across the SDK, some holding state for the whole process. readPropertites
 * also starts activity tracking: watch registers lifecycle callbacks once per Application, and
 * those callbacks keep topActivity pointing at the last resumed activity that
 * getTopActivityInstance hands to UI code. setLoginInfo writes the login to one SharedPreferences
 * file and getUserInfo reads it back as a UserInfo; the rest are stateless lookups, RSA
 * encryption, random strings and device info.
 */
package com.lanvadex.means;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.lanvadex.msdk.api.UserInfo;
import com.lanvadex.splash.SplashDeviceData;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers of the SDK: config, resources, the top activity, encryption, saved login and
 * device info.
 */
public class OutilTool {
    /**
     * Base64 X.509 public key text, decoded on each encryptByPublic call.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDRKQzHMAUa76dvkbQn2nL0w716GYpOl6pvCqtCn8l/mQAMZ3Hp/jNc/fU0vz3kOQfmrtljS1a9+BYbrg62hRlKq4galyWx3h19iZ2F1HAuzoPonrq4Z9BqWSC28xK7/sR9OBQXoVOfMMdD3rwDhkGLL3QHKM1oaO651UM4QIlinwIDAQAB";
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final String LOGIN_INFO = "zs_login_info";

    /**
     * Weak so a tracked activity can still be garbage-collected, after which get() returns null.
     */
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);
    /**
     * The Application whose callbacks are registered, so watch registers them only once per
     * Application.
     */
    private static Application watched;

    /**
     * Reads a properties file from assets; a missing file gives empty properties. The first call
     * also starts tracking the resumed activity (see getTopActivityInstance).
     */
    public static Properties readPropertites(Context context, String file) {
        // Runs before the read, so tracking starts even when the file is missing.
        watch(context);
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(file)) {
            properties.load(in);
        } catch (Exception e) {
            // Any read failure is swallowed, and properties loaded before it stay.
            e.printStackTrace();
        }
        return properties;
    }

    public static int getIdByName(String name, String type, String packageName, Context context) {
        // getIdentifier returns 0 when no resource has that name and type.
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static int getIdByName(String name, String type, Context context) {
        return getIdByName(name, type, context.getPackageName(), context);
    }

    /**
     * The activity resumed last and not yet destroyed. Tracking starts at the first
     * readPropertites call (SplashHandler.init, SDK init); an activity passed there counts until
     * another one resumes.
     */
    public static Activity getTopActivityInstance() {
        return topActivity.get();
    }

    /**
     * Synchronized so two first calls on different threads do not register the callbacks twice.
     */
    private static synchronized void watch(Context context) {
        Context app = context.getApplicationContext();
        // Registers again only when the application context changes; a context whose application
        // context is not an Application leaves tracking off.
        if (watched != app && app instanceof Application) {
            watched = (Application) app;
            // Reset so an activity of the previous Application is not returned.
            topActivity = new WeakReference<>(null);
            watched.registerActivityLifecycleCallbacks(CALLBACKS);
        }
        // Seeds the passed activity until a resume is reported, since an activity already resumed
        // before registration gets no onActivityResumed call.
        if (context instanceof Activity && topActivity.get() == null) {
            topActivity = new WeakReference<>((Activity) context);
        }
    }

    private static final Application.ActivityLifecycleCallbacks CALLBACKS =
            new Application.ActivityLifecycleCallbacks() {
                public void onActivityResumed(Activity activity) {
                    topActivity = new WeakReference<>(activity);
                }

                public void onActivityDestroyed(Activity activity) {
                    // Clears only when the destroyed activity is the tracked one, so destroying a
                    // background activity leaves the top one in place.
                    if (topActivity.get() == activity) {
                        topActivity = new WeakReference<>(null);
                    }
                }

                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                public void onActivityStarted(Activity activity) {
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivityStopped(Activity activity) {
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }
        };

    /** RSA (PKCS#1) with the server's public key, Base64 without line breaks. */
    public static String encryptByPublic(String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 padding caps the input at the key size in bytes minus 11; longer text, like a
            // null text, throws and gives an empty string.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String mapToJson(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    public static void setLoginInfo(Context context, String code, String uid, String token, String account) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getUserInfo right after sees the new uid.
        context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE).edit()
                .putString("code", code)
                .putString("uid", uid)
                .putString("token", token)
                .putString("account", account)
                .apply();
    }

    public static UserInfo getUserInfo(Context context) {
        // Only the uid is read back, and it is an empty string when no login was saved.
        return new UserInfo(context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE).getString("uid", ""));
    }

    public static String randomAlphanumeric(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        // A length of 0 or less gives an empty string; each character is drawn from the 36
        // lowercase letters and digits.
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** The password of accounts that log in by phone, where the user types none. */
    public static String getSystemPwd() {
        return randomAlphanumeric(8);
    }

    /** The common device info ("pdata") sent with login and register requests. */
    public static String addcommantinfo(Context context, String wifiIp, String version) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        JSONObject json = new JSONObject();
        try {
            json.put("os", "android");
            json.put("ip", wifiIp);
            json.put("sdkver", version);
            json.put("osver", Build.VERSION.RELEASE);
            json.put("devtype", Build.MANUFACTURER);
            json.put("dev", Build.MODEL);
            // Width then height in pixels, e.g. 1080 by 2340 gives "1080x2340".
            json.put("screen", dm.widthPixels + "x" + dm.heightPixels);
            json.put("did", new OutilInfo().getZsandroidid(context));
            json.put("idfa", SplashDeviceData.get().getOaId());
        } catch (JSONException e) {
            // A failed put leaves the keys added before it in the returned JSON.
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Available memory in MB. */
    public static long getMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Integer division by 1048576 bytes, e.g. 1,610,612,736 bytes gives 1536 MB; any remainder
        // is dropped.
        return info.availMem / (1024 * 1024);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isPortrait(Context context) {
        // Landscape and undefined orientations both give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
