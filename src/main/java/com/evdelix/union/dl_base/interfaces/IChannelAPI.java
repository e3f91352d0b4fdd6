/*
 * Brings together the account methods of UserApi, the billing of PayApi and ChannelAPI's init,
 * exit, activity-result and application-event hooks. It adds game and channel identifiers next to
 * them. A few members differ from their channel counterparts: switchAccount returns a value,
 * onResume and onWindowFocusChanged come in forms with and without a callback, and uploadUserData
 * also accepts a map.
 */
package com.evdelix.union.dl_base.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * What the union entrance offers the game SDK.
 */
public interface IChannelAPI {
    void init(Activity activity, boolean isDebug, IDispatcherCb cb);

    boolean isLogined();

    String getToken();

    /**
     * The pay token sits here beside the login token, taken from PayApi's side of the contract.
     */
    String getPayToken();

    boolean onLoginRsp(String info);

    void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener);

    /**
     * Same parameter order as PayApi.buy, with the first argument named tradeSn here instead of
     * payToken.
     */
    void buy(Activity activity, String tradeSn, String roleUid, String roleName, String roleLevel, String serverId,
             String serverName, String productname, String productID, String payInfo, int productCount,
             int realPayMoney, String callbackUrl, String extra_data, IDispatcherCb cb);

    void logout(Activity activity, IDispatcherCb cb);

    String getUid();

    String getZeusUserId();

    String getGameVersion();

    String getGameId();

    String getGameChannelId();

    String getGameName();

    DLUserInfo getUserInfo();

    void initCfg();

    String getChannelID();

    JSONObject getCurRoleInfo();

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onCreate(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    /**
     * Two onResume forms: one carries a callback as in UserApi, and one does not.
     */
    void onResume(Activity activity, IDispatcherCb cb);

    void onResume(Activity activity);

    void onPause(Activity activity);

    /**
     * As with onResume, one form carries a callback and one does not.
     */
    void onWindowFocusChanged(Activity activity, boolean hasFocus, IDispatcherCb cb);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    void onStart(Activity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onApplicationEvent(int eventCode, Object... data);

    /**
     * Returns a boolean here, while UserApi.switchAccount returns nothing.
     */
    boolean switchAccount(Activity activity, IDispatcherCb cb);

    void exit(Activity activity, IDispatcherCb cb);

    boolean hasCertified();

    void realName(Activity activity);

    void realName(Activity activity, IDispatcherCb cb);

    boolean isSupportSwitchAccount();

    int getUserAge();

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void openMiniGame(IDispatcherCb cb);

    void openMiniGame(Map<String, Object> param, IDispatcherCb cb);

    void openUserCenter(Activity activity, IDispatcherCb cb);

    void handleExtraEvent(Activity activity, String type, String[] parameter);

    void onDestroy(Activity activity);

    void uploadUserData(Activity activity, JSONObject gameRoleData);

    /**
     * A HashMap form beside the JSONObject one; ChannelInterface.uploadUserData passes a HashMap.
     */
    void uploadUserData(Activity activity, HashMap<String, Object> params);
}
