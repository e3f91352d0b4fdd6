package com.ixlerex.tzchannellibrary.main;

import android.app.Application;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;

/**
 * The game's Application super class: the SDK's application-time setup.
 */
public class SDKApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The first config read starts OutilTool's tracking of the resumed activity
        // (getTopActivityInstance), so every activity of the game is seen from its start.
        OutilTool.readPropertites(this, OutilString.CONFIG_FILE);
        IXLEREX.getInstance().sdkInit(this);
    }
}
