/*
 * Most calls go through get, which builds the shared entrance the first time and then hands the
 * same one back. onLoginRsp and the game and channel getters read the field directly instead. They
 * therefore need an earlier call that brought an activity, because the field stays null until get
 * has run. The facade keeps no other state; each method forwards its arguments unchanged.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Intent;

import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.common.UnionSdkInfo;

import java.util.HashMap;

/**
 * Static facade over one ChannelEntrance. The entrance is created on the first call that brings an
 * activity; it reads the union config and loads the channel implementation before anything else.
 */
public class ChannelInterface {
    /**
     * Assigned only in get and never cleared, so all later activities share this one entrance for
     * as long as the class is loaded.
     */
    private static ChannelEntrance entrance;

    /**
     * synchronized, so two threads cannot both see null and build two entrances. The config is
     * loaded before the entrance and its channel implementation are created, so it is already in
     * place for them. If the config file cannot be read, UnionSdkInfo only logs the failure, the
     * entrance is still built, and the config getters answer empty strings. After the first call,
     * the activity passed here is used only by the method that called get.
     */
    private static synchronized ChannelEntrance get(Activity activity) {
        if (entrance == null) {
            UnionSdkInfo.getInstance().init(activity);
            entrance = new ChannelEntrance();
            entrance.loadChannelImp();
        }
        return entrance;
    }

    /**
     * Any of the lifecycle, account or payment calls can be the first one and create the entrance,
     * since each of them passes its activity to get.
     */
    public static void onCreate(Activity activity) {
        get(activity).onCreate(activity);
    }

    public static void init(Activity activity, boolean isDebug, IDispatcherCb cb) {
        get(activity).init(activity, isDebug, cb);
    }

    public static void login(Activity activity, IDispatcherCb cb, IAccountActionListener listener) {
        get(activity).login(activity, cb, listener);
    }

    /**
     * Needs an earlier activity-bearing call, because it reads entrance without going through get.
     */
    public static boolean onLoginRsp(String json) {
        return entrance.onLoginRsp(json);
    }

    public static void switchAccount(Activity activity, IDispatcherCb cb) {
        get(activity).switchAccount(activity, cb);
    }

    public static void logout(Activity activity, IDispatcherCb cb) {
        get(activity).logout(activity, cb);
    }

    public static void exit(Activity activity, IDispatcherCb cb) {
        get(activity).exit(activity, cb);
    }

    /**
     * The arguments go on in the same order, and count and amount stay ints with no conversion
     * here.
     */
    public static void buy(Activity activity, String orderId, String roleId, String roleName, String roleLevel,
                           String serverId, String serverName, String goodsName, String goodsId, String desc,
                           int count, int amount, String notifyUrl, String extra, IDispatcherCb cb) {
        get(activity).buy(activity, orderId, roleId, roleName, roleLevel, serverId, serverName, goodsName, goodsId,
                desc, count, amount, notifyUrl, extra, cb);
    }

    public static void uploadUserData(Activity activity, HashMap<String, Object> params) {
        get(activity).uploadUserData(activity, params);
    }

    /**
     * Like onLoginRsp, these getters skip get and need the entrance to exist already.
     */
    public static String getGameId() {
        return entrance.getGameId();
    }

    public static String getChannelID() {
        return entrance.getChannelID();
    }

    public static String getGameName() {
        return entrance.getGameName();
    }

    public static String getGameVersion() {
        return entrance.getGameVersion();
    }

    public static String getGameChannelId() {
        return entrance.getGameChannelId();
    }

    public static void onStart(Activity activity) {
        get(activity).onStart(activity);
    }

    public static void onRestart(Activity activity) {
        get(activity).onRestart(activity);
    }

    public static void onResume(Activity activity) {
        get(activity).onResume(activity);
    }

    public static void onPause(Activity activity) {
        get(activity).onPause(activity);
    }

    public static void onStop(Activity activity) {
        get(activity).onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        get(activity).onDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        get(activity).onNewIntent(activity, intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        get(activity).onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        get(activity).onWindowFocusChanged(activity, hasFocus);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        get(activity).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
