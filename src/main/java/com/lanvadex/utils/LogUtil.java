/*
 * Thin wrappers over android.util.Log for the verbose, debug, info and warn levels.
 */
package com.lanvadex.utils;

import android.util.Log;

/**
 * SDK log lines under one tag.
 */
public class LogUtil {
    /**
     * Filtering logcat by this tag shows every line sent through these methods.
     */
    private static final String TAG = "zss";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
