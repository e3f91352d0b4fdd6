/*
 * Reads a boolean from the union SDK's private shared-preferences file, returning defValue when
 * the key is absent.
 */
package com.evdelix.union.dl_common.utils;

import android.content.Context;

public class PreferenceUtil {
    private static final String NAME = "evdelix_union";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
