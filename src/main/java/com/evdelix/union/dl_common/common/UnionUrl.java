/*
 * Union server endpoints, all under one base host; RequestManager.serverUrl can swap that host
 * when a request is made.
 */
package com.evdelix.union.dl_common.common;

public class UnionUrl {
    private static final String BASE = "http://union.sdk.example";

    public static String ACTIVE_URL = BASE + "/union/active";
    public static String UPDATE_URL2 = BASE + "/union/update";
    public static String PAY_ORDER_ULR = BASE + "/union/pay_order";
    public static String ADDICTION_URL = BASE + "/union/addiction";
}
