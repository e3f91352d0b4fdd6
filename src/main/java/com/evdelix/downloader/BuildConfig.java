package com.evdelix.downloader;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    @Deprecated
    public static final String APPLICATION_ID = "com.evdelix.downloader";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "huanyue_sdkWithUpdateWithoutApplicationWithAgreementSplashXyOnlineApp";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String baseFilePath = "/.evdelix_update/";
    public static final String LIBRARY_PACKAGE_NAME = "com.evdelix.downloader";
    public static final String FLAVOR_app = "huanyue_sdk";
    public static final String FLAVOR_application = "withoutApplication";
    public static final String FLAVOR_dex = "app";
    public static final String FLAVOR_env = "online";
    public static final String FLAVOR_sdk = "xy";
    public static final String FLAVOR_splash = "withAgreementSplash";
    public static final String FLAVOR_switch = "withUpdate";
}
