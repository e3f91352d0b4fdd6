/*
 * Posts payment pre-order requests and platform log uploads through one shared sendRequest path,
 * which can show a wait dialog and delivers results through a main-thread Handler. The enum's
 * single instance owns the one waitDialog field, so every caller shares that dialog. purchaseOrder
 * copies order fields into the request with setParams before posting. sendPlatformLog first checks
 * the SDK version and a log switch, then builds its own parameters.
 */
package com.lanvadex.msdk.api.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvadex.core.AppClientmayi;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.http.RequestParams;
import com.soldano.report.ExtensionUtil;
import com.bravaRa.view.com.RyWaitProgressDialog;

import java.util.HashMap;

/**
 * 请求管理类，用于关于Api接口的请求操作。
 */
public enum EvdelixRequestManager {
    /**
     * The only constant of the enum, so waitDialog and all request methods are reached through
     * this one shared instance.
     */
    INSTANCE;
    private static final String purchaseOrderUrl = "https://pay.sdk.example/app/main/api/ApiMobilePayUnion.php";
    public static String notifyUrl = "http://pay.sdk.example/app/main/api/ReceiveUnion.php?account=dlyx";

    public static String SEND_PLATFORM_LOG_URL = "https://api.basedata.sdk.example/androidAdopenplatformLogInput.php";
    /**
     * 请求等待对话框
     */
    private RyWaitProgressDialog waitDialog;

    /**
     * 预下单请求
     */
    @SuppressWarnings("all")
    public void purchaseOrder(
        final Context context,
        HashMap<String, String> payInfo,
        RequestParams params,
        RequestCallBack callBack,
        boolean showWaitDialog) {
        // setParams writes into the caller's params object and returns that same object, so the
        // caller's params also hold these fields afterwards.
        params = setParams(payInfo, params);
        BaseZHwanCore.sendLog("联运预下单：" + params);
        sendRequest(context, purchaseOrderUrl, params, callBack, showWaitDialog);
    }

    /**
     * Copies fixed keys from payInfo into params. A key missing from payInfo yields null from
     * HashMap.get and is passed to put as is. Some names differ between the two maps: "goodName"
     * goes to goodsName, "rolename" to role and "pext" to ext.
     */
    public RequestParams setParams(HashMap<String, String> payInfo, RequestParams params) {
        params.put("gameOrder", payInfo.get("gameOrder"));
        params.put("game", payInfo.get("game"));
        params.put("server", payInfo.get("server"));
        params.put("money", payInfo.get("money"));
        params.put("account", payInfo.get("account"));
        params.put("uid", payInfo.get("uid"));
        params.put("payName", payInfo.get("payName"));
        params.put("pid", payInfo.get("pid"));
        params.put("areaid", payInfo.get("areaid"));
        params.put("token", payInfo.get("token"));
        // Both role_id and roleid receive the same payInfo "roleid" value.
        params.put("role_id", payInfo.get("roleid"));
        params.put("roleid", payInfo.get("roleid"));
        params.put("role", payInfo.get("rolename"));
        params.put("roleLevel", payInfo.get("roleLevel"));
        params.put("goodsName", payInfo.get("goodName"));
        params.put("goodsId", payInfo.get("goodsId"));
        params.put("goodsNum", payInfo.get("goodsNum"));
        params.put("cid", payInfo.get("cid"));
        params.put("aid", payInfo.get("aid"));
        params.put("vipLevel", payInfo.get("vipLevel"));
        params.put("pdata", payInfo.get("pdata"));
        params.put("atype", payInfo.get("atype"));

        params.put("goods", payInfo.get("goods"));
        params.put("payType", payInfo.get("payType"));
        params.put("pkid", payInfo.get("pkid"));
        params.put("appid", payInfo.get("appid"));
        params.put("pcid", payInfo.get("pcid"));
        params.put("userIP", payInfo.get("userIP"));
        params.put("lid", payInfo.get("lid"));
        params.put("mac", payInfo.get("mac"));
        params.put("ext", payInfo.get("pext"));
        return params;
    }

