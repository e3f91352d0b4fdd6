/*
 * Connects the union dispatcher to the vivo game SDK. init starts the SDK with the game id and
 * reports 0, and exit runs the vivo exit dialog. The user and pay APIs are created together, and
 * the pay API holds the user API so buy can check sign-in and read the uid. The json helper builds
 * the callback payloads that all three vivo classes send.
 */
package com.evdelix.union_dl.evdelix_vivo;

import android.app.Activity;
import android.content.Intent;

import com.evdelix.union.dl_base.channelapi.ChannelAPI;
import com.evdelix.union.dl_base.channelapi.PayApi;
import com.evdelix.union.dl_base.channelapi.UserApi;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.vivo.gamesdk.VivoGameSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The vivo channel behind Instantializer.
 */
public class VivoChannelAPI implements ChannelAPI {
    /**
     * Values sent as "content" with exit result 25, so the receiver can tell a confirm from a
     * cancel.
     */
    static final int EXIT_CONFIRM = 0;
    static final int EXIT_CANCEL = 33;

    private final VivoUserApi userApi = new VivoUserApi();
    /**
     * Shares the single userApi instance, so buy sees the same login that was made through
     * getUserAPI.
     */
    private final VivoPayApi payApi = new VivoPayApi(userApi);

    @Override
    public UserApi getUserAPI() {
        return userApi;
    }

    @Override
    public PayApi getPayAPI() {
        return payApi;
    }

    @Override
    public void init(Activity activity, boolean isDebug, IDispatcherCb cb) {
        VivoGameSdk.init(activity, UnionSdkInfo.getInstance().getGameId());
        // Reports 0 as soon as VivoGameSdk.init returns; no SDK callback is awaited here.
        cb.onFinished(0, new JSONObject());
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onApplicationEvent(int eventCode, Object... data) {
    }

    /**
     * The vivo exit dialog answers 25 (content 33 when the player stays); without the SDK the game
     * confirms on its own (26).
     */
    @Override
    public void exit(Activity activity, final IDispatcherCb cb) {
        if (!VivoGameSdk.isInited()) {
            cb.onFinished(26, new JSONObject());
            return;
        }
        VivoGameSdk.exit(activity, new VivoGameSdk.ExitCallback() {
            @Override
            public void onExitConfirm() {
                cb.onFinished(25, json("content", EXIT_CONFIRM));
            }

            @Override
            public void onExitCancel() {
                cb.onFinished(25, json("content", EXIT_CANCEL));
            }
        });
    }

    /**
     * The callback data of the vivo channel: {key1: value1, key2: value2, ...}.
     */
    static JSONObject json(Object... keyValues) {
        JSONObject data = new JSONObject();
        try {
            // Reads keyValues as key, value pairs, with each key a String. For example,
            // json("uid", "7", "session_id", "t") gives {"uid":"7","session_id":"t"}.
            for (int i = 0; i < keyValues.length; i += 2) {
                data.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return data;
    }
}
