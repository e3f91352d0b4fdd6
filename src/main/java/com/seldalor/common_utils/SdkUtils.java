package com.seldalor.common_utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SdkUtils {

    /**
     * The "appid" of the SDK config file in assets (zs_config.properties); null when absent.
     */
    public static String getAppId(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("zs_config.properties")) {
            properties.load(in);
        } catch (IOException e) {
            HmLogUtils.e("读取配置失败：" + e.getMessage());
        }
        return properties.getProperty("appid");
    }
}
