/*
 * Holds the union config as Properties loaded from the app's assets; ChannelInterface calls init
 * before it creates its entrance. Each getter answers an empty string when its key is absent,
 * which includes the case where loading failed.
 */
package com.evdelix.union.dl_common.common;

import android.content.Context;

import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.InputStream;
import java.util.Properties;

/**
 * The union config, assets/union_config.properties, read once by init.
 */
public class UnionSdkInfo {
    private static final String CONFIG_FILE = "union_config.properties";
    private static final UnionSdkInfo INSTANCE = new UnionSdkInfo();
    private final Properties config = new Properties();

    public static UnionSdkInfo getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // try-with-resources closes the asset stream even when load throws.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            config.load(in);
        } catch (Exception e) {
            LogUtil.e("read " + CONFIG_FILE + " failed: " + e);
        }
    }

    public String getGameId() {
        return config.getProperty("game_id", "");
    }

    public String getChannelId() {
        return config.getProperty("channel_id", "");
    }

    public String getGameChannelId() {
        return config.getProperty("game_channel_id", "");
    }

    public String getVersionName() {
        return config.getProperty("version_name", "");
    }
}
