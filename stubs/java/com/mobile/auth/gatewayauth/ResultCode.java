// Stand-in for the Aliyun number-auth SDK's ResultCode.
package com.mobile.auth.gatewayauth;

public class ResultCode {
    public static final String CODE_SUCCESS = "600000";
}
