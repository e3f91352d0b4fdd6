/*
 * Routes the game's SDK calls to one platform object chosen at init, and wraps the game's listener
 * so that login, account-switch and logout results first update the SDK's own state. init must run
 * before login, changeAccount, zhuxiao, exit and pay, because those use the platform field without
 * a null check; the lifecycle forwards check for null and do nothing before init. onLogin copies
 * init and login values into the online service's static fields before starting that service. pay
 * writes a local order record before handing the order to the platform. The Activity given to init
 * is kept and reused for the services, dialogs and float window.
 */
package com.lanvadex.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bravaRa.view.com.RyGameTimeLimitDialog;
import com.bravaRa.view.com.RyUserCenterDialog;
import com.lanvadex.core.RequestManager;
import com.lanvadex.db.JrttPayBean;
import com.lanvadex.db.JrttPayDao;
import com.lanvadex.means.HeartbeatService;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.ZS_tongji_onlie_server;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.EvdelixSdkWan;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.seldalor.base_api.bean.SdkRoleInfo;
import com.seldalor.base_api.bean.SdkUserInfo;
import com.seldalor.base_api.float_window.OnFloatClickListener;
import com.seldalor.dlhm_base.BaseSdkInfo;
import com.seldalor.float_window.FloatProvider;
import com.soldano.report.ZsReport;

import java.util.HashMap;
import java.util.Properties;

/**
 * The SDK facade the game calls. init picks the platform ("151" the union platform
 * EvdelixSdkWan, any other id the SDK's own ZsPlatform), and every platform callback passes
 * through here on its way to the game's listener: a successful login starts the online service
 * and shows the float window, a logout stops and hides them.
 */
public class ZSwanCore {
    /**
     * Created eagerly, so every caller shares the same platform and Activity fields.
     */
    private static final ZSwanCore instance = new ZSwanCore();
    /**
     * Set by init and replaced on each new init. onLogin, onLogout, role reporting, the real-name
     * dialog and the float window lifecycle all use this Activity.
     */
    private Activity activity;
    /**
     * Null until init. The lifecycle forwards test it; the other entry points assume it is set.
     */
    private ZsPlatform platform;

    public static ZSwanCore getInstance() {
        return instance;
    }

