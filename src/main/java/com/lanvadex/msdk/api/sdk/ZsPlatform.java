/*
 * Keeps the SDK's platform state in static fields and gives the default behaviour that subclasses
 * replace by overriding the protected hooks. The constructor must run first: it stores the init
 * bean and listener in static fields and builds pdata, which init(), login() and the statistics
 * calls then read. init() and login() go through initPaltform and loginPaltform, so overriding a
 * hook changes both the public call and the way its result is reported. Results reach the game
 * through initListener, with 1 for success and 2 for failure; the lifecycle methods do nothing
 * here.
 */
package com.lanvadex.msdk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravaRa.view.RyBaseDialog;
import com.bravaRa.view.RyTraditionalLoginDialog;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.TgQQvipListener;
import com.lanvadex.msdk.http.RequestParams;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's own platform (platform id "1") and the base of the channel platforms, which override
 * its platform methods. Own platform: init succeeds at once, login shows the login screen.
 */
public class ZsPlatform {
    /**
     * Static and overwritten by each constructor call, so every instance shares the bean of the
     * most recent construction.
     */
    public static InitBeanmayi init;
    /**
     * Static like init: every instance reports to the listener passed to the last constructor
     * call.
     */
    public static TgPlatFormListener initListener;
    /**
     * Common request info built by the constructor from the context, Wi-Fi IP and version; empty
     * until the first construction.
     */
    public static String pdata = "";
    public static int realNameLimit;
    /**
     * When true at service start, the online service runs the real-name loop every Cycletime
     * seconds.
     */
    public static boolean is_service = false;
    /**
     * Interval in seconds for the real-name loop described above; 300 is five minutes.
     */
    public static int Cycletime = 300;

    protected Context context;
    /**
     * Built once per instance from the constructor's context and used for every server call in
     * this class.
     */
    protected RequestManager requestManager;
    protected boolean upingData25g;
    protected boolean is_enter_gameview;
    protected boolean isonlienPal;

    /**
     * The statics are set before pdata is built, and pdata reads init, so a null init throws a
     * NullPointerException here.
     */
    public ZsPlatform(Context ctx, InitBeanmayi init, TgPlatFormListener initListener) {
        this.context = ctx;
        ZsPlatform.init = init;
        ZsPlatform.initListener = initListener;
        requestManager = new RequestManager(ctx);
        pdata = OutilTool.addcommantinfo(ctx, init.getWifiIp(), init.getVersion());
    }

    /**
     * Passes the static listener, so a subclass's initPaltform gets whichever listener the last
     * constructor stored.
     */
    public void init(boolean is_landscape) {
        initPaltform(initListener, is_landscape);
    }

    /**
     * Starts with empty params and login info and an account-switch flag of 0; the base
     * loginPaltform reads none of these.
     */
    public void login() {
        loginPaltform(new RequestParams(), new LoginInfomayi(), 0);
    }

    /**
     * The own platform needs no setup, so it reports success at once with an empty bundle;
     * is_landscape is not read here.
     */
    protected void initPaltform(TgPlatFormListener initListener, boolean is_landscape) {
        initListener.InitCallback(1, new Bundle());
    }

    /**
     * This hook and the empty ones below do nothing here, and no method in this class calls them;
     * subclasses may override them.
     */
    protected void overTimePlatfromDeal() {
    }

    /**
     * Whatever type the dialog reports, the game gets LoginCallback 1 with the dialog's bundle;
     * params, loginInfo and the account-switch flag are not read in this default.
     */
    protected void loginPaltform(RequestParams params, LoginInfomayi loginInfo, int is_changeAccount) {
        new RyTraditionalLoginDialog(context, initListener, init, requestManager, 1, this, true, new RealNameSingleListener() {
            @Override
            public void onCallback_sucees(int type, Bundle bundle) {
                initListener.LoginCallback(1, bundle);
            }
        }).show();
    }

    protected void payPaltform(RequestParams params, Context context, HashMap<String, String> payInfo, JSONObject orderJson) {
    }

    protected void chooseThirdLogin(String enterType, Bundle bundle, RyBaseDialog dialog) {
    }

    protected void polling_judge() {
    }

    protected void game_more_realname() {
    }

    protected void game_more_realname_login(Bundle para, int bangdingstate) {
    }

