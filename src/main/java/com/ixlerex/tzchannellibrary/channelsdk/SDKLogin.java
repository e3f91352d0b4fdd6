package com.ixlerex.tzchannellibrary.channelsdk;

import android.app.Activity;

import com.ixlerex.tzchannellibrary.channelsdk.listener.ILoginListener;
import com.lanvadex.msdk.ZSwanCore;

public class SDKLogin {
    /**
     * Starts the platform login. The result reaches the game through the TgPlatFormListener that
     * IXLEREX.onCreate gave to ZSwanCore.init (LoginCallback), so the listener is not called here:
     * calling it too would report each login twice.
     */
    public static void ucSdkLogin(Activity activity, ILoginListener listener) {
        ZSwanCore.getInstance().login(activity);
    }
}
