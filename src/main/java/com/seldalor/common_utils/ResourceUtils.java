/*
 * Finds resource ids by name through Resources.getIdentifier, so layouts, views, strings and
 * drawables can be looked up without R fields.
 */
package com.seldalor.common_utils;

import android.content.Context;

/**
 * Resource ids by name in the app's package; 0 when there is no such resource.
 */
public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    private static int getId(Context context, String name, String type) {
        // Looks only in the context's own package, so a name defined only in another package is
        // not found here.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
