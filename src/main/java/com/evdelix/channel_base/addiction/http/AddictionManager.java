/*
 * Holds the anti-addiction answer for the player on the shared instance from getInstance. check
 * posts the user id to the addiction endpoint through RequestManager, which delivers the answer on
 * the main thread. On success it records the level and minutes. For a weak or strong level it also
 * opens AddicationActivity, with the level in the "authType" extra. The listener passed to check
 * is kept so that logout can report a logout later.
 */
package com.evdelix.channel_base.addiction.http;

import android.app.Activity;
import android.content.Intent;

import com.evdelix.channel_base.addiction.activity.AddicationActivity;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.common.UnionUrl;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the union server after login whether the player must verify their identity, shows the
 * verification page when so, and keeps the playable minutes it answered (-1 = no limit).
 */
public class AddictionManager {
    /**
     * Levels as auth_type sends them; only WEAK and STRONG make check open the page.
     */
    public static final int AUTH_NONE = 0;
    public static final int AUTH_WEAK = 1;
    public static final int AUTH_STRONG = 2;

    private static final AddictionManager INSTANCE = new AddictionManager();
    /**
     * Both keep these defaults until a check succeeds, and a failed check leaves the last values
     * in place.
     */
    private int authType = AUTH_NONE;
    private int canPlayTime = -1;
    private IAccountActionListener logoutListener;

    public static AddictionManager getInstance() {
        return INSTANCE;
    }

    /**
     * logoutListener logs the channel out when the page closes with no playable time left.
     */
    public void check(final Activity activity, String userId, IAccountActionListener logoutListener) {
        // Stored before the request, so logout already works while the reply is pending; each new
        // check replaces the earlier listener.
        this.logoutListener = logoutListener;
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        RequestManager.request(UnionUrl.ADDICTION_URL, params, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                authType = data.optInt("auth_type", AUTH_NONE);
                // Missing keys fall back to the defaults, so a reply with data {} reads as level 0
                // and no limit.
                canPlayTime = data.optInt("can_play_time", -1);
                // For example, auth_type 2 with an activity opens the page, while 0, 3 or a null
                // activity only records the values.
                if ((authType == AUTH_WEAK || authType == AUTH_STRONG) && activity != null) {
                    startAuth(activity, authType);
                }
            }

            @Override
            public void onFail(int code, String message) {
                LogUtil.e("addiction check failed " + code + " " + message);
            }
        });
    }

    public void startAuth(Activity activity, int authType) {
        Intent intent = new Intent(activity, AddicationActivity.class);
        intent.putExtra("authType", authType);
        activity.startActivity(intent);
    }

    public int getAuthType() {
        return authType;
    }

    public int getCanPlayTime() {
        return canPlayTime;
    }

    /**
     * Does nothing before the first check, because no listener is stored yet.
     */
    public void logout() {
        if (logoutListener != null) {
            logoutListener.onAccountLogout();
        }
    }
}
