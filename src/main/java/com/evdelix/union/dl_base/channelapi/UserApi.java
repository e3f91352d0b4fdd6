/*
 * Contract for a channel's account side. It covers session state queried by the union layer, the
 * login, logout and account-switch flows, and real-name and age checks. It also receives Activity
 * lifecycle, configuration and permission events, plus a few channel extras such as the user
 * center and mini games. Results that take time come back through an IDispatcherCb instead of a
 * return value.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;

import java.util.Map;

import org.json.JSONObject;

/**
 * The channel's account side. login and switchAccount answer 0 with {uid, session_id}; logout
 * answers 22; a logout inside the channel reaches the listener given to login.
 */
public interface UserApi {
    boolean isLogined();

    String getToken();

    boolean onLoginRsp(String info);

    JSONObject getCurRoleInfo();

    void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener);

    void logout(Activity activity, IDispatcherCb cb);

    DLUserInfo getUserInfo();

    String getUid();

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onCreate(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    /**
     * onResume and onWindowFocusChanged take a callback here, unlike the plain lifecycle hooks, so
     * the channel can report back to the game from them.
     */
    void onResume(Activity activity, IDispatcherCb cb);

    void onPause(Activity activity);

    void onWindowFocusChanged(Activity activity, boolean hasFocus, IDispatcherCb cb);

    void onStart(Activity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void switchAccount(Activity activity, IDispatcherCb cb);

    boolean hasCertified();

    /**
     * realName comes in two forms: one without a callback and one that reports through an
     * IDispatcherCb.
     */
    void realName(Activity activity);

    void realName(Activity activity, IDispatcherCb cb);

    boolean isSupportSwitchAccount();

    int getUserAge();

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void openMiniGame(IDispatcherCb cb);

    /**
     * openMiniGame has a form with no parameters and a form that takes a parameter map.
     */
    void openMiniGame(Map<String, Object> param, IDispatcherCb cb);

    void openUserCenter(Activity activity, IDispatcherCb cb);

    void handleExtraEvent(Activity activity, String type, String[] parameter);

    void onDestroy(Activity activity);

    /**
     * Takes the role data as a JSONObject; IChannelAPI adds a HashMap form beside it.
     */
    void uploadUserData(Activity activity, JSONObject gameRoleData);
}
