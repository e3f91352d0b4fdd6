/*
 * Adapts the ZsPlatform base to a channel SDK reached through static ChannelInterface calls. It
 * initialises the channel, runs the channel login and then exchanges the channel uid and session
 * id for a server token, and it forwards purchases, account switching, logout, exit and Activity
 * lifecycle events. Login results flow from ChannelInterface callbacks into
 * requestManager.loginPlatformRequst and then doLoginCallback, which stores the token and uid in
 * static LoginInfomayi fields. pay reads those static fields and doLogout clears them, so orders
 * depend on a prior successful login. Results reach the game only through initListener callbacks,
 * with code 1 for success and 2 for failure.
 */
package com.lanvadex.msdk.api.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.TgQQvipListener;
import com.lanvadex.msdk.http.RequestParams;
import com.bravaRa.view.RyBaseDialog;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EvdelixSdkWan extends ZsPlatform {

    private boolean isLoginAuto = false;
    private int isChangeAccount = 1;
    /**
     * Holds the value from the most recent loginPaltform call, because the server login runs later
     * inside a channel callback; changeAccount1 reuses it for the login after a switch.
     */
    private LoginInfomayi mLoginInfo;
    private RequestParams params;
    /**
     * Starts at 10 and is overwritten by the rate field of each successful order response.
     */
    private int payRatio = 10;
    /**
     * Init, login, switch and lifecycle calls cast this to Activity; exitGame, zhuxiao and
     * doEvdelixPay cast the context they are given instead.
     */
    private Context mContext = this.context;
    private InitBeanmayi mInitBeanmayi;

    public EvdelixSdkWan(Context ctx, InitBeanmayi init, TgPlatFormListener initListener) {
        super(ctx, init, initListener);
        this.mInitBeanmayi = init;
    }

    @Override
    protected void initPaltform(TgPlatFormListener initListener, boolean is_landscape) {
        // The channel receives onCreate before init, and both calls need the context to be an
        // Activity for the cast to succeed.
        ChannelInterface.onCreate((Activity) mContext);
        if (mContext instanceof Activity) {
            Log.e("zss", "Activity");
        }
        ChannelInterface.init((Activity) mContext, true, new IDispatcherCb() {
            @Override
            public void onFinished(int code, JSONObject jsonObject) {
                // Code 0 is the only success: init reports 1 with an empty Bundle, and any other
                // code reports 2 with an errorMessage.
                if (code == 0) {
                    BaseZHwanCore.sendLog("大蓝 SDK 初始化完成");
                    ZsPlatform.initListener.InitCallback(1, new Bundle());
                } else {
                    BaseZHwanCore.sendLog("大蓝 SDK 初始化失败");
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMessage", "初始化失败");
                    ZsPlatform.initListener.InitCallback(2, bundle);
                }
            }
        });
    }

    @Override
    protected void overTimePlatfromDeal() {

    }

    @Override
    protected void loginPaltform(final RequestParams params, LoginInfomayi loginInfo, int is_changeAccount) {
        // Clears the inherited upingData25g flag at the start of each login, as changeAccount1
        // also does.
        upingData25g = false;

        // Saved so that the channel login callback, which runs later, can pass it to the server
        // request.
        this.mLoginInfo = loginInfo;
        this.isChangeAccount = is_changeAccount;
        doLogin();
    }

    private void doLogin() {
        // Only code 0 sends the server login request; any other code, like a failed server login,
        // gives LoginCallback 2.
        ChannelInterface.login((Activity) mContext, new IDispatcherCb() {
            @Override
            public void onFinished(int code, JSONObject jsonObject) {
                if (code == 0) {
                    // The server request carries the game and channel identifiers reported by
                    // ChannelInterface, plus the channel's uid and session_id.
                    final RequestParams params = new RequestParams();
                    params.put("game_id", ChannelInterface.getGameId());
                    params.put("channel_id", ChannelInterface.getChannelID());
                    params.put("game_name", ChannelInterface.getGameName());
                    params.put("game_ver", ChannelInterface.getGameVersion());
                    params.put("game_channel_id", ChannelInterface.getGameChannelId());
                    // optString returns an empty string when the key is absent, so a missing uid
                    // or session_id is still sent instead of failing here.
                    String uid = jsonObject.optString("uid");//用户ID
                    String sessionId = jsonObject.optString("session_id");
                    requestManager.loginPlatformRequst(params, "", sessionId, uid, mLoginInfo, new RequestCallBack() {
                        @Override
                        public void onRequestSuccess(String response) {
                            doLoginCallback(response);
                        }

                        @Override
                        public void onRequestError(String error) {
                            Bundle bundle = new Bundle();
                            bundle.putString("errorMessage", "登录失败");
                            initListener.LoginCallback(2, bundle);
                        }

                        @Override
                        public void onRequestTimeout(String timeout) {
                            // A timeout is handled the same way as an error, so the game receives
                            // the same LoginCallback 2.
                            onRequestError(timeout);
                        }
                    }, init, false);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMessage", "登录失败");
                    initListener.LoginCallback(2, bundle);
                }

            }
        }, new ActionListenerAdapter() {
            // A logout reported by the channel through this listener runs doLogout directly, the
            // same cleanup that zhuxiao runs on code 22.
            @Override
            public void onAccountLogout() {
                super.onAccountLogout();
                BaseZHwanCore.sendLog("Evdelix SDK 内注销");
                doLogout();
            }
        });
    }

    /**
     * 登陆接口回调结果
     *
     * @param msg
     */
    private void doLoginCallback(String msg) {
        // Records the completion time on the shared init bean before parsing, so the time is
        // stamped even when the response reports failure.
        init.setLogintime2(System.currentTimeMillis());
        JSONObject datas;
        try {
            datas = new JSONObject(msg);
            // getBoolean throws JSONException if status is missing or not a boolean; control then
            // goes to the catch below, which only prints the stack trace.
            if (datas.getBoolean("status")) {
                init.setStatus("1");
                // info holds two credential pairs. token/uid belong to this platform and are
                // stored statically and sent to the game, while ptoken/puid are forwarded to the
                // channel through onLoginRsp.
                JSONObject object = new JSONObject(msg).getJSONObject("info");
                LoginInfomayi.zhognshangToken = object.getString("token");
                LoginInfomayi.zhognshangUid = object.getString("uid");
                String puid = object.getString("puid");
                String ptoken = object.getString("ptoken");
                Bundle bundle = new Bundle();
                bundle.putString("uid", LoginInfomayi.zhognshangUid);
                bundle.putString("token", LoginInfomayi.zhognshangToken);
                BaseZHwanCore.sendLog("---------- EVDELIX 登录成功 ----------");
                init.setInfo("多平台登陆成功" + msg);
                // LoginCallback 1 fires before is_new is read, so the game already has the login
                // even if a later getInt or the registration fails.
                initListener.LoginCallback(1, bundle);
                int is_new = object.getInt("is_new");//该用户是否为当前游戏的新玩家 1为新玩家
                // Only a first-time player (is_new 1) gets an extra account registered; that
                // request is asynchronous and replaces the static uid and token when it succeeds.
                if (is_new == 1) {
                    registerRyAccount(LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken, puid);
                }
                //关键参数上传给研发端
                JSONObject json = new JSONObject();
                json.put("code", 0);
                JSONObject login_json = new JSONObject();
                login_json.put("uid", puid);
                login_json.put("token", ptoken);
                json.put("loginInfo", login_json);
                // The channel receives {"code":0,"loginInfo":{"uid":puid,"token":ptoken}}.
                ChannelInterface.onLoginRsp(json.toString());
                requestManager.statisticsLoginInfo(init, null, pdata);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("errorMessage", "登录失败");
                initListener.LoginCallback(2, bundle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //注册入山账号
    private void registerRyAccount(String uid, String token, String puid) {
        requestManager.regist(init, pdata, uid, puid, token, new RequestCallBack() {

            @Override
            public void onRequestSuccess(String result) {
                // Stamps login time and current memory on init again when the registration answer
                // arrives.
                init.setLogintime2(System.currentTimeMillis());
                init.setLoginmemory2(OutilTool.getMemory(context));
                JSONObject data;
                try {
                    data = new JSONObject(result);
                    if (data.getBoolean("status")) {
                        init.setStatus("1");
                        JSONObject object = data.getJSONObject("info");
                        // Rebuilds the response as a map holding only status, flag, url and the
                        // four info fields, so init.setInfo stores a reduced JSON copy.
                        HashMap<String, Object> infoMap = new HashMap<String, Object>();
                        infoMap.put("uid", object.get("uid"));
                        infoMap.put("account", object.get("account"));
                        infoMap.put("password", object.get("password"));
                        infoMap.put("token", object.get("token"));

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("status", data.get("status"));
                        map.put("flag", data.get("flag"));
                        map.put("url", data.get("url"));
                        map.put("info", infoMap);
                        init.setInfo(OutilTool.mapToJson(map));
                        // Saves the registered account and password to the local user list through
                        // SPUtils.
                        SPUtils.putUserToList(context, object.getString("account"), object.getString("password"), true);
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", object.getString("uid") + "");
                        bundle.putString("token", object.getString("token") + "");
                        // On success these static fields replace the ones set by doLoginCallback,
                        // so pay and setPayMap then use the registered account's uid and token.
                        LoginInfomayi.zhognshangAccount = object.getString("account");
                        LoginInfomayi.zhognshangUid = object.getString("uid");
                        LoginInfomayi.zhognshangToken = object.getString("token");
                        logininfo(requestManager, context, init, pdata);
                    } else {
                        // On failure the token is blanked, which makes pay reject orders until
                        // another login succeeds.
                        init.setStatus("0");
                        init.setInfo(data.getString("info") + "");
                        LoginInfomayi.zhognshangToken = "";

                    }
                    // loginPower runs after both branches, whether the registration status was
                    // true or false.
                    loginPower(requestManager, context, init, pdata);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String error) {

            }

            @Override
            public void onRequestTimeout(String timeout) {

            }
        }, false);
    }

    @Override
    protected void payPaltform(RequestParams requestparams, Context context, HashMap<String, String> pay_msg, JSONObject orderJson) {

    }

    @Override
    protected void chooseThirdLogin(String enterType, Bundle shanyanBundle, RyBaseDialog dialog) {

    }

    @Override
    protected void polling_judge() {

    }

    @Override
    protected void game_more_realname() {

    }

    @Override
    protected void game_more_realname_login(Bundle para, int bangdingstate) {

    }

    /**
     * Calls the base implementation first, then asks the channel to switch accounts. A code 0
     * result repeats the server login from doLogin using mLoginInfo from the last loginPaltform
     * call; any other code sends no callback.
     */
    @Override
    public void changeAccount1(final Context context) {
        super.changeAccount1(context);

        isLoginAuto = false;
        upingData25g = false;
        BaseZHwanCore.sendLog("changeAccount1");
        ChannelInterface.switchAccount((Activity) mContext, new IDispatcherCb() {
            @Override
            public void onFinished(int code, JSONObject jsonObject) {
                // Logs every switch result, including codes that are otherwise ignored.
                BaseZHwanCore.sendLog("onFinished: " + code + " ,JSONObject--" + jsonObject);
                if (code == 0) {
                    final RequestParams params = new RequestParams();
                    params.put("game_id", ChannelInterface.getGameId());
                    params.put("channel_id", ChannelInterface.getChannelID());
                    params.put("game_name", ChannelInterface.getGameName());
                    params.put("game_ver", ChannelInterface.getGameVersion());
                    params.put("game_channel_id", ChannelInterface.getGameChannelId());
                    String uid = jsonObject.optString("uid");//用户ID
                    String sessionId = jsonObject.optString("session_id");
                    requestManager.loginPlatformRequst(params, "", sessionId, uid, mLoginInfo, new RequestCallBack() {
                        @Override
                        public void onRequestSuccess(String response) {
                            doLoginCallback(response);
                        }

                        @Override
                        public void onRequestError(String error) {
                            Bundle bundle = new Bundle();
                            bundle.putString("errorMessage", "登录失败");
                            initListener.LoginCallback(2, bundle);
                        }

                        @Override
                        public void onRequestTimeout(String timeout) {
                            onRequestError(timeout);
                        }
                    }, init, false);
                }
            }
        });
    }

    @Override
    public void exitGame(final Context context) {
        BaseZHwanCore.sendLog("退出游戏");
        ChannelInterface.exit((Activity) context, new IDispatcherCb() {
            @Override
            public void onFinished(int code, JSONObject jsonObject) {
                if (code != 25) {
                    // 26 时由游戏自己弹出退出确认框
                    if (code == 26) {
                        // The positive button only dismisses the dialog. Only the negative button
                        // reports ExitCallback 1, which leaves the actual exit to the initListener
                        // receiver.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("确定要退出游戏吗？");
                        builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                initListener.ExitCallback(1, new Bundle());
                            }
                        });
                        builder.create().show();
                    }
                } else if (jsonObject.optInt("content", 33) != 33) {
                    initListener.ExitCallback(1, new Bundle());
                }
            }
        });
    }

    /**
     * Sends an offline statistic, clears the session flags and every static LoginInfomayi identity
     * field, resets age to -1, and then reports LoginOutCallback 1. After this, pay rejects orders
     * because the token is empty.
     */
    private void doLogout() {
        requestManager.statisticsOnline(false, context, init);
        is_enter_gameview = false;
        isonlienPal = false;
        LoginInfomayi.zhognshangUid = "";
        LoginInfomayi.zhognshangPhone = "";
        LoginInfomayi.zhognshangToken = "";
        LoginInfomayi.zhognshangAccount = "";
        LoginInfomayi.age = -1;
        initListener.LoginOutCallback(1, new Bundle());
    }

    @Override
    public void zhuxiao(Context context) {
        BaseZHwanCore.sendLog("退出登录 Evdelix");
        ChannelInterface.logout((Activity) context, new IDispatcherCb() {
            @Override
            public void onFinished(int code, JSONObject jsonObject) {
                BaseZHwanCore.sendLog("Evdelix logout: " + code + "   " + jsonObject);
                if (22 == code) {
                    doLogout();
                }
            }
        });
    }

    @Override
    public void tgpla_qq_members(HashMap<String, String> map, TgQQvipListener listener) {

    }

    @Override
    public void pay(final Context context, HashMap<String, String> playInfo) {
        // An empty token means no login has succeeded, or doLogout or a failed registration has
        // cleared it. The order is rejected with payCallback 2 before any request is sent.
        if (LoginInfomayi.zhognshangToken.equals("")) {
            Toast.makeText(context, "请先登录账号", Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            bundle.putString("errorMessage", "未登录");
            initListener.payCallback(2, bundle);
            return;
        }
        Log.e("zss", playInfo.toString());
        // setPayMap changes the caller's map in place, adding identity and device fields before
        // the map is sent as the order request.
        setPayMap(playInfo, init);
        doPurchase(playInfo);
    }

    private void doPurchase(final HashMap<String, String> payInfo) {
        RequestParams requestparams = new RequestParams();
        // The order request goes through EvdelixRequestManager.INSTANCE, not the inherited
        // requestManager.
        EvdelixRequestManager.INSTANCE.purchaseOrder(context, payInfo, requestparams, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String response) {
                BaseZHwanCore.sendLog("下单 Response：" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.optBoolean("status");
                    if (status) {
                        JSONObject infoJson = jsonObject.getJSONObject("info");
                        String order = infoJson.optString("order");
                        String rate = infoJson.optString("rate");//当前游戏的充值兑换比例
                        // rate arrives as a string; for example "10" becomes payRatio 10.
                        payRatio = Integer.parseInt(rate);

                        // A response with status true but an empty order id is reported as a parse
                        // error, not as an order error.
                        if (TextUtils.isEmpty(order)) {
                            BaseZHwanCore.sendLog("OrderId 为空");
                            Bundle bundle = new Bundle();
                            bundle.putString("errorMessage", "解析错误");
                            initListener.payCallback(2, bundle);
                        } else {
                            doEvdelixPay(order, payInfo);
                        }
                    } else {
                        BaseZHwanCore.sendLog("订单错误");
                        Bundle bundle = new Bundle();
                        bundle.putString("errorMessage", "订单错误");
                        initListener.payCallback(2, bundle);
                    }
                } catch (JSONException e) {
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMessage", "解析错误");
                    initListener.payCallback(2, bundle);
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String error) {
                BaseZHwanCore.sendLog("网络错误" + error);
                Bundle bundle = new Bundle();
                bundle.putString("errorMessage", "网络错误");
                initListener.payCallback(2, bundle);
            }

            @Override
            public void onRequestTimeout(String timeout) {
                BaseZHwanCore.sendLog("超时" + timeout);
                Bundle bundle = new Bundle();
                bundle.putString("errorMessage", "下单请求超时");
                initListener.payCallback(2, bundle);
            }
        }, false);
    }

    /**
     * Passes the server order id and the role, server and goods fields from payInfo to
     * ChannelInterface.buy; goodsNum must parse as an integer.
     */
    private void doEvdelixPay(String orderId, HashMap<String, String> payInfo) {
        // money is in yuan, whole or with cents. Example: "30.00" -> 3000 fen, "6.50" -> 650 fen.
        String money = payInfo.get("money");
        // intValue drops any fraction left after the shift, so for example "0.015" becomes 1 fen.
        int amountInFen = new BigDecimal(money).movePointRight(2).intValue();//分了，大蓝是分
        ChannelInterface.buy((Activity) context, orderId,
                payInfo.get("roleid"),//订单所属角色ID
                payInfo.get("rolename"),//订单所属角色名称
                payInfo.get("roleLevel"),//订单所属角色等级
                payInfo.get("server"),//订单所属角色的游戏服ID
                payInfo.get("serverName"),//订单所属角色的游戏服名称
                payInfo.get("goodName"),//订单名称
                payInfo.get("goodsId"),//订单所属道具ID
                payInfo.get("gooddescribe"),//订单描述
                Integer.parseInt(payInfo.get("goodsNum")),//购买数量
                amountInFen,//订单金额(分)
                EvdelixRequestManager.notifyUrl,//支付结果通知地址
                "", new IDispatcherCb() {
                    @Override
                    public void onFinished(int code, JSONObject jsonObject) {
                        BaseZHwanCore.sendLog("大蓝支付回调，Code: " + code + "，Response：" + jsonObject);
                        Bundle bundle = new Bundle();
                        // Code 0 is success. 11 and 14 are failures and 12 is a cancellation, and
                        // all three are reported as payCallback 2. Any other code sends no
                        // payCallback.
                        switch (code) {
                            case 0:
                                bundle.putString("errorMessage", "充值完成");
                                initListener.payCallback(1, bundle);
                                break;
                            case 14:
                            case 11:
                                bundle.putString("errorMessage", "充值失败");
                                initListener.payCallback(2, bundle);
                                break;
                            case 12:
                                bundle.putString("errorMessage", "充值取消");
                                initListener.payCallback(2, bundle);
                                break;
                            default:
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        ChannelInterface.onStart((Activity) mContext);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        ChannelInterface.onRestart((Activity) mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        ChannelInterface.onResume((Activity) mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        ChannelInterface.onPause((Activity) mContext);
    }

    @Override
    public void onStop() {
        super.onStop();
        ChannelInterface.onStop((Activity) mContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChannelInterface.onDestroy((Activity) mContext);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelInterface.onNewIntent((Activity) mContext, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChannelInterface.onActivityResult((Activity) mContext, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ChannelInterface.onWindowFocusChanged((Activity) mContext, hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChannelInterface.onRequestPermissionsResult((Activity) mContext, requestCode, permissions, grantResults);
    }

    /**
     * Both kpid and pkid receive getPkId(). token, account and uid come from the static login
     * fields, so they reflect the most recent login or registration.
     */
    private void setPayMap(HashMap<String, String> payMap, InitBeanmayi data) {
        payMap.put("game", data.getGameId());
        payMap.put("userIP", data.getWifiIp());
        payMap.put("pid", data.getPlatform());
        payMap.put("cid", data.getChannel());
        payMap.put("areaid", data.getArea());
        // pdata is built by OutilTool from the context, the Wi-Fi IP and the version stored on
        // init.
        payMap.put("pdata", OutilTool.addcommantinfo(context, data.getWifiIp(), data.getVersion()));
        payMap.put("aid", data.getAdId());
        payMap.put("atype", data.getAdType());
        payMap.put("token", LoginInfomayi.zhognshangToken);
        payMap.put("account", LoginInfomayi.zhognshangAccount);
        payMap.put("uid", LoginInfomayi.zhognshangUid);
        payMap.put("kpid", data.getPkId());
        payMap.put("pkid", data.getPkId());
        payMap.put("pcid", data.getPcId());
        payMap.put("lid", data.getLid());
        payMap.put("mac", data.getMac());
        payMap.put("appid", data.getAppId());
    }
}
