/*
 * Connects a game to the ZSwanCore channel SDK and reports results back through one ISDKListener.
 * onCreate initialises ZSwanCore and registers callbacks. A successful init starts Login; login
 * and account-switch results fill userId and token before they reach the listener; logout clears
 * them and starts Login again. Role data arrives as JSON strings and is remapped to the key names
 * sent with sendInfoAboutGame, payment and exit go through SDKPay and SDKExit, and the Activity
 * lifecycle methods forward to ZSwanCore. setListener has to be called before onCreate, pay or
 * onBackPressed, because those callbacks call the listener without a null check.
 */
package com.ixlerex.tzchannellibrary.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.ixlerex.tzchannellibrary.channelsdk.SDKExit;
import com.ixlerex.tzchannellibrary.channelsdk.SDKLogin;
import com.ixlerex.tzchannellibrary.channelsdk.SDKPay;
import com.ixlerex.tzchannellibrary.channelsdk.listener.IExitListener;
import com.ixlerex.tzchannellibrary.channelsdk.listener.ILoginListener;
import com.ixlerex.tzchannellibrary.channelsdk.listener.IPayListener;
import com.ixlerex.tzchannellibrary.ixlerex.listener.ISDKListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IXLEREX {
    private ISDKListener listener;
    private String CP_ID;
    private String userId;
    private String token;
    private static IXLEREX instance;

    /**
     * Created on the first call; every later call returns the same instance, so all callers share
     * one login state.
     */
    public static IXLEREX getInstance(){
        if(instance == null){
            instance = new IXLEREX();
        }
        return instance;
    }

    public void setListener(ISDKListener listener){
        this.listener = listener;
    }

    public String getUserId(){
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getCP_ID() {
        return CP_ID;
    }

    public void sdkInit(Application application){

    }

    /**
     * Starts the login flow. On success uid and token are stored before the listener is told, so
     * getUserId and getToken already return them inside LoginSuccess; without a listener both
     * outcomes are only recorded or dropped.
     */
    public void Login(Activity activity){
        SDKLogin.ucSdkLogin(activity, new ILoginListener() {
            @Override
            public void LoginSuccess(String uid, String token,String data) {
                userId = uid;
                IXLEREX.this.token = token;
                if(listener != null){
                    listener.LoginSuccess(uid,IXLEREX.this.token, data);
                }
            }

            @Override
            public void LoginFail(String message, int code) {
                if(listener != null){
                    listener.LoginFail(message,code);
                }
            }
        });
    }


    public void switchAccount(Activity activity) {
        ZSwanCore.getInstance().changeAccount(activity);
    }

    /**
     * Each value is read with optString, so a missing key is sent as an empty string; invalid JSON
     * is only printed and nothing is sent.
     */
    public void roleUpgrade(Activity activity, String role) {
        try {
            JSONObject JsonRole = new JSONObject(role);
            HashMap roleInfo = new HashMap();
            roleInfo.put("serverId", JsonRole.optString("server_id"));
            roleInfo.put("serverName", JsonRole.optString("server_name"));
            roleInfo.put("roleid", JsonRole.optString("role_id"));
            roleInfo.put("rolename", JsonRole.optString("role_nick"));
            roleInfo.put("roleLevel", JsonRole.optString("level"));
            roleInfo.put("roleCTime", JsonRole.optString("create_role_time"));
            // Current time in whole seconds as text, e.g. 1234567 ms gives "1234".
            roleInfo.put("roleLevelMTime", System.currentTimeMillis()/1000+"");
            roleInfo.put("vip", JsonRole.optString("vip_level"));
            ZSwanCore.getInstance().sendInfoAboutGame("postRoleLevel", roleInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportUserData(Context context, String role) {
        try {
            JSONObject JsonRole = new JSONObject(role);
            // optInt gives 0 for a missing or non-numeric is_reg, so such input is handled as an
            // existing role; any value other than 0 or 1 sends nothing.
            int isRegist = JsonRole.optInt("is_reg");
            //是否是创建角色
            if (isRegist == 1) {
                // A new role sends four events with the same map, createRoleInfo first, and also
                // uses create_role_time as its level-change time.
                HashMap roleInfo = new HashMap();
                roleInfo.put("serverId",JsonRole.optString("server_id"));
                roleInfo.put("serverName", JsonRole.optString("server_name"));
                roleInfo.put("roleid", JsonRole.optString("role_id"));
                roleInfo.put("rolename", JsonRole.optString("role_nick"));
                roleInfo.put("roleLevel", JsonRole.optString("level"));
                roleInfo.put("roleCTime", JsonRole.optString("create_role_time"));
                roleInfo.put("roleLevelMTime", JsonRole.optString("create_role_time"));
                roleInfo.put("vip", JsonRole.optString("vip_level"));
                ZSwanCore.getInstance().sendInfoAboutGame("createRoleInfo", roleInfo);
                ZSwanCore.getInstance().sendInfoAboutGame("enterGameView", roleInfo);
                ZSwanCore.getInstance().sendInfoAboutGame("loginServerBefore", roleInfo);
                ZSwanCore.getInstance().sendInfoAboutGame("loginServer", roleInfo);
            } else if (isRegist == 0) {
                // An existing role skips createRoleInfo and stamps the level-change time with the
                // current time in seconds.
                HashMap roleInfo = new HashMap();
                roleInfo.put("serverId", JsonRole.optString("server_id"));
                roleInfo.put("serverName", JsonRole.optString("server_name"));
                roleInfo.put("roleid", JsonRole.optString("role_id"));
                roleInfo.put("rolename", JsonRole.optString("role_nick"));
                roleInfo.put("roleLevel", JsonRole.optString("level"));
                roleInfo.put("roleCTime", JsonRole.optString("create_role_time"));
                roleInfo.put("roleLevelMTime", System.currentTimeMillis()/1000+"");
                roleInfo.put("vip", JsonRole.optString("vip_level"));
                ZSwanCore.getInstance().sendInfoAboutGame("enterGameView", roleInfo);
                ZSwanCore.getInstance().sendInfoAboutGame("loginServerBefore", roleInfo);
                ZSwanCore.getInstance().sendInfoAboutGame("loginServer", roleInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void goodMiss(String transNo){

    }

    /**
     * The SDK's payment results go to the listener: a failure always becomes an empty message with
     * code 1005, and the cancel and carrier messages are not passed on.
     */
    public void pay(Activity act, String orderInfo) {
        SDKPay.pay(act, orderInfo, new IPayListener() {
            @Override
            public void PaySuccess(String message) {
                listener.PaySuccess(message);
            }

            @Override
            public void PayFail(String message) {
                listener.PayFail("",1005);
            }

            @Override
            public void PayCancel(String message) {
                listener.PayCancel();
            }

            @Override
            public void CallCarrierPay(String message) {
                listener.CallCarrierPay();
            }
        });
    }

    /**
     * Hands the back press to SDKExit; the listener's exit runs only when SDKExit calls back.
     */
    public void onBackPressed(Activity act) {
        SDKExit.sdkExit(act, new IExitListener() {
            @Override
            public void exitListener() {
                listener.exit();
            }
        });
    }

    public void onCreate(final Activity activity){
        // These callbacks treat only code 1 as success. A successful init starts Login at once, so
        // no separate Login call is needed after onCreate.
        ZSwanCore.getInstance().init(activity, "151", new TgPlatFormListener() {
            @Override
            public void InitCallback(int code, Bundle bundle) {
                if(code == 1){
                    Login(activity); // 初始化成功后自动跳转登录
                }
            }

            @Override
            public void LoginCallback(int code, Bundle bundle) {
                // A login finished inside ZSwanCore takes uid and token from the bundle and passes
                // an empty data string; any other code reaches LoginFail with a fixed message and
                // that code.
                if(code == 1){
                    userId = bundle.getString("uid");
                    token = bundle.getString("token");
                    listener.LoginSuccess(userId,token,"");
                }else{
                    listener.LoginFail("登录失败",code);
                }
            }

            @Override
            public void ChangeAccountCallback(int code, Bundle bundle) {
                // An account switch reports the new account through LoginSuccess; any other code
                // is ignored and the old uid and token stay.
                if(code == 1){
                    userId = bundle.getString("uid");
                    token = bundle.getString("token");
                    listener.LoginSuccess(userId,token,"");
                }
            }

            @Override
            public void ExitCallback(int code, Bundle data) {
                // Code 1 ends the whole process with System.exit(0); other codes leave the app
                // running.
                if(code == 1){
                    System.exit(0);
                }
            }

            @Override
            public void LoginOutCallback(int code, Bundle data) {
                // userId and token are cleared and the game is told it is no longer logged in
                // before Login starts again.
                userId = null;
                token = null;
                listener.LoginFail("已注销",code);
                Login(activity); // 注销后自动跳转登录
            }


            @Override
            public void payCallback(int code, Bundle bundle) {
                // Payment results arriving here go to SDKPay.payResult rather than straight to the
                // listener.
                SDKPay.payResult(code, bundle);
            }
        });
    }

    /**
     * This and the lifecycle methods below forward each event to the ZSwanCore singleton; the
     * Activity argument is not passed on.
     */
    public void onStart(Activity activity){
        ZSwanCore.getInstance().onStart();
    }

    public void onResume(Activity activity){
        ZSwanCore.getInstance().onResume();
    }

    public void onPause(Activity activity){
        ZSwanCore.getInstance().onPause();
    }

    public void onStop(Activity activity){
        ZSwanCore.getInstance().onStop();
    }

    public void onDestroy(Activity activity){
        ZSwanCore.getInstance().onDestroy();
    }

    public void onRestart(Activity activity){
        ZSwanCore.getInstance().onRestart();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        ZSwanCore.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    protected void onNewIntent(Intent intent){
        ZSwanCore.getInstance().onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig){
        ZSwanCore.getInstance().onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        ZSwanCore.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * Same forwarding as the one-argument overload.
     */
    public void onWindowFocusChanged(Activity activity,boolean hasFocus) {
        ZSwanCore.getInstance().onWindowFocusChanged(hasFocus);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        ZSwanCore.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * Passes the delivery data to the listener under a fixed channel label with an empty third
     * argument, and always returns true.
     */
    public boolean goodsLssue(String data){
        listener.goodsLssue("vivo",data,"");
        return true;
    }
}