    /**
     * 上传平台日志
     *
     * @param context      上下文
     * @param platformNote 平台说明
     * @param map          数据
     */
    public void sendPlatformLog(Context context, final String platformNote, HashMap map) {
        try {
            BaseZHwanCore.sendLog("sendPlatformLog", "尝试上传PlatformLog");
            String pData = OutilTool.mapToJson(map);
            String nowVersion = ZsPlatform.init.getVersion();
            String compareVersion = "3.2.2.9";
            if (ExtensionUtil.compareVersion(nowVersion, compareVersion) < 0) {
                BaseZHwanCore.sendLog("sendPlatformLog", "V" + compareVersion + "以下版本，不支持上传 " + platformNote + " -- " + pData);
                return;
            }
            Boolean switchSendPlatformLog = ZsPlatform.init.getSendPlatformLog();
            BaseZHwanCore.sendLog("sendPlatformLog", "SendPlatformLog = " + switchSendPlatformLog);
            // A null switch counts as off, and checking for null first avoids unboxing a null
            // Boolean.
            if (switchSendPlatformLog != null && switchSendPlatformLog) {
                RequestParams params = new RequestParams();
                HashMap<String, Object> logData = new HashMap<>();
                // The platform string must parse as an integer. Otherwise parseInt throws
                // NumberFormatException, the catch below handles it, and no log is sent.
                logData.put("pid", Integer.parseInt(ZsPlatform.init.getPlatform()));
                logData.put("uid", LoginInfomayi.zhognshangUid);
                logData.put("cid", ZsPlatform.init.getChannel());
                logData.put("aid", ZsPlatform.init.getAdId());
                logData.put("game", ZsPlatform.init.getGameId());
                logData.put("areaId", ZsPlatform.init.getArea());
                logData.put("server", ZsPlatform.init.getServer());
                logData.put("adtype", ZsPlatform.init.getAdType());
                String gdata = OutilTool.mapToJson(logData);

                params.put("gdata", gdata);
                params.put("pdata", ZsPlatform.pdata);
                params.put("pcid", ZsPlatform.init.getPcId());
                // platformNote is used as the parameter name, so the server receives the JSON of
                // map under that key.
                params.put(platformNote, pData);
                // false means no wait dialog is shown. The callbacks only write to the SDK log, so
                // the caller gets no result.
                sendRequest(context, SEND_PLATFORM_LOG_URL, params, new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(String response) {
                        BaseZHwanCore.sendLog("sendPlatformLog success", platformNote + " -- " + response);
                    }

                    @Override
                    public void onRequestError(String e) {
                        BaseZHwanCore.sendLog("sendPlatformLog error", platformNote + " -- " + e);
                    }

                    @Override
                    public void onRequestTimeout(String timeout) {
                        BaseZHwanCore.sendLog("sendPlatformLog timeout", platformNote + " -- " + timeout);
                    }
                }, false);
            }
        } catch (Exception | NoSuchMethodError e) {
            BaseZHwanCore.sendLog("sendPlatformLog LocalError", e.getMessage());
        }
    }

    /**
     * 发送请求。
     *
     * @param context   上下文
     * @param url       请求地址
     * @param params    提交参数
     * @param callBack  回调接口
     * @param isWaiting 是否加载对话框
     */
    private void sendRequest(Context context, final String url, final RequestParams params, final RequestCallBack callBack, Boolean isWaiting) {


        if (isWaiting && context != null) {
            // The dialog is built from this request's context and dropped when a request that
            // showed it ends. setCancelable(false) stops the user from dismissing it while the
            // request runs.
            if (null == waitDialog) {
                waitDialog = new RyWaitProgressDialog(context);
                waitDialog.setCancelable(false);
            }
            // If an earlier request's dialog is still on screen, it is reused rather than opened a
            // second time.
            if (null != waitDialog && waitDialog.isShowing() == false) {
                waitDialog.show();
            }
        }

        // Because the Handler is bound to the main looper, handleMessage runs on the UI thread,
        // where dismissing the dialog and running UI work in callbacks is allowed.
        AppClientmayi.postAbsoluterUrl(url, params, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The dialog is closed before the callback runs, so the callback never sees it
                // still open.
                if (isWaiting && context != null && null != waitDialog) {
                    waitDialog.dismiss();
                    waitDialog = null;
                }
                // what 1 means success, with the response in msg.obj. what -1 means failure. Any
                // other value matches no case, so only the dialog is closed and the callback is
                // not called.
                switch (msg.what) {
                    case 1:
                        String response = msg.obj.toString();
                        // The log step is wrapped in its own try, so a failure while building the
                        // log text cannot stop onRequestSuccess from running.
                        try {
                            BaseZHwanCore.sendLog("返回结果response: > " + url + "?" + params.toString() + "\n    " + response + " <结束");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callBack.onRequestSuccess(response);
                        break;
                    case -1:
                        // The callback always gets the same fixed retry-later message, and nothing
                        // else from msg is passed on.
                        callBack.onRequestError("网络异常，请稍候再试");
                        break;
                }
            }
        });
    }
}
