package com.seldalor.dlhm_base;

import com.seldalor.base_api.bean.SdkRoleInfo;

/**
 * Process-wide holder of the role the game last reported; null until it reports one.
 */
public class BaseSdkInfo {
    private static final BaseSdkInfo INSTANCE = new BaseSdkInfo();
    private SdkRoleInfo mSdkRoleInfo;

    public static BaseSdkInfo getInstance() {
        return INSTANCE;
    }

    public SdkRoleInfo getSdkRoleInfo() {
        return mSdkRoleInfo;
    }

    public void setSdkRoleInfo(SdkRoleInfo sdkRoleInfo) {
        mSdkRoleInfo = sdkRoleInfo;
    }
}
