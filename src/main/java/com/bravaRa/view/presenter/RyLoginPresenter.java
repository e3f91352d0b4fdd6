/*
 * Runs the login screen's account flows against a RequestManager: phone registration, account
 * registration, account login, one-tap phone login, SMS code requests and password reset. The
 * register and login methods build a LoginInfomayi from an InitBeanmayi: game, platform, channel,
 * area, IP, a public-key-encrypted password and a pdata string. They send it and handle the reply
 * in an anonymous RequestCallBack. On success they fill the static LoginInfomayi session fields,
 * store a reduced JSON summary on the init bean, give the RyLoginView a Bundle and then call
 * loginPower. Every failure, and both success notices for SMS and password reset, reach the view
 * through setOnfailture with one of the integer codes declared here.
 */
package com.bravaRa.view.presenter;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.DeviceMonitorUtil;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.soldano.report.ZsReport;
import com.bravaRa.view.com.RyLoginWelcomeDialog;
import com.bravaRa.view.com.RyWaitProgressDialog;
import com.bravaRa.view.imview.RyLoginView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter bound to one RyLoginView; no method returns a result, and every network outcome is
 * pushed back through loginview from inside a callback.
 */
public class RyLoginPresenter extends RyBasePresenter<RyLoginView> {
    /**
     * Codes passed as the first argument of setOnfailture. The view must check the code to tell
     * real failures from the success notices 5 (SMS sent) and 6 (password changed), so the values
     * must stay distinct.
     */
    public static final int register_fail = 1;
    public static final int get_account = 2;
    public static final int login_fail = 3;
    public static final int FIND_TEMP_ACCOUNT_FAIL = 4;
    public static final int LOGIN_ERROR_THIRD = 7;
    public static final int SEND_CODE_SECCUSS = 5;
    public static final int CHANGE_PWD_SECCUSS = 6;
    /**
     * Set once in the constructor and read by callbacks when replies arrive, so assigning another
     * view redirects replies that are still pending.
     */
    public RyLoginView loginview;
    /**
     * Static, so one list is shared by every presenter instance and lasts for the whole process.
     */
    public static List<String> deviceUidList = new ArrayList<>();
    public RyLoginPresenter(RyLoginView view) {
        this.loginview = view;
    }

