package com.lanvadex.means;

/**
 * Fixed names and addresses of the SDK: the config file in assets and the SDK's H5 pages.
 */
public class OutilString {
    public static String CONFIG_FILE = "zs_config.properties";

    public static String BASE_DOMAIN = "h5.sdk.example";
    public static String MESSAGE_API = "http://api.sdk.example";
    public static String MANUAL_SERVICE_H5 = "http://h5.sdk.example/service.html";
    public static String MESSAGE_CENTER_H5 = "http://h5.sdk.example/message.html";
    public static String USER_AGREEMENT_API = "http://h5.sdk.example/agreement.html";
    public static String PRIVACY_POLICY_API = "http://h5.sdk.example/privacy.html";
    // The part between the last "_" and the last "." is sent as the page type.
    public static String USER_AGREEMENT = "http://h5.sdk.example/agreement_user.html";
    public static String PRIVACY_POLICY = "http://h5.sdk.example/agreement_privacy.html";
    public static String REAL_NAME_CERTIFICATION_H5 = "http://h5.sdk.example/realname.html";
    public static String REAL_NAME_CERTIFICATION_FULL_SCREEN_H5 = "http://h5.sdk.example/realname_full.html";
    public static String WebViewUrl = "http://h5.sdk.example/message_detail.html";
}