    /**
     * Sends the login statistic with a null second argument and the given pdata; autoLoginByToken
     * calls it after a token match.
     */
    public void logininfo(RequestManager rManager, Context context, InitBeanmayi init, String pdata) {
        rManager.statisticsLoginInfo(init, null, pdata);
    }

    /**
     * Same shape as logininfo but for the login-power statistic; nothing in this class calls it.
     */
    public void loginPower(RequestManager rManager, Context context, InitBeanmayi init, String pdata) {
        rManager.statisticsLoginPower(init, null, pdata);
    }

    /**
     * Login with a device account's token: the token must be one the server lists for this
     * device; a token it does not list fails with LoginCallback 2.
     */
    public void autoLoginByToken(int loginType, String phone, final String token) {
        // The cast requires the constructor's context to be an Activity; any other Context throws
        // a ClassCastException here.
        requestManager.getAccountByDevice((Activity) context, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                // Stays null when the reply is not JSON or has no info array, so the loop is
                // skipped and the call ends as a failure.
                JSONArray accounts = null;
                try {
                    accounts = new JSONObject(result).optJSONArray("info");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Linear search for an exact token match, and the first match wins: with info
                // [{token a, uid 7}, {token b, uid 9}] and token b, the globals are filled from
                // the second entry.
                for (int i = 0; accounts != null && i < accounts.length(); i++) {
                    JSONObject account = accounts.optJSONObject(i);
                    if (token.equals(account.optString("token"))) {
                        // The global login state is filled before the callback, so the game's
                        // handler can read it.
                        LoginInfomayi.zhognshangUid = account.optString("uid");
                        LoginInfomayi.zhognshangToken = token;
                        LoginInfomayi.zhognshangAccount = account.optString("account");
                        LoginInfomayi.zhognshangPhone = account.optString("phone");
                        // Status 1 is set before the statistic, which is sent with init.
                        init.setStatus("1");
                        logininfo(requestManager, context, init, pdata);
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", LoginInfomayi.zhognshangUid);
                        bundle.putString("token", token);
                        initListener.LoginCallback(1, bundle);
                        return;
                    }
                }
                // Reached on an empty list or when nothing matches; the message is dropped because
                // onRequestError reports fixed text.
                onRequestError("token invalid");
            }

            @Override
            public void onRequestError(String error) {
                Bundle bundle = new Bundle();
                // The server's error text is not forwarded; the game always gets this fixed
                // message with code 2.
                bundle.putString("errorMessage", "登录失败");
                initListener.LoginCallback(2, bundle);
            }

            @Override
            public void onRequestTimeout(String timeout) {
                // A timeout is handled the same as any other error.
                onRequestError(timeout);
            }
        });
    }

    /**
     * Only writes a log line; it neither sends ChangeAccountCallback nor clears the login state.
     */
    public void changeAccount1(Context context) {
        BaseZHwanCore.sendLog("切换账号");
    }

    public void exitGame(Context context) {
        // Reports exit success at once and closes nothing itself.
        initListener.ExitCallback(1, new Bundle());
    }

    /**
     * Sends the offline statistic, clears the login state and reports LoginOutCallback 1.
     */
    public void zhuxiao(Context context) {
        // The offline statistic goes out before the login globals are cleared.
        requestManager.statisticsOnline(false, context, init);
        LoginInfomayi.zhognshangUid = "";
        LoginInfomayi.zhognshangPhone = "";
        LoginInfomayi.zhognshangToken = "";
        LoginInfomayi.zhognshangAccount = "";
        // -1 marks an unknown age, while the text fields are reset to empty strings.
        LoginInfomayi.age = -1;
        initListener.LoginOutCallback(1, new Bundle());
    }

    /**
     * Does nothing here, and the listener is never called.
     */
    public void tgpla_qq_members(HashMap<String, String> map, TgQQvipListener listener) {
    }

    /**
     * The own platform has no pay channel: the order is refused.
     */
    public void pay(Context context, HashMap<String, String> payInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("errorMessage", "不支持的支付");
        // payInfo is never read, so every order gets this same refusal.
        initListener.payCallback(2, bundle);
    }

    /**
     * The activity lifecycle forwards from here to onRequestPermissionsResult are all empty;
     * subclasses may override them.
     */
    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
