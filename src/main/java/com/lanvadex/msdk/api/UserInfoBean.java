/*
 * A plain holder of one saved account's account, phone, token and upwd, all null until set.
 * PhoneListAdapter treats a null or "null" phone and an empty upwd specially.
 */
package com.lanvadex.msdk.api;

/**
 * A saved or device account of the login screen.
 */
public class UserInfoBean {
    private String account;
    private String phone;
    private String token;
    private String upwd;

    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getUpwd() { return upwd; }
    public void setUpwd(String upwd) { this.upwd = upwd; }
}
