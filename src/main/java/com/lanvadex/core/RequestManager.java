/*
 * Builds form parameters for each SDK server endpoint and posts them through AppClientmayi under
 * the fixed base URL. send is the single path for all of them: it shows an optional wait dialog,
 * then handles the reply on the main thread. There it logs the exchange, queues failed requests by
 * type, and calls onRequestSuccess with the body or onRequestError with a fixed message. Many
 * user-bound requests read the uid from the static LoginInfomayi.zhognshangUid and the device id
 * through OutilInfo.
 */
package com.lanvadex.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravaRa.view.com.RyWaitProgressDialog;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.RunTask;
import com.lanvadex.msdk.http.RequestParams;

import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * The SDK server's requests. All are form POSTs through AppClientmayi; callbacks run on the main
 * thread. Failed statistics requests (type 1, the reply must be "200") and pay notifies (type 2)
 * are queued in BaseZHwanCore.runTasks for the online service to resend.
 */
public class RequestManager {
    /**
     * Every path below is appended to this base, and AppClientmayi may rewrite its host through
     * the sdk.server property.
     */
    private static final String BASE_URL = "http://api.sdk.example";
    private final Context context;
    /**
     * One dialog per manager, created by the first waiting request and reused after that.
     */
    private RyWaitProgressDialog waitDialog;

