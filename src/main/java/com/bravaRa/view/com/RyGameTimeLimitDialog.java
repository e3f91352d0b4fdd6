/*
 * Shows a non-cancelable play-time notice, then either logs the user out or opens a real-name
 * verification web page. The text comes from per-uid preferences and the remaining minutes. The
 * constructor picks the mode: one carries the remaining minutes, the other a forced-logout flag
 * with zero minutes. On create, initView fills the text, and initEvent builds the verification
 * URL. It also schedules a 10-second automatic action when no minutes remain and wires the confirm
 * button to the same action. The button cancels the shared Timer before acting, so the automatic
 * action cannot follow a manual one.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description:游戏时长限制，浮层提示
 */
public class RyGameTimeLimitDialog extends RyComDialog {

    private Context mContext;
    private View rootView;
    private String mUid;

    private TextView tvLimitContent;
    private Button btnLimitConfirm;
    private RequestManager mRequestManager;

    /**
     * Zero means no time left. A nonzero value changes the text, skips the automatic timer and
     * makes the web dialog cancelable from the button.
     */
    private int mRemainingMinutes = 0;
    /**
     * When true, both the timer and the button log out instead of opening verification.
     */
    private boolean mShouldLogout;
    private RyHalfScreenWebDialog mRyHalfScreenWebDialog;
    private RyAntiAddictionSystemDialog mRyAntiAddictionSystemDialog;

    public RyGameTimeLimitDialog(Context context, RequestManager requestManager, int remainingMinutes, String uid) {
        super(context);
        mContext = context;
        mRequestManager = requestManager;
        mShouldLogout = false;
        mRemainingMinutes = remainingMinutes;
        mUid = uid;
    }

    /**
     * mRemainingMinutes stays 0 here, so this mode always gets the 10-second automatic action.
     */
    public RyGameTimeLimitDialog(Context context, RequestManager requestManager, boolean forceLimit, String uid) {
        super(context);
        mContext = context;
        mRequestManager = requestManager;
        mShouldLogout = forceLimit;
        mUid = uid;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getContext().setTheme(OutilTool.getIdByName(

                "ry_style_dialog", "style", mContext.getPackageName(), mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_game_time_limit_dialog",
                "layout",
                mContext.getPackageName(), mContext), null);
        setContentView(rootView);
        // The notice can only be left through the button or the timer.
        setCancelable(false);
        initView();
        initEvent();
    }

    private void initView() {
        tvLimitContent = rootView.findViewById(OutilTool.getIdByName("tv_limit_content", "id",
                mContext.getPackageName(), mContext));
        btnLimitConfirm = rootView.findViewById(OutilTool.getIdByName("btn_limit_confirm", "id",
                mContext.getPackageName(), mContext));
        // Preferences are kept in a separate file per uid, named "game_time_data_" followed by the
        // uid.
        SharedPreferences preferences = mContext.getSharedPreferences("game_time_data_" + mUid, Context.MODE_PRIVATE);
        // A missing value reads as 2, and then neither branch runs, so the layout's own text and
        // button label stay.
        int ageCertification = preferences.getInt("age_certification", 2);//是否实名认证 0:未认证 1：未成年 2：成年
        if (ageCertification == 1) {
            String message = preferences.getString("game_time_limit_alert_message",
                    "游戏时长已超过限制，请合理安排时间。");
            tvLimitContent.setText(message);
            BaseZHwanCore.sendLog("未成年游戏时长限制提示：" + message);
        } else if (ageCertification == 0) {
            String message;
            // With, say, 30 minutes left, the message ends with "30 分钟" and the button reads
            // "前往认证"; with 0, the stored or default unauthorized message is used.
            if (mRemainingMinutes == 0) {
                message = preferences.getString("game_time_limit_unauthorized_message",
                        "未实名认证前游戏时长将受到控制，请尽快补全实名信息。");
            } else {
                message = "按照国家新闻出版局实行的网络游戏账号实名注册制度，邀请您进行实名认证，实名认证后将不再受游戏时长限制！\n\n温馨提示：今日剩余游戏时间还有 " + mRemainingMinutes + " 分钟。";
                btnLimitConfirm.setText("前往认证");
            }
            tvLimitContent.setText(message);
            BaseZHwanCore.sendLog("未认证游戏时长限制提示：" + message);
        }
    }

    private void initEvent() {

        // The token, server and role id are URI-encoded; the other values are appended as they
        // are, followed by the fixed osid=1 and isFirstPage=1.
        String url = OutilString.REAL_NAME_CERTIFICATION_H5 + "?uid=" + mUid
                + "&token=" + Uri.encode(LoginInfomayi.zhognshangToken)
                + "&gid=" + ZsPlatform.init.getGameId()
                + "&pkid=" + ZsPlatform.init.getPkId()
                + "&pid=" + ZsPlatform.init.getPlatform()
                + "&appid=" + ZsPlatform.init.getAppId()
                + "&cid=" + ZsPlatform.init.getChannel()
                + "&pcid=" + ZsPlatform.init.getPcId()
                + "&sdkver=" + ZsPlatform.init.getVersion()
                + "&did=" + new OutilInfo().getZsandroidid(mContext)
                + "&server=" + Uri.encode(ZsPlatform.init.getServer())
                + "&roleid=" + Uri.encode(ZsPlatform.init.getRoleId())
                + "&messageApi=" + OutilString.MESSAGE_API + "&osid=1&isFirstPage=1";

        // One Timer is created per onCreate; it is cancelled from the task and from the button.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread, so UI work is posted to the top
                // activity; requireNonNull throws if no top activity is found.
                timer.cancel();
                dismiss();
                if (mShouldLogout) {
                    //回主线程里面登出
                   Objects.requireNonNull(OutilTool.getTopActivityInstance()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ZSwanCore.getInstance().zhuxiao(mContext);
                        }
                    });
                } else {
                   Objects.requireNonNull(OutilTool.getTopActivityInstance()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The automatic path builds the web dialog as non-cancelable.
                            if (mRyHalfScreenWebDialog == null) {
                                mRyHalfScreenWebDialog = new RyHalfScreenWebDialog(mContext,
                                        url, mRequestManager, false);
                            }
                            if (!mRyHalfScreenWebDialog.isShowing()) {
                                mRyHalfScreenWebDialog.show();
                            }
                        }
                    });
                }
            }
        };
        // The automatic action is only scheduled when no minutes remain; otherwise the notice
        // waits for the button.
        if (mRemainingMinutes == 0) {
            //10s后自动关闭弹窗并执行后续操作
            timer.schedule(task, 10 * 1000);
        }

        btnLimitConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first keeps the pending automatic task from running after this manual
                // action.
                timer.cancel();
                dismiss();
                if (mShouldLogout) {
                    ZSwanCore.getInstance().zhuxiao(mContext);
                } else {
                    if (mRyHalfScreenWebDialog == null) {
                        // Cancelable only when minutes remain. The dialog is created once and
                        // reused, so whichever path creates it first sets the flag; with zero
                        // minutes both paths pass false.
                        mRyHalfScreenWebDialog = new RyHalfScreenWebDialog(mContext,
                                url, mRequestManager, mRemainingMinutes != 0);
                    }
                    if (!mRyHalfScreenWebDialog.isShowing()) {
                        mRyHalfScreenWebDialog.show();
                    }
                }
            }
        });

    }
}
