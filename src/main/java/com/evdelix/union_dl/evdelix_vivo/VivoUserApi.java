/*
 * Signs the player in through the vivo game SDK and keeps the signed-in user for the union layer.
 * login and switchAccount share one vivo account callback, which replaces userInfo on success.
 * onLoginRsp then stores the union server's token and starts the anti-addiction check. A forced
 * logout from that check, like a logout inside vivo, goes through accountLogout to the listener
 * given to login. The activity field follows the lifecycle calls so that onLoginRsp has an
 * activity for the check.
 */
package com.evdelix.union_dl.evdelix_vivo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.evdelix.channel_base.addiction.http.AddictionManager;
import com.evdelix.union.dl_base.channelapi.UserApi;
import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.vivo.gamesdk.VivoGameSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * vivo sign-in. login/switchAccount answer 0 with {uid, session_id} (the vivo auth token), logout
 * answers 22; a logout inside the vivo SDK or by the anti-addiction page reaches the listener given
 * to login.
 */
public class VivoUserApi implements UserApi {
    /**
     * Null until the first vivo login success; each success, from login or switchAccount, replaces
     * it.
     */
    private DLUserInfo userInfo;
    /**
     * Set only by login, so switchAccount keeps the listener of the earlier login.
     */
    private IAccountActionListener accountListener;
    private JSONObject curRoleInfo;
    /**
     * Latest activity seen by login, switchAccount, onCreate or onResume. onLoginRsp passes it to
     * the anti-addiction check.
     */
    private Activity activity;

    @Override
    public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
        this.activity = activity;
        this.accountListener = accountActionListener;
        VivoGameSdk.login(activity, signInCallback(cb));
    }

    @Override
    public void switchAccount(Activity activity, IDispatcherCb cb) {
        this.activity = activity;
        VivoGameSdk.switchAccount(activity, signInCallback(cb));
    }

    private VivoGameSdk.AccountCallback signInCallback(final IDispatcherCb cb) {
        return new VivoGameSdk.AccountCallback() {
            @Override
            public void onLoginSuccess(String uid, String authToken) {
                // The vivo auth token is kept as the token until onLoginRsp overwrites it with the
                // union server's token.
                userInfo = new DLUserInfo(uid, authToken);
                userInfo.setIsLogined(true);
                cb.onFinished(0, VivoChannelAPI.json("uid", uid, "session_id", authToken));
            }

            @Override
            public void onLoginFailed(String msg) {
                // Failure is reported as 1 with the vivo message, and any earlier userInfo is left
                // in place.
                cb.onFinished(1, VivoChannelAPI.json("msg", msg));
            }

            @Override
            public void onLogout() {
                accountLogout();
            }
        };
    }

    /**
     * Ends the vivo session and tells the login listener. It serves both a vivo-side logout and
     * the anti-addiction logout; a logout requested by the game answers through its own cb
     * instead.
     */
    private void accountLogout() {
        VivoGameSdk.logout();
        if (accountListener != null) {
            accountListener.onAccountLogout();
        }
    }

    @Override
    public void logout(Activity activity, IDispatcherCb cb) {
        VivoGameSdk.logout();
        cb.onFinished(22, new JSONObject());
    }

    /**
     * The union server accepted the login ({"code":0,"loginInfo":{uid, token}}): keeps the token and
     * asks whether the player must verify their identity.
     */
    @Override
    public boolean onLoginRsp(String info) {
        try {
            JSONObject rsp = new JSONObject(info);
            // Rejects a code other than 0, a missing code (read as -1), or a reply that arrives
            // before any vivo login. For example, {"code":1} returns false and no check starts.
            if (rsp.optInt("code", -1) != 0 || userInfo == null) {
                return false;
            }
            // getJSONObject throws when loginInfo is missing, which lands in the catch and returns
            // false; a missing token inside loginInfo becomes "".
            userInfo.setToken(rsp.getJSONObject("loginInfo").optString("token"));
        } catch (JSONException e) {
            LogUtil.e("onLoginRsp " + e);
            return false;
        }
        // The check starts only after the token is stored. Its logout callback goes through
        // accountLogout, so the game hears of it through the login listener.
        AddictionManager.getInstance().check(activity, getUid(), new IAccountActionListener() {
            @Override
            public void onAccountLogout() {
                accountLogout();
            }
        });
        return true;
    }

    @Override
    public boolean isLogined() {
        return userInfo != null && userInfo.isLogined();
    }

    @Override
    public String getToken() {
        return userInfo == null ? "" : userInfo.getToken();
    }

    @Override
    public String getUid() {
        return userInfo == null ? "" : userInfo.getUid();
    }

    @Override
    public DLUserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public JSONObject getCurRoleInfo() {
        return curRoleInfo;
    }

    /**
     * Actions 1 enter, 2 create and 3 level-up carry a role, which becomes the current role and is
     * reported to vivo; other actions (16 server login) carry none.
     */
    @Override
    public void uploadUserData(Activity activity, JSONObject gameRoleData) {
        int action = gameRoleData.optInt("action");
        // Only actions 1 to 3 pass. For example, 16 is logged and ignored, and a missing action
        // reads as 0 and is ignored too, so curRoleInfo keeps the previous role.
        if (action < 1 || action > 3) {
            LogUtil.d("uploadUserData action " + action);
            return;
        }
        curRoleInfo = gameRoleData;
        Map<String, String> role = new HashMap<>();
        // The union role JSON spells its keys roleID and serverID, while vivo's map uses roleId
        // and serverId; missing values become "".
        role.put("roleId", gameRoleData.optString("roleID"));
        role.put("roleName", gameRoleData.optString("roleName"));
        role.put("roleLevel", gameRoleData.optString("roleLevel"));
        role.put("serverId", gameRoleData.optString("serverID"));
        role.put("serverName", gameRoleData.optString("serverName"));
        VivoGameSdk.reportRoleInfo(role);
    }

    @Override
    public boolean hasCertified() {
        // The player counts as certified when AddictionManager's auth type equals AUTH_NONE.
        return AddictionManager.getInstance().getAuthType() == AddictionManager.AUTH_NONE;
    }

    @Override
    public void realName(Activity activity) {
        // Opens the anti-addiction identity page at the AUTH_WEAK level.
        AddictionManager.getInstance().startAuth(activity, AddictionManager.AUTH_WEAK);
    }

    @Override
    public void realName(Activity activity, IDispatcherCb cb) {
        // This overload ignores cb, so no result is sent through it.
        realName(activity);
    }

    @Override
    public boolean isSupportSwitchAccount() {
        return true;
    }

    @Override
    public int getUserAge() {
        // Always -1, because no age is read from vivo or from the anti-addiction check.
        return -1;
    }

    @Override
    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResume(Activity activity, IDispatcherCb cb) {
        this.activity = activity;
    }

    @Override
    public void onDestroy(Activity activity) {
        // Clears the field only when the destroyed activity is the one held, so destroying an
        // older activity does not drop a newer one.
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    // vivo needs none of the following.
    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus, IDispatcherCb cb) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void openMiniGame(IDispatcherCb cb) {
    }

    @Override
    public void openMiniGame(Map<String, Object> param, IDispatcherCb cb) {
    }

    @Override
    public void openUserCenter(Activity activity, IDispatcherCb cb) {
    }

    @Override
    public void handleExtraEvent(Activity activity, String type, String[] parameter) {
    }
}
