/*
 * Runs as a background Android Service that keeps several repeating jobs going on one Handler. The
 * jobs are a heartbeat every five minutes, a once-a-minute online-time update, a ban check whose
 * period depends on role level, a red-packet poll whose next delay the server supplies, and, when
 * ZsPlatform.is_service is set, a real-name check. Each heartbeat also replays up to five queued
 * requests from BaseZHwanCore.runTasks and, when BaseZHwanCore.isReport is "1", re-checks payment
 * records stored through JrttPayDao. The public static fields are shared report parameters that
 * other code fills in and each heartbeat sends. onCreate posts every job and onDestroy removes
 * them, while the static service reference lets late network replies see whether their instance is
 * still the live one.
 */
package com.lanvadex.means;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.messagetoast.MessageToastManager;
import com.lanvadex.db.JrttPayBean;
import com.lanvadex.db.JrttPayDao;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.BanOffDetection;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.RunTask;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.msdk.api.sdk.ZsPlatformPlugin;
import com.soldano.report.ZsReport;
import com.bravaRa.view.com.RyHalfScreenWebDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZS_tongji_onlie_server extends Service {
    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that constructs
     * the Service, which is the main thread; every task below runs there, one at a time.
     */
    private Handler objHandler = new Handler();
    /**
     * Converts ZsPlatform.Cycletime from seconds to the milliseconds postDelayed expects.
     */
    private int millisPerSecond = 1000;// 改成毫秒
    /**
     * Starts at 1 and is raised before it is tested in the heartbeat, so the "intCounter > 1"
     * check already passes on the first heartbeat; onDestroy resets it to 0.
     */
    private int intCounter = 1;
    private Context mContext;

    /**
     * Newest message create_time seen so far; a message can only raise a toast when its
     * create_time is greater than this, so each message triggers at most one toast while this
     * instance lives.
     */
    private long mMsgCreateTime = 0;
    /**
     * Set when a newer message arrives and cleared only after a toast is shown, so a new message
     * seen while the unread count is 0 keeps the flag set until a later poll finds unread
     * messages.
     */
    private boolean mHasNewMsg = false;

    /**
     * Static report parameters filled in by other code and sent as they stand by the heartbeat and
     * the real-name task; checkBanOffTask also overwrites roleLevel. All start empty except pkid,
     * which starts as "0".
     */
    public static String pid ="";
    public static String uid ="";
    public static String cid ="";
    public static String aid ="";
    public static String game ="";
    public static String areaId ="";
    public static String server ="";
    public static String role ="";
    public static String roleLevel ="";
    public static String adtype ="";
    public static String wifi ="";
    public static String version ="";
    public static String pkid ="0";


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Assigned in onCreate before any task is posted, and every task depends on it being set.
     */
    protected RequestManager requestManager = null;

    /**
     * 在oncreate方法中初始化线程
     */
    @Override
    public void onCreate() {
        mContext = this;
        // Must be created before the postDelayed calls below, because every scheduled Runnable
        // sends its requests through it.
        requestManager = new RequestManager(this);

        //心跳包
        objHandler.postDelayed(heartbeatTask,1000);

        //封禁检测
        objHandler.postDelayed(checkBanOffTask,1500);

        //游戏活跃度：第一次启动1s后触发，60s后继续进行循环上报
        objHandler.postDelayed(gameOnlineTask, 1000);

        //红包活动
        objHandler.postDelayed(redPacketBenefitTask, 40 * 1000);

        // The flag is read once at creation, and the first run comes only after a full cycle, e.g.
        // Cycletime 300 gives a first call after 300000 ms.
        if (ZsPlatform.is_service) {
            objHandler.postDelayed(realNameTask, ZsPlatform.Cycletime * millisPerSecond);
        }

        super.onCreate();
        // Set after the posts, which is harmless because the posted tasks run later on this same
        // thread and find it already assigned.
        service = this;
    }

    /**
     * 在ondestroy中终止所有定时任务
     */
    @Override
    public void onDestroy() {
        // Removing the pending posts stops each self-rescheduling task, but a request already in
        // flight can still call back later; only the red-packet callbacks check service before
        // posting again.
        objHandler.removeCallbacks(heartbeatTask);
        objHandler.removeCallbacks(checkBanOffTask);
        objHandler.removeCallbacks(realNameTask);
        objHandler.removeCallbacks(gameOnlineTask);
        objHandler.removeCallbacks(redPacketBenefitTask);
        intCounter = 0;
        mMsgCreateTime = 0;
        super.onDestroy();
        // Cleared after the callbacks are removed, so isServiceRunning returns false and late
        // red-packet replies from this instance no longer reschedule.
        service = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    /**
     * heartbeatTask业务逻辑
     */
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            intCounter++;
            // The null callback means the heartbeat reply is not examined.
            requestManager.onlineSend(pid, uid, cid, aid, game, areaId, server, role, roleLevel, adtype, wifi, version, pkid,null);
            BaseZHwanCore.sendLog("IsReport=" + BaseZHwanCore.isReport);

            //发送渠道支付信息
            if (BaseZHwanCore.isReport.equals("1") && intCounter > 1) {
                checkJrttPay();
            }

            //处理待补发的请求队列
            dealRunTask();

            // True when the float view is enabled and either the platform is "1", or it is "9"
            // with BaseZHwanCore.isSwitch set.
            boolean isShow =
                    (ZsPlatform.init.getPlatform().equals("1") ||
                            (BaseZHwanCore.isSwitch && ZsPlatform.init.getPlatform().equals("9")))
                            && BaseZHwanCore.isShowFloatView;

            if (isShow) {
                //调用未读数量接口
                requestManager.getMessageUnread(ZsPlatform.init, null);
                //调用消息数据接口
                requestManager.getMessageList(new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(String result) {
                        try {
                            // A reply that fails to parse ends in the catch below, and no toast is
                            // shown for that heartbeat.
                            JSONObject jsonObject = new JSONObject(result);
                            boolean status = jsonObject.optBoolean("status");
                            if (status) {
                                JSONArray jsonArray = jsonObject.optJSONArray("info");
                                //记录最新消息时间并统计未读数量
                                int unread = 0;
                                // First pass: raises mMsgCreateTime to the newest create_time and
                                // counts every entry whose read is not 1. Example: with
                                // mMsgCreateTime 100 and entries (90, read 0) and (120, read 1),
                                // the maximum becomes 120, the flag is set and unread is 1, so a
                                // toast is shown even though the unread entry is the older one.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject info = jsonArray.getJSONObject(i);
                                    long createTime = info.optLong("create_time");
                                    if (createTime > mMsgCreateTime) {
                                        mMsgCreateTime = createTime;
                                        mHasNewMsg = true;
                                    }
                                    if (info.optInt("read") != 1) {
                                        unread++;
                                    }
                                }

                                if (unread > 0 && mHasNewMsg) {
                                    //未读消息大于 0，弹出消息弹框
                                    String title = "新消息";
                                    String content = "点击查看";

                                    // Second pass takes the title and content of the entry whose
                                    // create_time equals the newest one; if several share it, the
                                    // last wins, and if none matches, the defaults above stay.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject info = jsonArray.getJSONObject(i);
                                        long createTime = info.optLong("create_time");
                                        if (mMsgCreateTime == createTime) {
                                            title = info.optString("title").trim();
                                            content = info.optString("content").trim();
                                        }
                                    }
                                    // Any toast still showing is dismissed first, so only one
                                    // shows, and the click listener is replaced on every toast.
                                    messageToastManager = MessageToastManager.getInstance();
                                    if (messageToastManager.isMessageToastShowing) {
                                        messageToastManager.dismissFloatToast();
                                    }
                                    messageToastManager.setOnMessageToastClickListener(new MessageToastManager.OnMessageToastClickListener() {
                                        @Override
                                        public void onClick() {
                                            // A click opens the message center, closes the toast
                                            // and sets BaseZHwanCore.unreadCount to 0.
                                            openMessageCenter();
                                            messageToastManager.dismissFloatToast();
                                            //点击消息后将未读数量清零
                                            BaseZHwanCore.unreadCount = 0;
                                        }
                                    });

                                    messageToastManager.showFloatToast(title, content);
                                    // Cleared so the same messages do not toast again; only a
                                    // later, newer create_time can set it again.
                                    mHasNewMsg = false;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Failed or timed-out message polls are ignored, and the next heartbeat polls
                    // again.
                    @Override
                    public void onRequestError(String result) {

                    }

                    @Override
                    public void onRequestTimeout(String result) {

                    }
                });
            }

            // 5 * 60 * 1000 = 300000 ms. It is posted right after the requests are sent, without
            // waiting for their replies, so the period does not depend on the network.
            int time = 5 * 60 * 1000;
            //运行 延迟：单位毫秒
            objHandler.postDelayed(this, time);
        }
    };

    /**
     * 上报游戏活跃度
     */
    private final Runnable gameOnlineTask = new Runnable() {
        @Override
        public void run() {
            // 60000 ms, the next post is made right after the update call.
            int time = 1000 * 60;
            GameTimeStatisticUtil.updateOnlineTime(mContext, uid, requestManager);
            objHandler.postDelayed(this, time);
        }
    };

    /**
     * 用于判断游戏是否封禁的方法，轮询间隔由角色等级决定
     */
    private final Runnable checkBanOffTask = new Runnable() {
        @Override
        public void run() {
            // Reads the level from ZsPlatform.init on each run and stores it in the shared static,
            // so the following heartbeats send this value.
            roleLevel = ZsPlatform.init.getRoleLevel();
            BaseZHwanCore.sendLog("角色等级：" + roleLevel);
            // An empty level waits 10 minutes (600000 ms); otherwise BanOffDetection turns the
            // parsed level into the delay. The log divides by 60000 to show minutes, e.g. 600000
            // ms is logged as 10 min.
            long delayMillis = TextUtils.isEmpty(roleLevel) ? 10 * 60 * 1000 :
                    BanOffDetection.getInstance().getDelayMillis(Integer.parseInt(roleLevel));
            BaseZHwanCore.sendLog("轮询封禁系统，轮询间隔：" + (delayMillis / 60 / 1000) + " min");
            requestManager.checkBanOff(new RequestCallBack() {
                @Override
                public void onRequestSuccess(String result) {
                    // Only a reply that is exactly "0" finishes the top Activity; any other reply,
                    // an error or a timeout leaves the game running.
                    if ("0".equals(result)) {
                        Objects.requireNonNull(OutilTool.getTopActivityInstance()).finish();
                    }
                }

                @Override
                public void onRequestError(String result) {

                }

                @Override
                public void onRequestTimeout(String result) {

                }
            });

            // Posted right away, so the next check is timed from this run and not from the reply.
            objHandler.postDelayed(this, delayMillis);
        }
    };

    /**
     * 红包活动定时任务
     */
    private final Runnable redPacketBenefitTask = new Runnable() {
        @Override
        public void run() {
            // Unlike the other tasks it does not post itself here; each reply callback decides
            // whether and when the next request is made.
            requestManager.getRedPacketBenefitsInfo(new RequestCallBack() {
                @Override
                public void onRequestSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean status = jsonObject.optBoolean("status");
                        if (status) {
                            JSONObject info = jsonObject.optJSONObject("info");
                            if (info != null) {
                                /**
                                 * time:为 0 表示下一次不再请求,否则表示下一次请求的时间（秒）
                                 */
                                int time = info.optInt("time", 0);
                                // Called whenever info is present, whatever the time value.
                                ZsPlatformPlugin.joinBenefit(OutilTool.getTopActivityInstance(), info, requestManager);

                                BaseZHwanCore.sendLog("【获取红包活动】请求执行，下一次请求时间为 " + time + "s 后（0s 代表不再继续下一次请求）");
                                // The service check keeps a late reply from restarting the poll
                                // after onDestroy, since removeCallbacks cannot cancel a post made
                                // afterwards. A false status, a missing info or a parse failure
                                // also ends the polling for this instance.
                                if (time != 0 && service == ZS_tongji_onlie_server.this) {
                                    objHandler.postDelayed(redPacketBenefitTask, time * 1000L);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestError(String result) {
                    //延迟重新发起请求
                    if (service == ZS_tongji_onlie_server.this) {
                        // Retries after 180000 ms, three minutes, while this instance is still the
                        // live one.
                        objHandler.postDelayed(redPacketBenefitTask, 180 * 1000);
                    }
                }

                @Override
                public void onRequestTimeout(String result) {
                    //延迟重新发起请求
                    if (service == ZS_tongji_onlie_server.this) {
                        objHandler.postDelayed(redPacketBenefitTask, 180 * 1000);
                    }
                }
            });

        }
    };

    /**
     * 实名防沉迷
     */
    private Runnable realNameTask = new Runnable() {
        @Override
        public void run() {
            // The fixed values "1" and "300" are passed as they stand on every call.
            requestManager.real_online(pid, uid, aid, cid, game, "1", "300", new RequestCallBack() {
                @Override
                public void onRequestSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only an explicit false status starts the real-name flow; getBoolean
                        // throws on a missing or non-boolean status, and that case is only logged.
                        if (!jsonObject.getBoolean("status")) {
                            ZSwanCore.getInstance().gameAntiAddiction_realname();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onRequestError(String result) {

                }

                @Override
                public void onRequestTimeout(String result) {

                }
            });
            // The period is Cycletime times millisPerSecond, e.g. 300 gives 300000 ms. It is reposted
            // whatever the reply.
            objHandler.postDelayed(realNameTask, ZsPlatform.Cycletime * millisPerSecond);
        }
    };

    /**
     * 补发渠道支付信息
     */
    private void checkJrttPay() {
        // A new DAO is made on each call, and the callbacks below keep this instance to delete
        // records later.
        final JrttPayDao jrttPayDao = new JrttPayDao(this);
        List<JrttPayBean> jrttPayDatas = jrttPayDao.getJrttPayDatas();
        // A null or empty list only logs that there is nothing left to report.
        if (jrttPayDatas != null && jrttPayDatas.size() > 0) {
            for (final JrttPayBean j : jrttPayDatas) {
                // openId defaults to the order id. Records created less than 2 minutes (120000 ms)
                // ago are skipped this round and looked at again on a later heartbeat.
                String openId = j.getOrderId();
                // For this one pay type the open id is sent empty, and the order id is still
                // passed separately.
                if ("微信小程序-zh".equals(j.getPayType())) {
                    openId = "";
                }
                //记录创建超过2分钟后发起请求
                if ((System.currentTimeMillis() - j.getCreateTime()) > 2 * 60 * 1000) {
                    //轮询交易支付状态接口
                    requestManager.checkPayStatus(openId, j.getOrderId(), ZsPlatform.init.getGameId(), new RequestCallBack() {
                        @Override
                        public void onRequestSuccess(String result) {
                            BaseZHwanCore.sendLog(j.getOrderId() + "支付状态：" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                boolean status = jsonObject.optBoolean("status");
                                String info = jsonObject.optString("info");
                                // A payment counts as done only when status is true and info is
                                // exactly "1". The record is then kept until the shouldPayReport
                                // reply has parsed, and an error or timeout on that call leaves it
                                // for the next heartbeat.
                                if (status && "1".equals(info)) {
                                    //解析数据
                                    String goodDes = j.getGoodDes();
                                    String goodName = j.getGoodName();
                                    String goodId = j.getGoodId();
                                    int goodNum = j.getGoodNum();
                                    String peyType = j.getPayType();

                                    // These parameters go to ZsReport.onPayEvent, with the amount
                                    // from getMomey turned into a string and the currency fixed to
                                    // "RMB".
                                    HashMap<String, String> parsParams = new HashMap<>();
                                    parsParams.put("goodDesc", goodDes);
                                    parsParams.put("goodName", goodName);
                                    parsParams.put("goodID", goodId);
                                    parsParams.put("goodNum", String.valueOf(goodNum));
                                    parsParams.put("peyType", peyType);
                                    parsParams.put("currency", "RMB");
                                    parsParams.put("goodPrice", String.valueOf(j.getMomey()));


                                    requestManager.shouldPayReport(j.getMomey(), new RequestCallBack() {
                                        @Override
                                        public void onRequestSuccess(String result) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                boolean status = jsonObject.optBoolean("status");
                                                if (status) {
                                                    BaseZHwanCore.sendLog("渠道上报");
                                                    // The pay event is reported only when the server's
                                                    // status is true, but the record is deleted below in
                                                    // both cases once the reply has parsed.
                                                    ZsReport.getInstance().onPayEvent(mContext, parsParams);
                                                }
                                                //上报处理完成，删除历史记录
                                                jrttPayDao.deleteJrttPayData(j.getOrderId());
                                                BaseZHwanCore.sendLog("上报成功，删除记录");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onRequestError(String result) {

                                        }

                                        @Override
                                        public void onRequestTimeout(String result) {

                                        }
                                    });
                                } else if ((System.currentTimeMillis() - j.getCreateTime()) > 20 * 60 * 1000) {
                                    //超过20分钟，删除历史记录
                                    BaseZHwanCore.sendLog("轮询渠道上传支付信息超时，删除记录");
                                    // An unpaid record older than 20 minutes (1200000 ms) is
                                    // dropped; one between 2 and 20 minutes old is kept. Example:
                                    // unpaid and 25 minutes old is deleted, unpaid and 10 minutes
                                    // old is logged and kept.
                                    jrttPayDao.deleteJrttPayData(j.getOrderId());
                                } else {
                                    BaseZHwanCore.sendLog("轮询渠道上传支付信息在规定时间内，不处理");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Errors and timeouts leave the record in place for the next heartbeat.
                        @Override
                        public void onRequestError(String result) {

                        }

                        @Override
                        public void onRequestTimeout(String result) {

                        }
                    });
                }
            }
        } else {
            BaseZHwanCore.sendLog("渠道没有遗留数据需要上报");
        }
    }

    /**
     * 服务端补发日志
     */
    private void dealRunTask() {
        // The size is read before polling and capped at 5, e.g. with 8 queued tasks, 5 are sent
        // now and the other 3 wait for a later heartbeat.
        int size = BaseZHwanCore.runTasks.size();
        if (size > 0) {
            if (!BaseZHwanCore.runTasks.isEmpty()) {
                if (size > 5) {
                    //每次最多处理 5 个
                    size = 5;
                }
                for (int i = 0; i < size; i++) {
                    // poll removes the head, so a task put back by runTimeOut goes to the tail and
                    // is not taken again in this loop.
                    final RunTask runTask = BaseZHwanCore.runTasks.poll();
                    if (runTask == null) {
                        continue;
                    }
                    requestManager.sendRequestQueus(runTask.getUrl(), runTask.getParams(), new RequestCallBack() {
                        @Override
                        public void onRequestSuccess(String result) {
                            try {
                                //sdk-server 补发日志信息：判断result 是否是 "200"
                                if (runTask.getTaskType() == 1 && "200".equals(result)) {
                                    BaseZHwanCore.sendLog("server日志补发成功" + runTask.getParams());
                                } else if (runTask.getTaskType() == 2) {
                                    //支付通知补发
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.optBoolean("status")) {
                                        BaseZHwanCore.sendLog("ysdk支付补发ok" + runTask.getParams());
                                    } else {
                                        BaseZHwanCore.sendLog("ysdk支付补发失败" + runTask.getParams());
                                        //补发失败 再次放入队列
                                        runTimeOut(runTask);
                                    }
                                } else {
                                    BaseZHwanCore.sendLog("server日志补发失败" + runTask.getParams());
                                    //补发失败 再次放入队列
                                    runTimeOut(runTask);
                                }
                            } catch (Exception e) {
                                //日志补发失败
                                BaseZHwanCore.sendLog("server日志补发失败" + runTask.getParams());

                                //补发失败 再次放入队列
                                runTimeOut(runTask);
                            }
                        }

                        @Override
                        public void onRequestError(String result) {
                            //日志补发失败
                            BaseZHwanCore.sendLog("server日志补发失败onRequestError" + runTask.getParams());

                            //补发失败 再次放入队列
                            runTimeOut(runTask);
                        }

                        @Override
                        public void onRequestTimeout(String result) {
                            //日志补发失败
                            BaseZHwanCore.sendLog("server日志补发失败onRequestTimeout" + runTask.getParams());
                            //补发失败 再次放入队列
                            runTimeOut(runTask);
                        }
                    });
                }
            }
        } else {
            BaseZHwanCore.sendLog("没有需要重传的日志");
        }
    }

    /**
     * A failed retry is put back only while the task is less than 10 minutes old; older failures
     * are dropped. Re-added tasks go to the queue tail and are picked up by a later heartbeat, not
     * by the current loop.
     */
    private void runTimeOut(RunTask runTask) {
        //补发失败：创建未超过10分钟的任务重新放入队列
        if ((System.currentTimeMillis() - runTask.getCreatTime()) < 10 * 60 * 1000) {
            BaseZHwanCore.runTasks.add(runTask);
        }
    }

    /**
     * Volatile so other threads calling isServiceRunning see the latest value; it is set in
     * onCreate, cleared in onDestroy, and compared with this in the red-packet callbacks.
     */
    private static volatile ZS_tongji_onlie_server service;

    public static boolean isServiceRunning() {
        return service != null;
    }

    /**
     * Kept in a field so the click listener can dismiss the toast it raised; it is fetched again
     * from getInstance before each toast.
     */
    private MessageToastManager messageToastManager;

    private void openMessageCenter() {
        // Builds the message-center page address from the login uid and token, the values in
        // ZsPlatform.init, the device id from OutilInfo and the message API, with isFirstPage and
        // osid fixed at 1.
        String messageH5 = OutilString.MESSAGE_CENTER_H5
                + "?uid=" + LoginInfomayi.zhognshangUid
                + "&token=" + LoginInfomayi.zhognshangToken
                + "&gid=" + ZsPlatform.init.getGameId()
                + "&pkid=" + ZsPlatform.init.getPkId()
                + "&pid=" + ZsPlatform.init.getPlatform()
                + "&cid=" + ZsPlatform.init.getChannel()
                + "&pcid=" + ZsPlatform.init.getPcId()
                + "&appid=" + ZsPlatform.init.getAppId()
                + "&sdkver=" + ZsPlatform.init.getVersion()
                + "&server=" + ZsPlatform.init.getServer()
                + "&roleid=" + ZsPlatform.init.getRoleId()
                + "&did=" + new OutilInfo().getZsandroidid(mContext)
                + "&isFirstPage=1"
                + "&messageApi=" + OutilString.MESSAGE_API
                + "&osid=1";
        // The dialog opens over whatever Activity is on top at click time and receives
        // requestManager.
        new RyHalfScreenWebDialog(OutilTool.getTopActivityInstance(), messageH5, requestManager).show();
    }
}
