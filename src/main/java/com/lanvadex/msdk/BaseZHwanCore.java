package com.lanvadex.msdk;

import android.util.Log;

import com.lanvadex.msdk.api.RunTask;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Process-wide SDK switches and the local log.
 */
public class BaseZHwanCore {
    public static boolean isContractChecked = false;
    public static boolean isSwitch = false;
    /**
     * "1" lets the online service check pending channel pays.
     */
    public static String isReport = "1";
    public static boolean isShowFloatView = false;
    public static int unreadCount = 0;
    /**
     * Failed server log and pay-notify requests, resent by the online service.
     */
    public static Queue<RunTask> runTasks = new ConcurrentLinkedQueue<>();
    public static boolean isAllowPrivacy = false;

    public static void sendLog(String msg) {
        sendLog("zssdk", msg);
    }

    public static void sendLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