    public RequestManager(Context context) {
        this.context = context;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String getMd5(String text) {
        // For example, "abc" gives 900150983cd24fb0d6963f7d28e17f72. Checked exceptions are
        // rethrown as IllegalStateException, so callers need no try.
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // b & 0xff makes the byte unsigned, so a negative byte still prints as two hex
                // digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(final String url, final RequestParams params, final RequestCallBack callBack, boolean wait, final int queueType) {
        // The dialog is only shown when asked for and only with an Activity context, because a
        // dialog needs an activity window.
        if (wait && context instanceof Activity) {
            if (waitDialog == null) {
                waitDialog = new RyWaitProgressDialog(context);
                waitDialog.setCancelable(false);
            }
            waitDialog.show();
        }
        // The Handler is bound to the main looper, so handleMessage and every callback run on the
        // main thread, whichever thread called send.
        AppClientmayi.postAbsoluterUrl(url, params, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Dismissed on every reply, success or failure, before the callback runs.
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                // A failed post leaves body null; any 2xx reply is passed on as received, whatever
                // its content.
                String body = msg.what == 1 ? msg.obj.toString() : null;
                BaseZHwanCore.sendLog("RequestManager", url + "?" + params + " -> " + body);
                // && binds tighter than ||. Type 1 is queued whenever the reply is not exactly
                // "200", including a network failure; type 2 only on a network failure; type 0
                // never. For example, a statistics reply of "500" queues one RunTask.
                if (queueType == 1 && !"200".equals(body) || queueType == 2 && body == null) {
                    BaseZHwanCore.runTasks.add(new RunTask(url, params, queueType));
                }
                // Requests with no callback still get the wait dialog, the log and the queueing
                // above.
                if (callBack == null) {
                    return;
                }
                if (body != null) {
                    callBack.onRequestSuccess(body);
                } else {
                    // The exception text from AppClientmayi is not passed on, and onRequestTimeout
                    // is never called from here.
                    callBack.onRequestError("网络异常，请稍候再试");
                }
            }
        });
    }

    private void post(String path, RequestParams params, RequestCallBack callBack, boolean wait, int queueType) {
        send(BASE_URL + path, params, callBack, wait, queueType);
    }

    private String did() {
        // A new OutilInfo on each call supplies the device id that is sent as did.
        return new OutilInfo().getZsandroidid(context);
    }

    private RequestParams params(String... kv) {
        RequestParams params = new RequestParams();
        // Takes kv as name, value pairs; for example, params("uid", "7", "type", "1") puts uid=7
        // and type=1.
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        return params;
    }

    /**
     * Common identity fields of the statistics calls: the stored uid; game, platform, channel and
     * package ids from init; the device id; and pdata.
     */
    private RequestParams userParams(InitBeanmayi init, String pdata) {
        return params("uid", LoginInfomayi.zhognshangUid, "gid", init.getGameId(), "pid", init.getPlatform(),
                "cid", init.getChannel(), "pkid", init.getPkId(), "did", did(), "pdata", pdata);
    }

    private RequestParams loginParams(InitBeanmayi init, LoginInfomayi loginInfo) {
        // Adds did and pkid to the caller's LoginInfomayi and returns that same object as the
        // params, so the fields stay on it after the call.
        loginInfo.put("did", did());
        loginInfo.put("pkid", init.getPkId());
        return loginInfo;
    }

    public void loginRegist(InitBeanmayi init, LoginInfomayi loginInfo, String phoneNumber, RequestCallBack callBack, boolean wait) {
        RequestParams params = loginParams(init, loginInfo);
        // Phone registration: the login fields plus phone.
        params.put("phone", phoneNumber);
        post("/sdk/user/register", params, callBack, wait, 0);
    }

    public void loginRegist(InitBeanmayi init, LoginInfomayi loginInfo, RequestCallBack callBack, boolean wait, boolean govAgreement) {
        // govAgreement is not sent.
        post("/sdk/user/register", loginParams(init, loginInfo), callBack, wait, 0);
    }

    /**
     * value 1: account and password; value 2: phone (the account field) and SMS code.
     */
    public void loginRequst(InitBeanmayi init, LoginInfomayi loginInfo, int value, String msgCode, String uidNum, RequestCallBack callBack, boolean wait) {
        RequestParams params = loginParams(init, loginInfo);
        params.put("type", value);
        // For value 1 phone is sent empty; for value 2 it repeats the account field, and code and
        // uid go out as given.
        params.put("phone", value == 2 ? loginInfo.get("account") : "");
        params.put("code", msgCode);
        params.put("uid", uidNum);
        post("/sdk/user/login", params, callBack, wait, 0);
    }

    public void phoneAuthLogin(LoginInfomayi loginInfo, InitBeanmayi init, String authToken, RequestCallBack callBack) {
        RequestParams params = loginParams(init, loginInfo);
        params.put("auth_token", authToken);
        post("/sdk/user/phone_auth", params, callBack, false, 0);
    }

    public void Smcode(String account, String phone, String androidId, String type, RequestCallBack callBack, boolean wait) {
        // account is not sent, and did is the androidId the caller passes, not did().
        post("/sdk/user/sms_code", params("phone", phone, "did", androidId, "type", type), callBack, wait, 0);
    }

    public void findPwd(Context ctx, String account, String password, String verification, RequestCallBack callBack) {
        post("/sdk/user/find_pwd", params("account", account, "password", password, "code", verification), callBack, false, 0);
    }

    /**
     * Sets LoginInfomayi.age from the server (-1 when the user never verified).
     */
    public void getUserAge(Context ctx, String uid) {
        // No result is returned: errors are dropped, and a reply only changes the static
        // LoginInfomayi.age.
        post("/sdk/user/age", params("uid", uid), new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // age is only set when status is true; a reply without info.age throws inside
                    // the try and leaves age unchanged.
                    if (json.optBoolean("status")) {
                        LoginInfomayi.age = json.getJSONObject("info").getInt("age");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String error) {
            }

            @Override
            public void onRequestTimeout(String timeout) {
            }
        }, false, 0);
    }

    public void getAccountByDevice(Activity activity, RequestCallBack callBack) {
        post("/sdk/user/device_accounts", params("did", did()), callBack, false, 0);
    }

    public void bindAccountWithDevice(Activity activity, String uid, String token) {
        // No callback, so the reply is only logged.
        post("/sdk/user/bind_device", params("uid", uid, "token", token, "did", did()), null, false, 0);
    }

    public void checkBanOff(RequestCallBack callBack) {
        // Sends the uid held in LoginInfomayi.zhognshangUid at call time.
        post("/sdk/user/ban_check", params("uid", LoginInfomayi.zhognshangUid), callBack, false, 0);
    }

    public void real_online(String pid, String uid, String aid, String cid, String game, String type, String time, RequestCallBack callBack) {
        post("/sdk/user/real_online", params("pid", pid, "uid", uid, "aid", aid, "cid", cid, "game", game,
                "type", type, "time", time), callBack, false, 0);
    }

    public void statisticsLoginInfo(InitBeanmayi init, RequestCallBack callBack, String pdata) {
        RequestParams params = userParams(init, pdata);
        params.put("status", init.getStatus());
        // queueType 1: a reply other than "200" puts this request in the resend queue.
        post("/sdk/stat/login", params, callBack, false, 1);
    }

    public void statisticsLoginPower(InitBeanmayi init, RequestCallBack callBack, String pdata) {
        RequestParams params = userParams(init, pdata);
        params.put("status", init.getStatus());
        // The power variant adds info, login time and memory from init on top of status.
        params.put("info", init.getInfo());
        params.put("logintime", init.getLogintime2());
        params.put("memory", init.getLoginmemory2());
        post("/sdk/stat/login_power", params, callBack, false, 1);
    }

    public void statisticsOnline(boolean online, Context ctx, InitBeanmayi init) {
        RequestParams params = userParams(init, "");
        // online goes out as 1 or 0, with an empty pdata.
        params.put("online", online ? 1 : 0);
        post("/sdk/stat/online", params, null, false, 1);
    }

    public void onlineSend(String pid, String uid, String cid, String aid, String game, String areaId, String server, String role,
                           String roleLevel, String adtype, String wifi, String version, String pkid, RequestCallBack callBack) {
        post("/sdk/stat/online_send", params("pid", pid, "uid", uid, "cid", cid, "aid", aid, "game", game,
                "areaId", areaId, "server", server, "role", role, "roleLevel", roleLevel, "adtype", adtype,
                "wifi", wifi, "version", version, "pkid", pkid), callBack, false, 1);
    }

    public void sendConversionData(String uid, String time, int event) {
        // event is sent as its decimal string, and there is no callback.
        post("/sdk/stat/conversion", params("uid", uid, "time", time, "event", String.valueOf(event)), null, false, 1);
    }

    public void statisticsSplashInit(String pid, RequestParams params, RequestCallBack callBack) {
        // Adds pid to the caller's params object before posting; a failure is not queued.
        params.put("pid", pid);
        post("/sdk/stat/splash", params, callBack, false, 0);
    }

    public void getMessageUnread(InitBeanmayi init, RequestCallBack callBack) {
        post("/sdk/message/unread", params("uid", LoginInfomayi.zhognshangUid, "gid", init.getGameId(),
                "pid", init.getPlatform()), callBack, false, 0);
    }

    public void getMessageList(RequestCallBack callBack) {
        post("/sdk/message/list", params("uid", LoginInfomayi.zhognshangUid), callBack, false, 0);
    }

    public void getFloatKefuInfo(String type, RequestCallBack callBack, boolean wait) {
        post("/sdk/service/contacts", params("type", type), callBack, wait, 0);
    }

    public void getRedPacketBenefitsInfo(RequestCallBack callBack) {
        post("/sdk/benefit/info", params("uid", LoginInfomayi.zhognshangUid), callBack, false, 0);
    }

    public void getReward(int benefitId, int itemId, String androidId, int type, RequestCallBack callBack) {
        post("/sdk/benefit/reward", params("benefit_id", String.valueOf(benefitId), "item_id", String.valueOf(itemId),
                "did", androidId, "type", String.valueOf(type), "uid", LoginInfomayi.zhognshangUid), callBack, false, 0);
    }

    public void checkPayStatus(String openId, String orderId, String gameId, RequestCallBack callBack) {
        post("/sdk/pay/status", params("open_id", openId, "order_id", orderId, "game_id", gameId), callBack, false, 0);
    }

    public void shouldPayReport(Object money, RequestCallBack callBack) {
        // Type 2, so only a network failure queues it; String.valueOf turns a null money into
        // "null".
        post("/sdk/pay/should_report", params("money", String.valueOf(money)), callBack, false, 2);
    }

    /**
     * Resends a queued request as it was; it is not queued again here.
     */
    public void sendRequestQueus(String url, RequestParams params, RequestCallBack callBack) {
        // No wait dialog, and url is the full address stored in the RunTask, not a path.
        send(url, params, callBack, false, 0);
    }

    public void loginPlatformRequst(RequestParams params, String account, String sessionId, String uid, LoginInfomayi loginInfo,
                                    RequestCallBack callBack, InitBeanmayi init, boolean wait) {
        // Adds session_id and uid to the caller's params; account, loginInfo and init are not
        // read.
        params.put("session_id", sessionId);
        params.put("uid", uid);
        post("/sdk/union/login", params, callBack, wait, 0);
    }

    public void regist(InitBeanmayi init, String pdata, String uid, String puid, String token, RequestCallBack callBack, boolean wait) {
        // init is not read; uid, puid, token and pdata make up the whole form.
        post("/sdk/union/register", params("uid", uid, "puid", puid, "token", token, "pdata", pdata), callBack, wait, 0);
    }
}
