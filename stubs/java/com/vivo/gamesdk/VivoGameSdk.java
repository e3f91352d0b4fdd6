// Stand-in for the vivo game SDK (outside code): sign-in, billing, exit confirmation and role report,
// all local to the device. Billing answers unpaid unless a test sets it paid.
package com.vivo.gamesdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import vivo.support.v4.a.OnPermissionsResult;
import vivo.support.v4.a.PermissionChecker;

public final class VivoGameSdk {
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_CANCEL = -1;
    public static final int PAY_FAILED = -2;
    public static final int PAY_UNPAID = -3;
    public static final int PERMISSION_REQUEST_CODE = 4001;

    public interface AccountCallback {
        void onLoginSuccess(String uid, String authToken);

        void onLoginFailed(String msg);

        /** The player logged out in the SDK's own UI. */
        void onLogout();
    }

    public interface PayCallback {
        void onPayResult(int code);
    }

    public interface ExitCallback {
        void onExitConfirm();

        void onExitCancel();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Billing answers unpaid; only test code (same package, among the tests) sets this. */
    static boolean paid = false;
    private static Context appContext;
    private static String uid;
    private static AccountCallback account;
    private static Map<String, String> role;

    public static void init(Activity activity, String appId) {
        appContext = activity.getApplicationContext();
        if (activity instanceof OnPermissionsResult) {
            PermissionChecker.checkPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
        }
    }

    public static boolean isInited() {
        return appContext != null;
    }

    /** Signs in with the device's vivo account (one is created on first use). */
    public static void login(Activity activity, AccountCallback callback) {
        signIn(callback, false);
    }

    /** Signs in with another vivo account. */
    public static void switchAccount(Activity activity, AccountCallback callback) {
        signIn(callback, true);
    }

    public static void logout() {
        uid = null;
    }

    /** What the SDK does when the player taps logout in its own account page. */
    public static void logoutFromSdkUi() {
        logout();
        final AccountCallback cb = account;
        if (cb != null) MAIN.post(new Runnable() {
            public void run() {
                cb.onLogout();
            }
        });
    }

    public static void pay(Activity activity, Map<String, String> order, final PayCallback callback) {
        long amount;
        try {
            amount = Long.parseLong(order.get("amount"));
        } catch (Exception e) {
            amount = 0;
        }
        final int code = uid == null || amount <= 0 ? PAY_FAILED : paid ? PAY_SUCCESS : PAY_UNPAID;
        MAIN.post(new Runnable() {
            public void run() {
                callback.onPayResult(code);
            }
        });
    }

    public static void exit(Activity activity, final ExitCallback callback) {
        new AlertDialog.Builder(activity).setMessage("确定退出游戏？").setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        callback.onExitCancel();
                    }
                }).show();
    }

    public static void reportRoleInfo(Map<String, String> roleInfo) {
        role = new HashMap<>(roleInfo);
    }

    /** Tests only: the last role report. */
    public static Map<String, String> getReportedRole() {
        return role;
    }

    private static void signIn(final AccountCallback callback, boolean other) {
        account = callback;
        if (appContext == null) {
            MAIN.post(new Runnable() {
                public void run() {
                    callback.onLoginFailed("sdk not init");
                }
            });
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("vivo_game_sdk", Context.MODE_PRIVATE);
        String id = other ? null : sp.getString("uid", null);
        if (id == null) {
            id = "v" + (1000000000L + new Random().nextInt(Integer.MAX_VALUE));
            sp.edit().putString("uid", id).apply();
        }
        uid = id;
        final String signedIn = id;
        final String token = UUID.randomUUID().toString().replace("-", "");
        MAIN.post(new Runnable() {
            public void run() {
                callback.onLoginSuccess(signedIn, token);
            }
        });
    }
}
