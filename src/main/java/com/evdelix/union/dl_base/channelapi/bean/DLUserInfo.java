/*
 * Holds a channel user's uid, a token and a login flag. The uid has no setter and stays as
 * constructed, the token can be replaced, and the flag starts false until setIsLogined changes it.
 */
package com.evdelix.union.dl_base.channelapi.bean;

public class DLUserInfo {
    private String uid;
    private String token;
    private boolean isLogined;

    public DLUserInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isLogined() {
        return isLogined;
    }

    public void setIsLogined(boolean isLogined) {
        this.isLogined = isLogined;
    }
}
