/*
 * Stores and reads strings in the updater's private shared-preferences file. A missing key reads
 * as "", and putString saves asynchronously through apply.
 */
package com.evdelix.utils;

import android.content.Context;

public class PreferenceUtil {
    private static final String NAME = "evdelix_update";

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