    /**
     * Phone-number registration: phoneNumber goes to loginRegist next to the request object. On
     * success the reply's phone, not its account, is used as the display name, summary account and
     * welcome-dialog name.
     */
    public void registerAccount(final Context context, RequestManager rManager, final TgPlatFormListener loginListener, String userName, String pw,String phoneNumber, InitBeanmayi init) {
        // Clears the static phone before the request, so a value from an earlier session cannot
        // survive; only a successful reply sets it again.
        LoginInfomayi.zhognshangPhone ="";
        LoginInfomayi loginInfo = new LoginInfomayi();
        loginInfo.putUserName(userName);
        // Only the encrypted form of pw goes into the request object; the plain argument is not
        // stored in loginInfo.
        loginInfo.putpwWord(OutilTool.encryptByPublic(pw));
        loginInfo.putthisIp(init.getWifiIp());
        loginInfo.putgameId(init.getGameId());
        loginInfo.putplamId(init.getPlatform());
        loginInfo.putchannel(init.getChannel());
        loginInfo.putareaId(init.getArea());
        // Computed once and made final so the same pdata reaches the request and, from inside the
        // callback, both statistics calls.
        final String pdata = OutilTool.addcommantinfo(context, init.getWifiIp(), init.getVersion());
        loginInfo.putPdata(pdata);

        rManager.loginRegist(init, loginInfo, phoneNumber, new RequestCallBack() {
            @Override
            public void onRequestError(String error) {
                // A network error is reported to the view and also sent to ZsReport as a register
                // event with isRegisterSuccess "0".
                loginview.setOnfailture(register_fail, "网络错误");
                HashMap<String,String> map = new HashMap<>();
                map.put("isRegisterSuccess","0");
                map.put("registerType","mobile");
                ZsReport.getInstance().onRegisterEvent(context,map);
            }
            // A field of the callback rather than a local, so it keeps the last parsed reply
            // between calls.
            JSONObject object;
            @Override
            public void onRequestSuccess(String result) {
                try{
                    // Login time in milliseconds and memory are written to init before parsing, so
                    // they are set even when the reply is rejected or fails to parse.
                    Date date = new Date(System.currentTimeMillis()); // 当前系统时间
                    init.setLogintime2(date.getTime());
                    init.setLoginmemory2(OutilTool.getMemory(context));

                    object = new JSONObject(result);
                    // getBoolean throws JSONException when status is missing or not a boolean. The
                    // catch below then reports register_fail and skips loginPower.
                    boolean state = object.getBoolean("status");
                    if (state) {
                        init.setStatus("1");
                        JSONObject object2 = new JSONObject(result);
                        JSONObject info = object2.getJSONObject("info");
                        // realnamelimit3 is a string that itself holds JSON and is parsed a second
                        // time. If it is missing or malformed, the success path stops here with
                        // init status already set to "1".
                        JSONObject shiming = new JSONObject(info.getString("realnamelimit3"));
                        String uid = info.getString("uid");
                        DeviceMonitorUtil.recordDevice(context, info.getString("uid"), init.getIdfa());
                        Map<String,Object> map = new HashMap<String,Object>();
                        Map<String,Object> reducedInfo = new HashMap<String,Object>();
                        // The info that loginPower sends keeps only status, flag, url and
                        // info{uid, account} instead of the whole response. In this overload account
                        // is filled from phone.
                        map.put("status",object.get("status"));
                        // get throws when flag or url is absent, so a successful reply must carry
                        // status, flag and url at the top level.
                        map.put("flag",object.get("flag"));
                        map.put("url",object.get("url"));
                        reducedInfo.put("uid",info.get("uid"));
                        reducedInfo.put("account",info.get("phone"));
                        map.put("info",reducedInfo);
                        // For a reply whose info holds uid U and phone P (plus token and other
                        // keys), the summary becomes
                        // {"status":true,"flag":…,"url":…,"info":{"uid":U,"account":P}}; every
                        // other info key is dropped.
                        String reducedResult = OutilTool.mapToJson(map);

                        // The only place in this overload that sets the static phone, and only
                        // after the reply parsed this far.
                        LoginInfomayi.zhognshangPhone =info.getString("phone");
                        init.setInfo(reducedResult);
                        rManager.getUserAge(context,uid);
                        Bundle bundle = new Bundle();
                        // The bundle given to registOnsuccess carries only uid, token and name,
                        // with name taken from phone.
                        bundle.putString("uid", ""+info.getString("uid"));
                        bundle.putString("token", "" +info.getString("token"));
                        bundle.putString("name", ""+info.getString("phone"));
                        // Reading account here means a reply without account throws before any
                        // session field is assigned, and the catch reports failure.
                        System.out.println("account:"+info.getString("account")+"   uid:"+ info.getString("uid"));
                        // These statics are read back by setLoginInfo further down, so they must
                        // be assigned before that call.
                        LoginInfomayi.zhognshangAccount = info.getString("account");
                        LoginInfomayi.zhognshangUid =info.getString("uid");
                        LoginInfomayi.zhognshangToken =info.getString("token");

                        logininfo(rManager, context, init, pdata);
                        // optInt yields 0 when realnamelimit is missing or not numeric.
                        ZsPlatform.realNameLimit = info.optInt("realnamelimit");
                        loginview.registOnsuccess(loginListener, bundle);
                        GameTimeStatisticUtil.recordGameLimitInfo(shiming,uid,context,rManager);
                        new RyLoginWelcomeDialog(context,info.getString("phone"),info.getString("uid")).show();
                        OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid,LoginInfomayi.zhognshangToken, LoginInfomayi.zhognshangAccount);
                        HashMap<String,String> registerEvent = new HashMap<>();
                        registerEvent.put("isRegisterSuccess","1");
                        registerEvent.put("registerType","mobile");
                        // is_post_back defaults to 1, so a reply without it still sends the
                        // register event; only a value other than 1, such as 0, suppresses it.
                        boolean isPostback = info.optInt("is_post_back", 1) == 1;
                        BaseZHwanCore.sendLog("注册是否向渠道回传："+isPostback);
                        if(isPostback) {
                            ZsReport.getInstance().onRegisterEvent(context, registerEvent);
                        }
                    } else {
                        // Rejected reply: status "0", the server's info text becomes init info,
                        // the token is cleared and age is set to -1. Both branches then fall
                        // through to loginPower, which only a JSONException skips.
                        init.setStatus("0");
                        JSONObject obb = new JSONObject(result);
                        init.setInfo(""+obb.getString("info"));
                        LoginInfomayi.zhognshangToken  ="";
                        LoginInfomayi.age = -1;
                        loginview.setOnfailture(register_fail, obb.getString("info"));
                        HashMap<String,String> map = new HashMap<>();
                        map.put("isRegisterSuccess","0");
                        map.put("registerType","mobile");
                        ZsReport.getInstance().onRegisterEvent(context,map);
                    }
                    //上传用户登录信息
                    loginPower(rManager, context, init, pdata);

                } catch (JSONException e) {
                    // Only JSONException is caught here, so any other exception thrown inside the
                    // callback leaves it uncaught; the other registration overload catches
                    // Exception.
                    loginview.setOnfailture(register_fail, "失败");
                    HashMap<String,String> map = new HashMap<>();
                    map.put("isRegisterSuccess","0");
                    map.put("registerType","mobile");
                    ZsReport.getInstance().onRegisterEvent(context,map);
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestTimeout(String timeout) {
                // A timeout is handled like a network error, with a different message.
                loginview.setOnfailture(register_fail, "网络超时");
                HashMap<String,String> map = new HashMap<>();
                map.put("isRegisterSuccess","0");
                map.put("registerType","mobile");
                ZsReport.getInstance().onRegisterEvent(context,map);
            }
        }, true);
    }

    /**
     * 注册
     */
    public void registerAccount(final Context context, RequestManager rManager, final TgPlatFormListener loginListener, String userName, String pw, final boolean govAgreement, InitBeanmayi init) {
        // Account registration: no phone number is sent, and govAgreement is passed as the last
        // argument of loginRegist. On success the account fills the summary, bundle name and
        // welcome dialog. zhognshangPhone is never set again here, so it stays as the empty string
        // assigned on this line.
        LoginInfomayi.zhognshangPhone ="";
        LoginInfomayi loginInfo = new LoginInfomayi();
        loginInfo.putUserName(userName);
        loginInfo.putpwWord(OutilTool.encryptByPublic(pw));
        loginInfo.putthisIp(init.getWifiIp());
        loginInfo.putgameId(init.getGameId());
        loginInfo.putplamId(init.getPlatform());
        loginInfo.putchannel(init.getChannel());
        loginInfo.putareaId(init.getArea());
        final String pdata = OutilTool.addcommantinfo(context, init.getWifiIp(), init.getVersion());
        loginInfo.putPdata(pdata);

        rManager.loginRegist(init, loginInfo, new RequestCallBack() {
            @Override
            public void onRequestError(String error) {
                loginview.setOnfailture(register_fail, "网络错误");
                HashMap<String,String> map = new HashMap<>();
                map.put("isRegisterSuccess","0");
                map.put("registerType","mobile");
                ZsReport.getInstance().onRegisterEvent(context,map);
            }
            // Same per-callback holder for the parsed reply as in the phone overload.
            JSONObject object;
            @Override
            public void onRequestSuccess(String result) {
                try{
                    Date date = new Date(System.currentTimeMillis()); // 当前系统时间
                    init.setLogintime2(date.getTime());
                    init.setLoginmemory2(OutilTool.getMemory(context));

                    object = new JSONObject(result);
                    boolean state = object.getBoolean("status");
                    if (state) {
                        init.setStatus("1");
                        JSONObject object2 = new JSONObject(result);
                        JSONObject info = object2.getJSONObject("info");
                        JSONObject shiming = new JSONObject(info.getString("realnamelimit3"));
                        String uid = info.getString("uid");
                        DeviceMonitorUtil.recordDevice(context, info.getString("uid"), init.getIdfa());
                        Map<String,Object> map = new HashMap<String,Object>();
                        Map<String,Object> reducedInfo = new HashMap<String,Object>();
                        map.put("status",object.get("status"));
                        map.put("flag",object.get("flag"));
                        map.put("url",object.get("url"));
                        reducedInfo.put("uid",info.get("uid"));
                        // Unlike the phone overload, the summary's account comes from
                        // info.account.
                        reducedInfo.put("account",info.get("account"));
                        map.put("info",reducedInfo);
                        String reducedResult = OutilTool.mapToJson(map);

                        init.setInfo(reducedResult);
                        rManager.getUserAge(context,uid);
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", ""+info.getString("uid"));
                        bundle.putString("token", "" +info.getString("token"));
                        bundle.putString("name", ""+info.getString("account"));

                        // The bundle also carries account, phone and password; password is the
                        // plain pw argument, captured by the callback because it is effectively
                        // final.
                        bundle.putString("account", ""+info.getString("account"));
                        // getString throws when phone is absent, which sends the whole success
                        // path into the catch.
                        bundle.putString("phone", info.getString("phone"));
                        bundle.putString("password", pw);
                        System.out.println("account:"+info.getString("account")+"   uid:"+ info.getString("uid"));
                        LoginInfomayi.zhognshangAccount = info.getString("account");
                        LoginInfomayi.zhognshangUid =info.getString("uid");
                        LoginInfomayi.zhognshangToken =info.getString("token");

                        logininfo(rManager, context, init, pdata);
                        ZsPlatform.realNameLimit = info.optInt("realnamelimit");
                        loginview.registOnsuccess(loginListener, bundle);
                        // Here the login info is stored before recordGameLimitInfo and the welcome
                        // dialog; the phone overload stores it after them.
                        OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid,
                                LoginInfomayi.zhognshangToken, LoginInfomayi.zhognshangAccount);
                        GameTimeStatisticUtil.recordGameLimitInfo(shiming,uid,context,rManager);
                        new RyLoginWelcomeDialog(context,info.getString("account"),info.getString("uid")).show();
                        HashMap<String,String> registerEvent = new HashMap<>();
                        registerEvent.put("isRegisterSuccess","1");
                        registerEvent.put("registerType","mobile");
                        boolean isPostback = info.optInt("is_post_back", 1) == 1;
                        BaseZHwanCore.sendLog("注册是否向渠道回传："+isPostback);
                        if(isPostback) {
                            ZsReport.getInstance().onRegisterEvent(context, registerEvent);
                        }
                    } else {
                        init.setStatus("0");
                        JSONObject obb = new JSONObject(result);
                        init.setInfo(""+obb.getString("info"));
                        LoginInfomayi.zhognshangToken  ="";
                        LoginInfomayi.age = -1;
                        loginview.setOnfailture(register_fail, obb.getString("info"));
                        HashMap<String,String> map = new HashMap<>();
                        map.put("isRegisterSuccess","0");
                        map.put("registerType","mobile");
                        ZsReport.getInstance().onRegisterEvent(context,map);
                    }
                    //上传用户登录信息
                    loginPower(rManager, context, init, pdata);

                } catch (Exception e) {
                    // Catches any Exception, so runtime errors from the calls above are also
                    // reported as register_fail with a failed register event.
                    loginview.setOnfailture(register_fail, "失败");
                    HashMap<String,String> map = new HashMap<>();
                    map.put("isRegisterSuccess","0");
                    map.put("registerType","mobile");
                    ZsReport.getInstance().onRegisterEvent(context,map);
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestTimeout(String timeout) {
                loginview.setOnfailture(register_fail, "网络超时");
                HashMap<String,String> map = new HashMap<>();
                map.put("isRegisterSuccess","0");
                map.put("registerType","mobile");
                ZsReport.getInstance().onRegisterEvent(context,map);
            }
        }, true ,govAgreement);
    }

    //    账号登录
    public void loginAccount(final Context context, RequestManager rManager, String userName, String pw, int value, String msgCode, String uidNum, InitBeanmayi init, final TgPlatFormListener loginListener) {
        // Login adds pkid to the registration fields; value, msgCode and uidNum are passed to
        // loginRequst unchanged.
        LoginInfomayi loginInfo = new LoginInfomayi();
        loginInfo.putUserName(userName);
        loginInfo.putpwWord(OutilTool.encryptByPublic(pw));
        loginInfo.putthisIp(init.getWifiIp());
        loginInfo.putgameId(init.getGameId());
        loginInfo.putplamId(init.getPlatform());
        loginInfo.putchannel(init.getChannel());
        loginInfo.putareaId(init.getArea());
        loginInfo.putPkid(init.getPkId());
        final String pdata = OutilTool.addcommantinfo(context, init.getWifiIp(), init.getVersion());
        loginInfo.putPdata(pdata);
        // Clears the static phone only after the request object is built, still before sending; a
        // successful reply with a real phone sets it again.
        LoginInfomayi.zhognshangPhone ="";

        rManager.loginRequst(init, loginInfo, value, msgCode, uidNum, new RequestCallBack() {
            @Override
            public void onRequestError(String error) {
                // Login failures report login_fail and, unlike registration, send no register
                // event.
                loginview.setOnfailture(login_fail, "网络错误");
            }

            @Override
            public void onRequestSuccess(String result) {
                try {
                    Date date = new Date(System.currentTimeMillis()); // 当前系统时间
                    init.setLogintime2(date.getTime());
                    init.setLoginmemory2(OutilTool.getMemory(context));

                    JSONObject object = new JSONObject(result);
                    boolean state = object.getBoolean("status");
                    if (state) {
                        init.setStatus("1");
                        JSONObject object2 = new JSONObject(result);
                        JSONObject info = object2.getJSONObject("info");
                        JSONObject shiming = new JSONObject(info.getString("realnamelimit3"));
                        String uid = info.getString("uid");
                        DeviceMonitorUtil.recordDevice(context, info.getString("uid"), init.getIdfa());
                        // Android's org.json getString returns the text "null" for a JSON null. So
                        // when phone is "null" or "", the account becomes the display value.
                        // Example: phone "" and account "abc" give name "abc", and zhognshangPhone
                        // stays "".
                        String phone = info.getString("phone");
                        if (!"null".equals(phone) && !"".equals(phone)) {
                            LoginInfomayi.zhognshangPhone = phone;
                        } else {
                            phone = info.getString("account");
                        }
                        Map<String, Object> map = new HashMap<String, Object>();
                        Map<String, Object> reducedInfo = new HashMap<String, Object>();
                        map.put("status", object.get("status"));
                        map.put("flag", object.get("flag"));
                        map.put("url", object.get("url"));
                        reducedInfo.put("uid", info.get("uid"));
                        // The summary's account is this phone-or-account value, not necessarily
                        // the reply's account.
                        reducedInfo.put("account", phone);
                        map.put("info", reducedInfo);
                        String reducedResult = OutilTool.mapToJson(map);

                        init.setInfo(reducedResult);
                        rManager.getUserAge(context, uid);
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", "" + info.getString("uid"));
                        bundle.putString("name", "" + phone);
                        bundle.putString("account", phone);
                        bundle.putString("token", "" + info.getString("token"));
                        // The phone key keeps the raw reply value, possibly "null" or "", while
                        // name and account hold the fallback.
                        bundle.putString("phone", info.getString("phone"));
                        bundle.putString("password", pw);
                        // The static account is always the reply's account, even when the display
                        // name came from phone.
                        LoginInfomayi.zhognshangAccount = info.getString("account");
                        LoginInfomayi.zhognshangUid = info.getString("uid");
                        LoginInfomayi.zhognshangToken = info.getString("token");


                        logininfo(rManager, context, init, pdata);
                        ZsPlatform.realNameLimit = info.optInt("realnamelimit");
                        // A reply with is_new equal to 1 goes to registOnsuccess and may send a
                        // register event. A missing is_new reads as 0 through optInt and takes the
                        // loginOnsuccess path.
                        if (info.optInt("is_new") == 1) {
                            loginview.registOnsuccess(loginListener, bundle);
                            HashMap<String,String> registerEvent = new HashMap<>();
                            registerEvent.put("isRegisterSuccess","1");
                            registerEvent.put("registerType","mobile");
                            boolean isPostback = info.optInt("is_post_back", 1) == 1;
                            BaseZHwanCore.sendLog("注册是否向渠道回传："+isPostback);
                            if(isPostback) {
                                ZsReport.getInstance().onRegisterEvent(context, registerEvent);
                            }
                        } else {
                            loginview.loginOnsuccess(loginListener, bundle);
                        }

                        // The game-limit record, welcome dialog and stored login info run after
                        // routing, for new and existing accounts alike.
                        GameTimeStatisticUtil.recordGameLimitInfo(shiming, uid, context, rManager);
                        new RyLoginWelcomeDialog(context, phone, info.getString("uid")).show();
                        OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken, LoginInfomayi.zhognshangAccount);
                    } else {
                        // A rejected login clears the token and age like registration does, but
                        // sends no register event.
                        JSONObject obb = new JSONObject(result);
                        init.setStatus("0");
                        init.setInfo("" + obb.getString("info"));
                        LoginInfomayi.zhognshangToken = "";
                        LoginInfomayi.age = -1;
                        loginview.setOnfailture(login_fail, "" + obb.getString("info"));
                    }
                    //上传用户登录信息
                    loginPower(rManager, context, init, pdata);

                } catch (Exception e) {
                    // Catches any Exception and reports login_fail; loginPower is skipped in that
                    // case.
                    loginview.setOnfailture(login_fail, "失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestTimeout(String timeout) {
                loginview.setOnfailture(login_fail, "网络超时");
            }
        }, true);
    }

    /**
     * Only init and pdata reach statisticsLoginInfo; the middle argument is always passed as null.
     */
    public void logininfo(RequestManager rManager, Context context, InitBeanmayi init, String pdata) {
        rManager.statisticsLoginInfo(init, null, pdata);
    }

    //    手机号一键登录
    public void phoneAuthLogin(Context context, RequestManager rManager, String token, final String phone, final TgPlatFormListener loginListener) {
        // One-tap login reads all settings from the static ZsPlatform.init, so that must be set
        // before calling. A progress dialog is shown and each callback dismisses it before doing
        // anything else.
        final RyWaitProgressDialog loadingDialog = new RyWaitProgressDialog(context);
        loadingDialog.show();
        LoginInfomayi loginInfo = new LoginInfomayi();
        loginInfo.putUserName(phone);
        // No user password exists in this flow, so the encrypted value from OutilTool.getSystemPwd
        // is sent; the phone parameter becomes the user name, and token goes to phoneAuthLogin.
        loginInfo.putpwWord(OutilTool.encryptByPublic(OutilTool.getSystemPwd()));
        loginInfo.putthisIp(ZsPlatform.init.getWifiIp());
        loginInfo.putgameId(ZsPlatform.init.getGameId());
        loginInfo.putplamId(ZsPlatform.init.getPlatform());
        loginInfo.putchannel(ZsPlatform.init.getChannel());
        loginInfo.putareaId(ZsPlatform.init.getArea());
        loginInfo.putPkid(ZsPlatform.init.getPkId());
        final String pdata = OutilTool.addcommantinfo(context, ZsPlatform.init.getWifiIp(), ZsPlatform.init.getVersion());
        loginInfo.putPdata(pdata);
        LoginInfomayi.zhognshangPhone = "";

        rManager.phoneAuthLogin(loginInfo, ZsPlatform.init, token, new RequestCallBack() {
            @Override
            public void onRequestError(String error) {
                // isShowing guards against dismissing a dialog that is already closed.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loginview.setOnfailture(login_fail, "网络错误");
            }
            @Override
            public void onRequestSuccess(String result) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The raw reply is logged before it is parsed.
                BaseZHwanCore.sendLog("一键登录："+result);
                // Unlike the other flows, timing and memory are recorded outside the try, before
                // the reply is parsed.
                Date date = new Date(System.currentTimeMillis()); // 当前系统时间
                ZsPlatform.init.setLogintime2(date.getTime());
                ZsPlatform.init.setLoginmemory2(OutilTool.getMemory(context));
                try {
                    JSONObject object = new JSONObject(result);
                    boolean state = object.getBoolean("status");
                    if (state) {
                        ZsPlatform.init.setStatus("1");
                        JSONObject object2 = new JSONObject(result);
                        JSONObject info = object2.getJSONObject("info");
                        // optString returns "" when realnamelimit3 is missing. The text is not
                        // parsed; it travels in the bundle as realNameLimitData, and
                        // recordGameLimitInfo is not called in this flow.
                        String shiming = info.optString("realnamelimit3");
                        String uid = info.getString("uid");
                        DeviceMonitorUtil.recordDevice(context, info.getString("uid"), ZsPlatform.init.getIdfa());
                        // This local shadows the final phone parameter, which served only as the
                        // request user name. The "null"/"" fallback to account works as in
                        // loginAccount.
                        String phone = info.getString("phone");
                        if (!"null".equals(phone) && !"".equals(phone)) {
                            LoginInfomayi.zhognshangPhone = phone;
                        } else {
                            phone = info.getString("account");
                        }
                        Map<String, Object> reducedInfo = new HashMap<String, Object>();
                        reducedInfo.put("uid", info.get("uid"));
                        reducedInfo.put("account", phone);

                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("status", object.get("status"));
                        map.put("flag", object.get("flag"));
                        map.put("url", object.get("url"));
                        map.put("info", reducedInfo);
                        String reducedResult = OutilTool.mapToJson(map);

                        ZsPlatform.init.setInfo(reducedResult);
                        rManager.getUserAge(context, uid);
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", "" + uid);
                        bundle.putString("name", "" + phone);
                        bundle.putString("token", "" + info.getString("token"));
                        bundle.putString("realNameLimitData", shiming);
                        bundle.putString("account", phone);
                        bundle.putString("phone", info.getString("phone"));
                        LoginInfomayi.zhognshangAccount = info.getString("account");
                        LoginInfomayi.zhognshangUid = info.getString("uid");
                        LoginInfomayi.zhognshangToken = info.getString("token");


                        logininfo(rManager, context, ZsPlatform.init, pdata);
                        ZsPlatform.realNameLimit = info.optInt("realnamelimit");
                        // The login info is stored before routing, and this flow shows no welcome
                        // dialog.
                        OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken, LoginInfomayi.zhognshangAccount);
                        if (info.optInt("is_new") == 1) {
                            loginview.registOnsuccess(loginListener, bundle);
                            HashMap<String,String> registerEvent = new HashMap<>();
                            registerEvent.put("isRegisterSuccess","1");
                            registerEvent.put("registerType","mobile");
                            boolean isPostback = info.optInt("is_post_back", 1) == 1;
                            BaseZHwanCore.sendLog("注册是否向渠道回传："+isPostback);
                            if(isPostback) {
                                ZsReport.getInstance().onRegisterEvent(context, registerEvent);
                            }
                        } else {
                            loginview.loginOnsuccess(loginListener, bundle);
                        }
                    } else {
                        // The rejected branch matches loginAccount. Afterwards loginPower runs
                        // with a null context, which it accepts because it never uses its context.
                        JSONObject obb = new JSONObject(result);
                        ZsPlatform.init.setStatus("0");
                        ZsPlatform.init.setInfo("" + obb.getString("info"));
                        LoginInfomayi.zhognshangToken = "";
                        LoginInfomayi.age = -1;
                        loginview.setOnfailture(login_fail, "" + obb.getString("info"));
                    }
                    //上传用户登录信息
                    loginPower(rManager, null, ZsPlatform.init, pdata);

                } catch (JSONException e) {
                    // Only JSONException is caught here; other exceptions thrown in the callback
                    // leave it uncaught.
                    loginview.setOnfailture(login_fail, "失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestTimeout(String timeout) {
                // The timeout path also closes the dialog first, so the dialog is closed on each
                // of the three outcomes.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loginview.setOnfailture(login_fail, "网络超时");
            }
        });
    }

    /**
     * Forwards init and pdata to statisticsLoginPower with a null middle argument; the context
     * parameter is not read, so callers may pass null.
     */
    public void loginPower(RequestManager rManager, Context context, InitBeanmayi init, String pdata) {
        rManager.statisticsLoginPower(init, null, pdata);
    }

    //获取验证码
    public void getSmsCode(String type, RequestManager rManager, String phone, Context context) {
        // Reads ANDROID_ID through the context's ContentResolver, so context must not be null.
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // phone.trim() requires a non-null phone. The first argument to Smcode is always an empty
        // string, and the final true flag is passed through.
        rManager.Smcode("", phone.trim(), androidId, type, new RequestCallBack() {
            @Override
            public void onRequestError(String error) {
                loginview.setOnfailture(RyLoginPresenter.register_fail, "网络出错误，请重试");
            }

            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // status true is reported as SEND_CODE_SECCUSS with the server's info text;
                    // false is reported as register_fail with the same field. A missing info key
                    // throws and falls into the catch even when status is true.
                    boolean state = jsonObject.getBoolean("status");
                    String message = jsonObject.getString("info");
                    if (state) {
                        loginview.setOnfailture(RyLoginPresenter.SEND_CODE_SECCUSS, message);
                    } else {
                        loginview.setOnfailture(RyLoginPresenter.register_fail, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginview.setOnfailture(RyLoginPresenter.register_fail, "验证码获取失败");
                }
            }

            @Override
            public void onRequestTimeout(String timeout) {
                loginview.setOnfailture(RyLoginPresenter.register_fail, "网络超时");
            }
        }, true);
    }

    /**
     * Password reset: account, new password and verification code go to findPwd. The server's info
     * text is shown with CHANGE_PWD_SECCUSS on success or register_fail on rejection.
     */
    public void findPWD(Context context, RequestManager rManager, TgPlatFormListener loginListener, String account, String password, String verification) {
        RequestCallBack requestCallBack = new RequestCallBack() {
            @Override
            public void onRequestTimeout(String restul) {
                loginview.setOnfailture(RyLoginPresenter.register_fail, "网络超时");
            }

            @Override
            public void onRequestSuccess(String restul) {
                try {
                    // A reply missing status or info throws and falls into the catch, which
                    // reports register_fail with the same fixed message getSmsCode uses.
                    JSONObject object = new JSONObject(restul);
                    boolean status = object.getBoolean("status");
                    String msg = object.getString("info");
                    if (status) {
                        loginview.setOnfailture(RyLoginPresenter.CHANGE_PWD_SECCUSS, msg);
                    } else {
                        loginview.setOnfailture(RyLoginPresenter.register_fail, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginview.setOnfailture(RyLoginPresenter.register_fail, "验证码获取失败");
                }
            }

            @Override
            public void onRequestError(String restul) {
                loginview.setOnfailture(RyLoginPresenter.register_fail, "网络出错误，请重试");
            }
        };
        // The callback is built first and then handed to findPwd together with the context; no
        // state of this presenter is changed except through loginview.
        rManager.findPwd(context, account, password, verification, requestCallBack);
    }

}
