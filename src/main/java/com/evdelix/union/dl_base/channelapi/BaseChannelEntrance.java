/*
 * Forwards a game's SDK calls to a channel implementation held in _channelAPI, which
 * loadChannelImp fills by reflectively calling a static instantialize method on a class looked up
 * by name; loadChannelImp must succeed before init reaches toInit, which dereferences _channelAPI
 * without a check. init sets up the retry manager and device info, may ask for the phone-state
 * permission, and then calls initChannel, which sends an activation request and starts the
 * channel's own init. isInit turns true only when that init reports 0, and the guarded account and
 * payment methods throw until then. Lifecycle callbacks are posted to the activity's UI thread and
 * forwarded to the channel's user API, while buy creates a server order first and hands its result
 * to the channel's pay API.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.evdelix.net_retry.EvdelixRetryManager;
import com.evdelix.net_retry.EvdelixRetryModel;
import com.evdelix.net_retry.callback.IRetryBeforeListener;
import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IChannelAPI;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_base.utils.AgentPermissionSwitchUtil;
import com.evdelix.union.dl_common.common.DeviceInfo;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.evdelix.union.dl_common.common.UnionUrl;
import com.evdelix.union.dl_common.exception.EvdelixRuntimeException;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.IPermissionCallback;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.union.dl_common.utils.PermissionTools;
import com.evdelix.union.dl_common.utils.PreferenceUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseChannelEntrance implements IChannelAPI {

    /**
     * The channel implementation that every call forwards to. Methods without a null check
     * dereference it directly, so they rely on loadChannelImp having set it.
     */
    protected ChannelAPI _channelAPI = null;
    /**
     * Set only in toInit's callback when the channel's init returns 0. Methods guarded by it throw
     * EvdelixRuntimeException while it is false.
     */
    protected boolean isInit = false;

    protected static final String TAG = BaseChannelEntrance.class.getSimpleName();

    protected Activity mActivity;
    /**
     * Preference key read in init, defaulting to true when absent. A stored false skips the
     * phone-state permission request.
     */
    public static final String PERMISSION_CAN_REQUEST = "permission_can_request";
    /**
     * Set after initChannel is called on any of the three init paths. onResume and onPause return
     * early until then.
     */
    private boolean isChannelInitStarted = false;

    /**
     * init does not wait for the channel. It sets up shared services and then reaches initChannel
     * either directly or from the permission callback.
     */
    @Override
    public void init(final Activity activity, final boolean isDebug, final IDispatcherCb cb) {
        LogUtil.d("BaseChannelEntranceAgentSDK init test");
        mActivity = activity;
        //重试机制初始化
        EvdelixRetryManager.getInstance().init(mActivity, new IRetryBeforeListener() {
            @Override
            public void onBefore(EvdelixRetryModel evdelixRetryModel) {
                // The retry hook only logs each model before a retry.
                LogUtil.d("onBefore==>" + evdelixRetryModel.toString());
            }
        });
        //获取相关信息
        DeviceInfo.getInstance().init(activity);
        // The request happens only when the stored flag and AgentPermissionSwitchUtil both allow
        // it. Init continues from the callback whether the permission is granted or denied, so a
        // refusal never blocks channel init.
        if (PreferenceUtil.getBoolean(activity,PERMISSION_CAN_REQUEST, true) &&
                AgentPermissionSwitchUtil.imeiPermissionSwitch(activity)) {
            //请求读取手机状态权限
            PermissionTools.getInstance().requestReadPhonePermission(activity, new IPermissionCallback() {
                @Override
                public void onPermissionSuccess() {
                    LogUtil.d("requestReadPhonePermission onPermissionSuccess");
                    // Channel init is deferred until the user answers the permission dialog.
                    initChannel(activity, isDebug, cb);
                    isChannelInitStarted = true ;
                }

                @Override
                public void onPermissionFail() {
                    LogUtil.d("requestReadPhonePermission onPermissionFail");
                    initChannel(activity, isDebug, cb);
                    isChannelInitStarted = true ;
                }
            });
        } else {
            // With no permission request, channel init starts at once.
            initChannel(activity, isDebug, cb);
            isChannelInitStarted = true ;
        }
    }

    /**
     * 初始化渠道
     */
    protected void initChannel(final Activity activity, final boolean isDebug, final IDispatcherCb cb) {
        // The activation request does not block init. toInit runs straight after it, and the
        // request's result is only logged, so a failed activation does not stop channel init.
        requestActive();
        toInit(activity, isDebug, cb);
    }

    /**
     * 激活接口
     */
    protected void requestActive() {
        // No parameters are added, so the activation request sends an empty map.
        HashMap<String, Object> params = new HashMap<>();
        RequestManager.request(UnionUrl.ACTIVE_URL, params, new HttpCallback<JSONObject>() {
            @Override
            public void onFail(int error, String message) {
                LogUtil.d("init onFail code:" + error + ",error" + message);
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (data != null) {
                    LogUtil.d("init onSuccess" + data.toString());
                }
            }
        });
    }

    @Override
    public boolean isLogined() {
        // Throws instead of returning false when the channel init has not yet reported success.
        if(!isInit){
            throw new EvdelixRuntimeException("invoke isLogined, sdk not init");
        }
        return _channelAPI.getUserAPI().isLogined();
    }

    @Override
    public String getToken() {

        if(!isInit){
            throw new EvdelixRuntimeException("invoke getToken, sdk not init");
        }
        return _channelAPI.getUserAPI().getToken();
    }

    @Override
    public String getPayToken() {

        if(!isInit){
            throw new EvdelixRuntimeException("invoke getPayToken, sdk not init");
        }
        return _channelAPI.getPayAPI().getPayToken();
    }

    @Override
    public boolean onLoginRsp(String info) {
        if(!isInit){
            throw new EvdelixRuntimeException("invoke onLoginRsp, sdk not init");
        }
        return _channelAPI.getUserAPI().onLoginRsp(info);
    }

    @Override
    public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
        // Reports game action 13 before login. Subclasses that override login without calling
        // super, such as ChannelEntrance, skip this report.
        DataReportManager.reportGameActionData(13, "");
        realLogin(activity, cb, accountActionListener);
    }

    @Override
    public void buy(final Activity activity, final String tradeSn,
                    final String roleUid, final String roleName, final String roleLevel, final String serverId, final String serverName,
                    final String productname, final String productID,
                    final String payInfo, final int productCount,final int realPayMoney,
                    final String callbackUrl, final String extra_data, final IDispatcherCb cb) {

        if(!isInit){
            throw new EvdelixRuntimeException("invoke buy, sdk not init");
        }

        // The dialog is modal and cannot be cancelled. It is dismissed in both onFail and
        // onSuccess of the order request, so each outcome closes it.
        final ProgressDialog pd = ProgressDialog.show(activity, null, "生成订单中……", true, false);
        /**
         * 请求独代下单
         */
        if(activity == null || _channelAPI == null){
            LogUtil.d("activity or _channelAPI is null");
        }
        // Order fields for the server's order endpoint. tradeSn is the game's own order number,
        // and amount is realPayMoney as passed.
        Map<String, Object> params = new HashMap<>();
        //根据订单号从服务器请求 payToken
        params.put("user_id", getUid());
        params.put("game_role_id", roleUid);
        params.put("game_role_name", roleName);
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("goods_id", productID);
        params.put("goods_name", productname);
        params.put("trade_sn", tradeSn);
        params.put("amount", realPayMoney);
        params.put("callback_url", callbackUrl);//游戏回调url
        params.put("game_role_level", roleLevel);
        //额外透传参数extra_data
        if(!TextUtils.isEmpty(extra_data)){
            params.put("extra_data", extra_data);
        }


        // Zone fields come from the channel's current role info when there is one. optString gives
        // an empty string for missing keys.
        if(_channelAPI.getUserAPI().getCurRoleInfo() != null){
            params.put("zone_id",_channelAPI.getUserAPI().getCurRoleInfo().optString("zoneId"));
            params.put("zone_name",_channelAPI.getUserAPI().getCurRoleInfo().optString("zoneName"));
        }
        RequestManager.request(UnionUrl.PAY_ORDER_ULR, params, new HttpCallback<JSONObject>(){

            @Override
            public void onFail(int error, String message) {
                LogUtil.e("下单结果："+message);
                // Failure is reported as code 11 with a msg made of the message and the error
                // code. For example, error 500 with message "timeout" gives "timeout,code :500".
                pd.dismiss();
                try {
                    JSONObject result = new JSONObject();
                    result.put("msg",message+",code :"+error);
                    cb.onFinished(11,result);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                pd.dismiss();
                JSONObject failResult = new JSONObject();
                try {
                    LogUtil.d("请求独代下单结果："+result);
                    if(result != null){
                        // The server's order_sn becomes the pay token given to the channel in
                        // place of tradeSn, and its callback_url replaces the game's callbackUrl.
                        String payToken = result.optString("order_sn");
                        String payCallbackUrl = result.optString("callback_url");
                        // Both values must be non-empty. A missing key yields an empty string from
                        // optString, so it also ends here with code 11.
                        if(TextUtils.isEmpty(payToken) || TextUtils.isEmpty(payCallbackUrl)){
                            failResult.put("msg","order_sn 或者 callback_url 为空");
                            cb.onFinished(11, failResult);
                            return;
                        }
                        _channelAPI.getPayAPI().buy(activity, payToken, roleUid, roleName, roleLevel, serverId, serverName, productname,
                                productID, payInfo, productCount,realPayMoney, payCallbackUrl, extra_data, new IDispatcherCb() {
                                    @Override
                                    public void onFinished(int retCode, JSONObject data) {
                                        // The channel's result code is passed on, but its data is
                                        // replaced with null.
                                        cb.onFinished(retCode, null);
                                    }
                                });
                    }else{
                        failResult.put("msg","支付失败");
                        cb.onFinished(11, failResult);
                    }
                }catch (JSONException e){
                    // A JSONException while filling failResult is still reported as code 11, with
                    // whatever failResult holds at that point.
                    cb.onFinished(11, failResult);
                }
            }
        });

    }

    @Override
    public void logout(final Activity activity, final IDispatcherCb cb) {

        if(!isInit){
            throw new EvdelixRuntimeException("invoke logout, sdk not init");
        }
        // The channel logout runs on the UI thread. Code 22 from the channel clears the cached
        // logged-in flag before the result is passed on unchanged.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                _channelAPI.getUserAPI().logout(activity, new IDispatcherCb() {
                    @Override
                    public void onFinished(int retCode, JSONObject data) {
                        if(retCode == 22){
                            if(_channelAPI.getUserAPI().getUserInfo() != null){
                                _channelAPI.getUserAPI().getUserInfo().setIsLogined(false);
                            }
                        }
                        cb.onFinished(retCode, data);
                    }
                });
            }
        });
    }

    @Override
    public String getUid() {

        // There is no isInit guard, but it needs _channelAPI to be loaded.
        return _channelAPI.getUserAPI().getUid();
    }

    @Override
    public String getZeusUserId() {

        // The base facade returns null here. It does not ask the channel.
        return null;
    }

    @Override
    public String getGameVersion() {

        return UnionSdkInfo.getInstance().getVersionName();
    }

    @Override
    public String getGameId() {

        return UnionSdkInfo.getInstance().getGameId();
    }

    @Override
    public String getGameChannelId() {

        return UnionSdkInfo.getInstance().getGameChannelId();
    }

    @Override
    public String getGameName() {

        return DeviceInfo.getInstance().getAppName();
    }

    @Override
    public DLUserInfo getUserInfo() {

        // Returns null even though the channel's user API keeps user info, which logout and
        // realLogin read.
        return null;
    }

    /**
     * initCfg does nothing in the base entrance.
     */
    @Override
    public void initCfg() {

    }

    @Override
    public String getChannelID() {

        return UnionSdkInfo.getInstance().getChannelId();
    }

    @Override
    public JSONObject getCurRoleInfo() {

        // Returns null rather than the channel's current role info, which buy reads directly.
        return null;
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode,
                                 final Intent data) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Forwarded to the channel object itself rather than to its user API.
                _channelAPI.onActivityResult(activity, requestCode, resultCode, data);
            }
        });
    }

    @Override
    public void onRestart(final Activity activity) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Callbacks that check _channelAPI become no-ops when no channel implementation
                // was loaded.
                if(_channelAPI != null){
                    _channelAPI.getUserAPI().onRestart(activity);
                }
            }
        });
    }

    @Override
    public void onStop(final Activity activity) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if(_channelAPI != null){
                    _channelAPI.getUserAPI().onStop(activity);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(final Activity activity, final Bundle outState) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                _channelAPI.getUserAPI().onSaveInstanceState(activity, outState);
            }
        });
    }

    @Override
    public void onCreate(final Activity activity) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(_channelAPI != null){
                    _channelAPI.getUserAPI().onCreate(activity);
                }
            }
        });
    }

    @Override
    public void onNewIntent(final Activity activity, final Intent intent) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                _channelAPI.getUserAPI().onNewIntent(activity, intent);
            }
        });
    }

    @Override
    public void onResume(Activity activity, IDispatcherCb iDispatcherCb) {
        // The caller's callback is ignored, and the call goes to the single-argument overload.
        onResume(activity);
    }

    @Override
    public void onResume(final Activity activity) {
        // Skips forwarding until init has reached initChannel, for example while the permission
        // dialog from init is still open.
        if(!isChannelInitStarted){
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if(_channelAPI != null){
                    // The channel's resume result is discarded.
                    _channelAPI.getUserAPI().onResume(activity, new IDispatcherCb() {
                        @Override
                        public void onFinished(int i, JSONObject jsonObject) {

                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPause(final Activity activity) {
        if(!isChannelInitStarted){
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if(_channelAPI != null){
                    _channelAPI.getUserAPI().onPause(activity);
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus, IDispatcherCb iDispatcherCb) {
        // The caller's callback is dropped, and the channel receives a null callback.
        onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onWindowFocusChanged(final Activity activity, final boolean hasFocus) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                _channelAPI.getUserAPI().onWindowFocusChanged(activity, hasFocus,null);
            }
        });
    }

    @Override
    public void onStart(final Activity activity) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                _channelAPI.getUserAPI().onStart(activity);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // PermissionTools sees the result first, which is what lets the pending permission
                // callback in init run. The channel then receives the same result.
                PermissionTools.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
                _channelAPI.getUserAPI().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        });
    }

    @Override
    public void onApplicationEvent(int eventCode, Object... data) {

        // Runs on the caller's thread and is not posted to the UI thread.
        _channelAPI.onApplicationEvent(eventCode, data);
    }

    @Override
    @Deprecated
    public boolean switchAccount(final Activity activity, final IDispatcherCb cb) {

        // Returns true at once, before the posted work runs. The isInit check therefore runs on
        // the UI thread, so its exception is raised there and not to the caller.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if(!isInit){
                    throw new EvdelixRuntimeException("invoke switchAccount, sdk not init");
                }
                _channelAPI.getUserAPI().switchAccount(activity, cb);
            }
        });

        return true;
    }

    @Override
    public void exit(final Activity activity, final IDispatcherCb cb) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if(_channelAPI != null){
                    // Exit goes to the channel object rather than its user API, and is skipped
                    // when no channel was loaded.
                    _channelAPI.exit(activity, cb);
                }
            }
        });
    }

    @Override
    public boolean hasCertified() {

        // Neither this method nor getUserAge checks isInit before reading the channel's user API.
        return _channelAPI.getUserAPI().hasCertified();
    }

    @Override
    @Deprecated
    public void realName(final Activity activity) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                _channelAPI.getUserAPI().realName(activity);
            }
        });
    }

    @Override
    public void realName(Activity activity, IDispatcherCb iDispatcherCb) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                _channelAPI.getUserAPI().realName(activity,iDispatcherCb);
            }
        });
    }

    @Override
    public boolean isSupportSwitchAccount() {
        if(!isInit){
            throw new EvdelixRuntimeException("invoke isSupportSwitchAccount, sdk not init");
        }
        return _channelAPI.getUserAPI().isSupportSwitchAccount();
    }

    @Override
    public int getUserAge() {
        return _channelAPI.getUserAPI().getUserAge();
    }

    @Override
    public void onConfigurationChanged(final Activity activity, final Configuration newConfig) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                _channelAPI.getUserAPI().onConfigurationChanged(activity, newConfig);
            }
        });
    }

    @Override
    @Deprecated
    public void openMiniGame(IDispatcherCb iDispatcherCb) {
        // Runs on the caller's thread, like handleExtraEvent and the other openMiniGame overload.
        _channelAPI.getUserAPI().openMiniGame(iDispatcherCb);
    }

    @Override
    public void openMiniGame(Map<String, Object> param, IDispatcherCb iDispatcherCb) {
        _channelAPI.getUserAPI().openMiniGame(param, iDispatcherCb);
    }

    @Override
    public void openUserCenter(Activity activity, IDispatcherCb callback) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                _channelAPI.getUserAPI().openUserCenter(activity, callback);
            }
        });
    }

    @Override
    public void handleExtraEvent(Activity activity, String type, String[] parameter) {
        _channelAPI.getUserAPI().handleExtraEvent(activity, type, parameter);
    }

    @Override
   public void onDestroy(final Activity activity) {
        // Device info is cleaned up synchronously, before the channel's onDestroy, which is posted
        // to the UI thread.
        DeviceInfo.getInstance().onDestroy(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_channelAPI != null){
                    _channelAPI.getUserAPI().onDestroy(activity);
                }
            }
        });
    }

    /**
     * Calls the static no-argument instantialize method of a class found by its fixed name and
     * casts the result to ChannelAPI. Each of the four reflective exceptions is printed, logged as
     * a warning and swallowed, leaving _channelAPI unchanged. A ClassCastException from the cast
     * is not caught.
     */
    public void loadChannelImp() {
        try {
            Class<?> cl = Class.forName("com.evdelix.union.dl_base.channelapi.Instantializer");
            Method m = cl.getMethod("instantialize");
            _channelAPI = (ChannelAPI) m.invoke(null);
            LogUtil.d("ChannelInterface load real channel implement");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtil.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: " + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtil.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogUtil.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: " + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogUtil.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: " + e.getMessage());
        }
    }

    /**
     * Posts twice to the UI thread, so the channel login runs one queue turn later. The channel's
     * result goes straight to cb. The account listener is wrapped so that a logout raised by the
     * channel first clears the cached logged-in flag and then notifies the game's listener.
     */
    public void realLogin(final Activity activity, final IDispatcherCb cb, final IAccountActionListener accountActionListener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d("BaseChannelEntrance  login");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _channelAPI.getUserAPI().login(activity, new IDispatcherCb() {
                            @Override
                            public void onFinished(int retCode, JSONObject data) {
                                cb.onFinished(retCode, data);
                            }
                        }, new ActionListenerAdapter(){
                            // Only onAccountLogout is overridden. Other account events follow
                            // ActionListenerAdapter's behaviour.
                            @Override
                            public void onAccountLogout() {
                                if(_channelAPI.getUserAPI().getUserInfo() != null){
                                    LogUtil.d("setIsLogined for false");
                                    _channelAPI.getUserAPI().getUserInfo().setIsLogined(false);
                                }
                                accountActionListener.onAccountLogout();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Runs the channel's init on the UI thread. Code 0 sets isInit before the result is posted
     * back, so cb already sees the SDK as initialised. Any other code leaves isInit false but is
     * still reported to cb with its data.
     */
    protected void toInit(final Activity activity, final boolean isDebug, final IDispatcherCb cb) {
        activity.runOnUiThread(new Runnable() {
            public void run() {

                _channelAPI.init(activity, isDebug, new IDispatcherCb() {
                    public void onFinished(final int retCode, final JSONObject data) {
                        LogUtil.d("BaseChannelEntrance AgentSDK init retCode = " + retCode);
                        if(retCode == 0){
                            isInit = true ;

                        }
                        // The result is posted again, so cb runs in a later UI message even when
                        // the channel calls back on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                LogUtil.d("BaseChannelEntrance init onFinished");
                                cb.onFinished(retCode, data);
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * The JSONObject overload does nothing. Only the HashMap overload forwards role data.
     */
    @Override
    public void uploadUserData(Activity activity, JSONObject gameRoleData){
    }
    @Override
    public void uploadUserData(final Activity activity, final HashMap<String, Object> params){
           activity.runOnUiThread(new Runnable() {
            public void run() {
                // optInt defaults to 0 when action is missing or not numeric, so such calls count
                // as below 6. For example, action 3 before init throws on the UI thread, while
                // action 6 passes.
                JSONObject gameRoleData = new JSONObject(params);
                int action = gameRoleData.optInt("action");

                if(!isInit && action<6){
                    throw new EvdelixRuntimeException("invoke uploadUserData, sdk not init");
                }
                // The channel receives a second JSONObject built from the same params.
                _channelAPI.getUserAPI().uploadUserData(activity,new JSONObject(params));
            }
        });
    }
}
