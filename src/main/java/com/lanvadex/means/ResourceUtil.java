/*
 * Looks up resource ids by name in the app's own package through OutilTool.getIdByName, each
 * method fixing the resource type.
 */
package com.lanvadex.means;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package.
 */
public class ResourceUtil {

    /**
     * Returns 0 when the name is not found, so callers must check the id before use.
     */
    public static int getViewId(Context context, String name) {
        return OutilTool.getIdByName(name, "id", context);
    }

    public static int getLayoutId(Context context, String name) {
        return OutilTool.getIdByName(name, "layout", context);
    }

    public static int getDrawableId(Context context, String name) {
        return OutilTool.getIdByName(name, "drawable", context);
    }

    public static int getColorId(Context context, String name) {
        return OutilTool.getIdByName(name, "color", context);
    }
}
