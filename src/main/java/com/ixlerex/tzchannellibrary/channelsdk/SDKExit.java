package com.ixlerex.tzchannellibrary.channelsdk;

import android.app.Activity;

import com.ixlerex.tzchannellibrary.channelsdk.listener.IExitListener;
import com.lanvadex.msdk.ZSwanCore;

public class SDKExit {
    /**
     * Asks the platform to exit. The channel's confirmation ends in the TgPlatFormListener's
     * ExitCallback (IXLEREX.onCreate), which ends the process, so the listener is not called here.
     */
    public static void sdkExit(Activity activity, IExitListener listener) {
        ZSwanCore.getInstance().exit(activity);
    }
}
