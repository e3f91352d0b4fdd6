/*
 * Gives code in this package the activity currently on top, obtained from OutilTool.
 */
package com.mobile.auth.gatewayauth.utils;

import android.app.Activity;

import com.lanvadex.means.OutilTool;

public class ReflectionUtils {

    /**
     * The activity currently on top.
     */
    public static Activity getActivity() {
        return OutilTool.getTopActivityInstance();
    }
}
