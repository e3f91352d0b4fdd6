/*
 * Holds the four identity values passed to the constructor; there are no setters, so they stay as
 * constructed, and each snake_case getter name mirrors its field.
 */
package com.seldalor.base_api.bean;

/**
 * The logged-in user: the union (SDK) user id, token and account, and the platform's user id.
 */
public class SdkUserInfo {
    private String union_user_id;
    private String access_token;
    private String platform_user_id;
    private String union_user_account;

    /**
     * Arguments are stored as given, with no null, empty or format checks.
     */
    public SdkUserInfo(String unionUserId, String accessToken, String platformUserId, String unionUserAccount) {
        this.union_user_id = unionUserId;
        this.access_token = accessToken;
        this.platform_user_id = platformUserId;
        this.union_user_account = unionUserAccount;
    }

    public String getUnion_user_id() {
        return union_user_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getPlatform_user_id() {
        return platform_user_id;
    }

    public String getUnion_user_account() {
        return union_user_account;
    }
}