    /**
     * Order matters here. The wrapped listener must exist before the platform is built, and the
     * platform's own init runs last, after the float window, backup domains and HeartbeatService
     * are set up, so any callback it fires finds them in place.
     */
    public void init(final Activity activity, String platformId, final TgPlatFormListener listener) {
        this.activity = activity;
        // Every callback reaches the game's listener with its code and bundle unchanged; the
        // wrapper only adds SDK side effects before passing it on.
        TgPlatFormListener coreListener = new TgPlatFormListener() {
            @Override
            public void InitCallback(int code, Bundle bundle) {
                listener.InitCallback(code, bundle);
            }

            @Override
            public void LoginCallback(int code, Bundle bundle) {
                // onLogin runs before the game is told, so the online service and float window are
                // already up when the game's LoginCallback runs; other codes only pass through.
                if (code == 1) {
                    onLogin();
                }
                listener.LoginCallback(code, bundle);
            }

            @Override
            public void ChangeAccountCallback(int code, Bundle bundle) {
                // A successful account switch is handled like a fresh login, which refills the
                // service fields for the new user.
                if (code == 1) {
                    onLogin();
                }
                listener.ChangeAccountCallback(code, bundle);
            }

            @Override
            public void ExitCallback(int code, Bundle bundle) {
                listener.ExitCallback(code, bundle);
            }

            @Override
            public void LoginOutCallback(int code, Bundle bundle) {
                // Runs for any code, so even an unsuccessful logout result stops the online
                // service and hides the float window.
                onLogout();
                listener.LoginOutCallback(code, bundle);
            }

            @Override
            public void payCallback(int code, Bundle bundle) {
                listener.payCallback(code, bundle);
            }
        };
        // Built from the config file and the given platform id, then handed to the platform
        // constructor.
        InitBeanmayi init = new InitBeanmayi(activity, platformId);
        // Only the exact string "151" selects EvdelixSdkWan; any other value, including null, gets
        // ZsPlatform, because "151".equals(null) is false.
        platform = "151".equals(platformId) ? new EvdelixSdkWan(activity, init, coreListener)
                : new ZsPlatform(activity, init, coreListener);

        // The float window is created before its assemble registration and before the platform
        // init, so it exists when a later login calls onLoginRep.
        FloatProvider.getInstance().onCreate(activity);
        Properties config = OutilTool.readPropertites(activity, OutilString.CONFIG_FILE);
        OnFloatClickListener floatClick = null;
        // Only platform id "1" gets a float click that opens the user-center dialog; every other
        // id registers a null click listener.
        if ("1".equals(platformId)) {
            floatClick = new OnFloatClickListener() {
                @Override
                public void onFloatClick() {
                    new RyUserCenterDialog(activity).show();
                }
            };
        }
        // A missing or empty backup_domains becomes null rather than an array holding one empty
        // entry. For example, "x,y" becomes two entries; split keeps surrounding spaces, so
        // entries are stored as written.
        String domains = config.getProperty("backup_domains", "");
        DomainConfig.INSTANCE.setDomains(domains.isEmpty() ? null : domains.split(","));
        // Missing float_url or red_point_url keys are passed as null, since no default is given
        // here.
        FloatProvider.getInstance().registerAssemble(config.getProperty("float_url"),
                config.getProperty("red_point_url"), true, floatClick);
        // HeartbeatService starts at init, before any login, unlike the online service, which
        // waits for onLogin.
        activity.startService(new Intent(activity, HeartbeatService.class));
        // Passes true only when the current orientation is landscape; portrait and undefined both
        // give false.
        platform.init(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Fills the online service's statics from init, login and role data, starts it (with the
     * real-name loop when the login asked for real names, realnamelimit 1) and shows the float
     * window for the user.
     */
    private void onLogin() {
        // Reads the InitBeanmayi held statically by ZsPlatform. Its role fields hold the values
        // last set by sendInfoAboutGame, or empty strings before any role report.
        InitBeanmayi init = ZsPlatform.init;
        ZS_tongji_onlie_server.pid = init.getPlatform();
        ZS_tongji_onlie_server.uid = LoginInfomayi.zhognshangUid;
        ZS_tongji_onlie_server.cid = init.getChannel();
        ZS_tongji_onlie_server.aid = init.getAdId();
        ZS_tongji_onlie_server.game = init.getGameId();
        ZS_tongji_onlie_server.areaId = init.getArea();
        ZS_tongji_onlie_server.server = init.getServer();
        ZS_tongji_onlie_server.role = init.getRoleId();
        ZS_tongji_onlie_server.roleLevel = init.getRoleLevel();
        ZS_tongji_onlie_server.adtype = init.getAdType();
        ZS_tongji_onlie_server.wifi = init.getWifiIp();
        ZS_tongji_onlie_server.version = init.getVersion();
        ZS_tongji_onlie_server.pkid = init.getPkId();
        // Recomputed on every login, so a later login without the real-name requirement turns the
        // flag off again before the service starts.
        ZsPlatform.is_service = ZsPlatform.realNameLimit == 1;
        // Started only after every static field is filled, so the service sees this login's
        // values. Starting a service that is already running delivers the intent to it again
        // instead of creating a second instance.
        activity.startService(new Intent(activity, ZS_tongji_onlie_server.class));
        BaseZHwanCore.isShowFloatView = true;
        // The uid is passed both as the first and the third argument. The login statics must
        // already hold this user's values.
        FloatProvider.getInstance().onLoginRep(new SdkUserInfo(LoginInfomayi.zhognshangUid,
                LoginInfomayi.zhognshangToken, LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangAccount));
    }

    private void onLogout() {
        // Undoes the start in onLogin only; the HeartbeatService started by init keeps running.
        activity.stopService(new Intent(activity, ZS_tongji_onlie_server.class));
        BaseZHwanCore.isShowFloatView = false;
        FloatProvider.getInstance().onLogout();
    }

    public void login(Activity activity) {
        platform.login();
    }

    public void changeAccount(Activity activity) {
        // After the switch, ZsPlatform needs login() to show its login again. EvdelixSdkWan is not
        // followed by a login call here.
        platform.changeAccount1(activity);
        if (!(platform instanceof EvdelixSdkWan)) {
            platform.login();
        }
    }

    public void zhuxiao(Context context) {
        platform.zhuxiao(context);
    }

    public void exit(Activity activity) {
        platform.exitGame(activity);
    }

    /**
     * A logged-in user's order is recorded for the online service's pay check (and marks a
     * tourist who never verified as having paid) before the platform pays it.
     */
    public void pay(Activity activity, HashMap<String, String> payInfo) {
        // An empty token means nobody is logged in, so such a pay skips the local record and goes
        // straight to the platform.
        if (!"".equals(LoginInfomayi.zhognshangToken)) {
            JrttPayBean bean = new JrttPayBean();
            bean.setOrderId(payInfo.get("gameOrder"));
            bean.setPayType(payInfo.get("payType"));
            bean.setCreateTime(System.currentTimeMillis());
            bean.setGoodDes(payInfo.get("gooddescribe"));
            bean.setGoodName(payInfo.get("goodName"));
            bean.setGoodId(payInfo.get("goodsId"));
            // goodsNum must be present and numeric. parseInt throws on null or non-digit text, and
            // the exception leaves this method before platform.pay runs.
            bean.setGoodNum(Integer.parseInt(payInfo.get("goodsNum")));
            bean.setMomey(payInfo.get("money"));
            // Saved before the platform call, so the record exists even if the pay later fails or
            // is cancelled.
            new JrttPayDao(activity).save(bean);
            // The same per-uid preferences file that FatigueSystemRule reads. With the default
            // AGE_ADULT, a user with no stored certification is never flagged.
            SharedPreferences preferences = activity.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, Context.MODE_PRIVATE);
            if (preferences.getInt("age_certification", GameTimeStatisticUtil.AGE_ADULT) == GameTimeStatisticUtil.AGE_UNAUTHORIZED) {
                preferences.edit().putBoolean("pay_but_not_certification", true).apply();
            }
        }
        // Runs whether or not the order was recorded above.
        platform.pay(activity, payInfo);
    }

