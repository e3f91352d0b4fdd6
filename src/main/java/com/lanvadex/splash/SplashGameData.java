/*
 * Loads the SDK config properties and the app's version name into one shared singleton.
 * initGameData must run before the getters give real values: until then config is empty, so the id
 * getters return "0" and the versions are empty.
 */
package com.lanvadex.splash;

import android.content.Context;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;

import java.util.Properties;

/**
 * Game and platform ids of the splash report, from the SDK config file. Every value is non-null.
 */
public class SplashGameData {
    private static final SplashGameData instance = new SplashGameData();

    public static SplashGameData get() {
        return instance;
    }

    private Properties config = new Properties();
    private String appVersion = "";

    public void initGameData(Context context) {
        // Replaces the whole Properties object, so keys from an earlier call do not carry over.
        config = OutilTool.readPropertites(context, OutilString.CONFIG_FILE);
        try {
            // Flag 0 asks for basic package info only; if the lookup fails, appVersion keeps its
            // earlier value.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key reads as "0": with no area_id, getAreaId returns "0", which looks the same as
     * a configured 0.
     */
    private String value(String key) {
        return config.getProperty(key, "0");
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getSdkVersion() {
        // Unlike the ids, a missing sdk_version reads as an empty string rather than "0".
        return config.getProperty("sdk_version", "");
    }

    public String getAdType() {
        return value("adtype");
    }

    public String getGameId() {
        return value("game_id");
    }

    public String getAreaId() {
        return value("area_id");
    }

    public String getPlatformId() {
        return value("pid");
    }

    public String getCId() {
        return value("cid");
    }

    public String getAdId() {
        return value("aid");
    }

    public String getPkId() {
        return value("pkid");
    }

    public String getPcId() {
        return value("pcid");
    }

    public String getLid() {
        return value("lid");
    }

    public String getAppId() {
        return value("appid");
    }
}
