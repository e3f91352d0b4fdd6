package com.lanvadex.msdk.api;

import com.lanvadex.msdk.http.RequestParams;

/**
 * The login request's fields under the names the SDK server reads, and the logged-in user
 * (static; an empty token means not logged in).
 */
public class LoginInfomayi extends RequestParams {
    public static String zhognshangToken = "";
    public static String zhognshangUid = "";
    public static String zhognshangPhone = "";
    public static String zhognshangAccount = "";
    public static int age = -1;

    public void putUserName(String v) { put("account", v); }
    public void putpwWord(String v) { put("password", v); }
    public void putthisIp(String v) { put("ip", v); }
    public void putgameId(String v) { put("gid", v); }
    public void putplamId(String v) { put("pid", v); }
    public void putchannel(String v) { put("cid", v); }
    public void putareaId(String v) { put("areaId", v); }
    public void putPdata(String v) { put("pdata", v); }
    public void putPkid(String v) { put("pkid", v); }
}