    /**
     * Records the role on init, the online service and the float window, then reports the event.
     */
    public void sendInfoAboutGame(String event, HashMap roleInfo) {
        // Unchecked cast: each value read below must really be a String, or the read throws
        // ClassCastException. A missing key gives null.
        HashMap<String, String> role = (HashMap<String, String>) roleInfo;
        // The server, role id and level are written to three places (init, the online service
        // statics and BaseSdkInfo), so each reader sees the same values.
        ZsPlatform.init.setServer(role.get("serverId"));
        ZsPlatform.init.setRoleId(role.get("roleid"));
        ZsPlatform.init.setRoleLevel(role.get("roleLevel"));
        ZS_tongji_onlie_server.server = role.get("serverId");
        ZS_tongji_onlie_server.role = role.get("roleid");
        ZS_tongji_onlie_server.roleLevel = role.get("roleLevel");
        BaseSdkInfo.getInstance().setSdkRoleInfo(new SdkRoleInfo(role.get("serverId"), role.get("serverName"),
                role.get("roleid"), role.get("roleLevel"), role.get("rolename")));
        // Reports the event with the whole role map as its payload, after the stored role has been
        // updated.
        ZsReport.getInstance().onCustomEvent(activity, event, role);
    }

    /**
     * The real-name reminder of the online service's real-name loop.
     */
    public void gameAntiAddiction_realname() {
        // Builds a fresh RequestManager on each call and shows the dialog on the init Activity for
        // the current login uid.
        new RyGameTimeLimitDialog(activity, new RequestManager(activity), 0, LoginInfomayi.zhognshangUid).show();
    }

    /**
     * Each lifecycle forward does nothing until init has set the platform.
     */
    public void onStart() {
        if (platform != null) {
            platform.onStart();
        }
    }

    public void onResume() {
        if (platform != null) {
            platform.onResume();
            // The float window resumes and pauses only when a platform exists, in step with it.
            FloatProvider.getInstance().onResume(activity);
        }
    }

    public void onPause() {
        if (platform != null) {
            platform.onPause();
            FloatProvider.getInstance().onPause(activity);
        }
    }

    public void onStop() {
        if (platform != null) {
            platform.onStop();
        }
    }

    public void onDestroy() {
        if (platform != null) {
            platform.onDestroy();
        }
    }

    public void onRestart() {
        if (platform != null) {
            platform.onRestart();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (platform != null) {
            platform.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (platform != null) {
            platform.onNewIntent(intent);
        }
    }

    /**
     * Configuration changes are passed neither to the platform nor to the float window.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (platform != null) {
            platform.onWindowFocusChanged(hasFocus);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (platform != null) {
            platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
