package com.seldalor.base_api.base.common;

import android.app.Activity;

import com.seldalor.base_api.bean.SdkUserInfo;

/**
 * Base of the SDK's components: the SDK forwards activity lifecycle and login events to each one.
 * Subclasses override what they need and call super.
 */
public abstract class AbsBaseLifeCycle {

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onLoginRep(SdkUserInfo userInfo) {
    }

    public void onLogout() {
    }
}
