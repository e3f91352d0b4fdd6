package com.lanvadex.msdk.api;

/**
 * The stored login user (OutilTool.setLoginInfo / getUserInfo).
 */
public class UserInfo {
    private final String uid;

    public UserInfo(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
