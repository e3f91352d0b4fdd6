package com.ralvenor.huanling.application;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;

import java.util.Properties;

public class Constants {
    /**
     * The game's id and channel on the game server, from zs_config.properties (game_app_id,
     * game_channel_id); set by init() when the application starts.
     */
    public static String APP_ID;
    public static String CHANNEL_ID;

    public static void init() {
        Properties properties = OutilTool.readPropertites(MyApplication.getAppContext(), OutilString.CONFIG_FILE);
        APP_ID = properties.getProperty("game_app_id");
        CHANNEL_ID = properties.getProperty("game_channel_id");
    }
}
