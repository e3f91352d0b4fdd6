/*
 * Enforces per-account play-time and real-name rules, keeping all state in a SharedPreferences
 * file named "game_time_data_" plus the uid. recordGameLimitInfo runs with the server's login
 * JSON. It stores the tip texts, switches the limit system on or off, records the account as
 * unauthorized, minor or adult, resets or keeps the day counters, and may open certification web
 * dialogs. updateOnlineTime is then called repeatedly. Each call adds one to the matching
 * play-time counter and shows a warning or blocking dialog when the stored limit is reached. The
 * static antiAddictionPayType carries the tourist pay type from the login call into later ticks.
 * Until recordGameLimitInfo has stored anti_addiction_system_enable as true, updateOnlineTime
 * counts nothing.
 */
package com.lanvadex.msdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.bravaRa.view.com.RyAlertDialog;
import com.bravaRa.view.com.RyFullScreenWebDialog;
import com.bravaRa.view.com.RyHalfScreenWebDialog;
import com.seldalor.float_window.FloatProvider;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTimeStatisticUtil {
    public static boolean hasPayAlerted = false;
    /**
     * Set to 0 at the start of every recordGameLimitInfo call and replaced only in the
     * unverified-tourist branch; updateOnlineTime appends it to the tourist dialog URL.
     */
    public static int antiAddictionPayType;
    /**
     * Values stored under "age_certification". updateOnlineTime falls back to AGE_ADULT when the
     * key is missing, and AGE_ADULT means nothing is counted.
     */
    public static final int AGE_UNAUTHORIZED = 0;
    public static final int AGE_MINOR = 1;
    public static final int AGE_ADULT = 2;


    /**
     * Any missing required key (msg, msg1, msg2, is_ext, is_realname, status and the tourist
     * fields) throws JSONException. The catch at the end then skips editor.apply and the float
     * view, so nothing from this call is saved, although dialogs shown before the throw stay open.
     */
    public static void recordGameLimitInfo(JSONObject jsonObject, String name, final Context context, final RequestManager requestManager) {
        // This base is the full-screen page; the minor branch swaps it for the half-screen page by
        // string replacement.
        String url = OutilString.REAL_NAME_CERTIFICATION_FULL_SCREEN_H5 + "?uid=" + name + "&token=" + LoginInfomayi.zhognshangToken +
                "&gid=" + ZsPlatform.init.getGameId() +
                "&pkid=" + ZsPlatform.init.getPkId() +
                "&pid=" + ZsPlatform.init.getPlatform() +
                "&appid=" + ZsPlatform.init.getAppId() +
                "&cid=" + ZsPlatform.init.getChannel() +
                "&pcid=" + ZsPlatform.init.getPcId() +
                "&sdkver=" + ZsPlatform.init.getVersion() +
                "&did=" + new OutilInfo().getZsandroidid(context) +
                "&server=" + ZsPlatform.init.getServer() +
                "&roleid=" + ZsPlatform.init.getRoleId() +
                "&messageApi=" + OutilString.MESSAGE_API + "&osid=1&isFirstPage=1";
        // Cleared first, so every path except the unverified-tourist branch leaves pay type 0 for
        // the URLs and for later updateOnlineTime calls.
        antiAddictionPayType = 0;
        try {
            JSONObject msg = jsonObject.getJSONObject("msg");
            String antiAddictionTip = msg.getString("msg1");
            String unauthorizedTouristLimitTip = msg.getString("msg2");
            // One file per uid, so counters and limits never mix between accounts on the same
            // device.
            final SharedPreferences preferences = context.getSharedPreferences("game_time_data_" + name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("game_time_limit_alert_message", antiAddictionTip);
            editor.putString("game_time_limit_unauthorized_message", unauthorizedTouristLimitTip);
            Log.v("===zss===", jsonObject.toString());


            // 游客提示，接口没有msg3字段的时候toast内容：欢迎[游客账号]进入游戏，祝您游戏愉快！
            String tourist_toast_message = msg.optString("msg3");
            // optString yields an empty string when msg3 is absent, which selects the built-in
            // welcome text with the account name.
            if (TextUtils.isEmpty(tourist_toast_message)) {
                editor.putString("tourist_toast_message", "欢迎" + LoginInfomayi.zhognshangAccount + "进入游戏，祝您游戏愉快！");
            } else {
                editor.putString("tourist_toast_message", tourist_toast_message);
            }


            int is_ext = jsonObject.getInt("is_ext");      //渠道专包模式：1 - 是  0 - 不是
            // Channel-package mode turns the system off and deletes every counter and limit, so a
            // later switch back to normal mode starts from empty values and the "0000-00-00"
            // sentinel.
            if (is_ext == 1) {
                editor.putBoolean("anti_addiction_system_enable", false);
                editor.remove("login_date");                    // 上次上线日期
                editor.remove("game_time");                     // 游戏时长
                editor.remove("game_limit_time");               // 游玩时长限制
                editor.remove("tourist_payable");               // 游客充值上限
                editor.remove("tourist_game_days_limit");       // 游客时间限制天数
                editor.remove("tourist_game_time_limit");       // 游客时间限制：分钟
                editor.remove("tourist_first_login_date");      // 游客系统第一次登入日期
                editor.remove("tourist_game_time");             // 游客游戏时长

                // In this mode a real-name account is stored as adult, so updateOnlineTime would
                // not count it even if enabled.
                if (jsonObject.getInt("is_realname") == 0) {
                    editor.putInt("age_certification", AGE_UNAUTHORIZED);
                } else {
                    editor.putInt("age_certification", AGE_ADULT);
                }
            } else {
                // The system is marked enabled even when status is 0. In that case no
                // age_certification is written here, and updateOnlineTime uses whatever value an
                // earlier login stored, or AGE_ADULT if none.
                editor.putBoolean("anti_addiction_system_enable", true);

                int status = jsonObject.getInt("status");          //开关：1开，0关（关表示不开启防沉迷）
                if (status == 1) {
                    Date date = new Date(System.currentTimeMillis());
                    // Dates are kept as "yyyy-MM-dd" strings and compared with equals, so a new
                    // calendar day is detected by plain string inequality.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    final String curTime = formatter.format(date);
                    int isReal = jsonObject.getInt("is_realname");     //是否实名：0未实名，1实名
                    // A real-name account reaching this branch is stored as AGE_MINOR and gets the
                    // daily counter, as the log line states.
                    if (isReal == 1) { //实名认证玩家登入
                        String login_date = preferences.getString("login_date", "");
                        int game_time = preferences.getInt("game_time", 0);
                        int gameLimitTime = jsonObject.getInt("today_login_time");  // 游玩时长限制：分钟
                        BaseZHwanCore.sendLog("当前用户：未成年，gameTime=" + game_time + "，gameLimitTime=" + gameLimitTime);
                        // On the same day the counter carries over. For example, with game_time 90
                        // and a limit of 90 the half-screen dialog opens at once with
                        // timeSurplus=0. On a new day the counter and date are reset and no dialog
                        // is shown.
                        if (login_date.equals(curTime)) {
                            if (game_time >= gameLimitTime) {
                                String urlWithParams = url + "&timeSurplus=" + 0 + "&minorLimitTime=" + gameLimitTime + "&tourist_pay_type=" + antiAddictionPayType;
                                // The URL was built on the full-screen base, so replacing that
                                // prefix turns it into the half-screen page and keeps every query
                                // parameter.
                                urlWithParams = urlWithParams.replace(OutilString.REAL_NAME_CERTIFICATION_FULL_SCREEN_H5, OutilString.REAL_NAME_CERTIFICATION_H5);
                                new RyHalfScreenWebDialog(context, urlWithParams, requestManager, false).show();
                            }
                        } else {
                            editor.putString("login_date", curTime);
                            editor.putInt("game_time", 0);
                        }
                        editor.putInt("age_certification", AGE_MINOR);
                        editor.putInt("game_limit_time", gameLimitTime);  // 保存游戏限制时长
                    } else if (jsonObject.getInt("is_realname") == 0) { //未实名玩家登入
                        int is_force_check = jsonObject.getInt("is_force_check");         // 是否强制验证：1不需要，2需要
                        // Only the value 2 forces verification; any other value is treated as not
                        // forced.
                        boolean isForcedVerified = is_force_check == 2;

                        boolean showAntiAddictionDialogImmediately = jsonObject.getInt("is_show_msg") == 1;
                        antiAddictionPayType = jsonObject.getInt("tourist_pay_type");        // 游客充值类型
                        String urlWithParams = url + "&tourist_pay_type=" + antiAddictionPayType;

                        boolean skipTimeLimitLoginVerification;
                        //tourist_two_login_type=1 || tourist_two_login_type=3，登录不需要进行实名验证
                        skipTimeLimitLoginVerification = jsonObject.getInt("tourist_two_login_type") == 1 || jsonObject.getInt("tourist_two_login_type") == 3;
                        // A stored pay-without-certification flag, combined with pay type 1 or 3,
                        // overrides both server flags and forces the full-screen dialog.
                        if (preferences.getBoolean("pay_but_not_certification", false)) {
                            if (antiAddictionPayType == 1 || antiAddictionPayType == 3) {
                                // 支付未实名且充值类型为 1 或 3 时，登录强制实名验证
                                isForcedVerified = true;
                                skipTimeLimitLoginVerification = false;
                            }
                        }
                        editor.putInt("age_certification", AGE_UNAUTHORIZED);
                        BaseZHwanCore.sendLog("规则变更：skipTimeLimitLoginVerification=" + skipTimeLimitLoginVerification + ", isForcedVerified=" + isForcedVerified);
                        // On the forced path no tourist limits or first-login date are written, so
                        // updateOnlineTime reads values from an earlier login or its 9999
                        // defaults.
                        if (isForcedVerified) {
                            new RyFullScreenWebDialog(context, urlWithParams, requestManager, false).show();
                        } else {
                            int tourist_game_days_limit = jsonObject.getInt("tourist_login_day");        // 游客登入限制的天数
                            int tourist_game_time_limit = jsonObject.getInt("tourist_login_time");       // 游客时间限制：分钟
                            // Zero limits make the first updateOnlineTime tick block the player.
                            // The first-login date is today, so daysBetween gives 0, which is not
                            // greater than 0. The counter is 0, and 0 >= 0 opens the full-screen
                            // dialog.
                            if (jsonObject.getInt("tourist_two_login_type") == 3) {
                                //保存为0分钟进行实名验证流程
                                editor.putInt("tourist_game_days_limit", 0);       // 游客时间限制天数
                                editor.putInt("tourist_game_time_limit", 0);       // 游客时间限制：分钟
                                BaseZHwanCore.sendLog("类型 3，游客时长强改为 0");
                            } else {
                                editor.putInt("tourist_game_days_limit", tourist_game_days_limit);       // 游客时间限制天数
                                editor.putInt("tourist_game_time_limit", tourist_game_time_limit);       // 游客时间限制：分钟
                            }

                            // "0000-00-00" is the sentinel for a tourist who has no window start
                            // yet.
                            String tourist_first_login_date = preferences.getString("tourist_first_login_date", "0000-00-00"); // 游客首次登入日期

                            BaseZHwanCore.sendLog("当前用户：未认证。showAntiAddictionDialogImmediately=" + showAntiAddictionDialogImmediately
                                    + "，touristGameDaysLimit" + tourist_game_days_limit
                                    + "，touristGameTimeLimit=" + tourist_game_time_limit
                                    + "，anti_addiction_pay_type=" + antiAddictionPayType
                            );

                            // The first login starts the window and counter. The dialog appears
                            // only when the server asks for it immediately.
                            if (tourist_first_login_date.equals("0000-00-00")) {
                                editor.putString("tourist_first_login_date", curTime);
                                editor.putInt("tourist_game_time", 0);
                                if (showAntiAddictionDialogImmediately) {
                                    new RyFullScreenWebDialog(context, urlWithParams, requestManager).show();
                                }
                            } else if (daysBetween(tourist_first_login_date, curTime) > tourist_game_days_limit) {      // 是否需要重置时间
                                editor.putString("tourist_first_login_date", curTime);
                                editor.putInt("tourist_game_time", 0);
                                new RyFullScreenWebDialog(context, urlWithParams, requestManager).show();
                            } else {     //  tourist_game_days_limit 未过期，不需要重置时间
                                int tourist_game_time = preferences.getInt("tourist_game_time", 0);
                                // Once the stored minutes reach the limit, the dialog URL gets
                                // is_twice_login=1. Unless type 1 or 3 allows skipping, an alert
                                // is also shown, and its exit button closes the alert and calls
                                // zhuxiao.
                                if (tourist_game_time >= tourist_game_time_limit) {
                                    String twiceLoginUrl = urlWithParams + "&is_twice_login=" + 1;  //   登入限制后追加 is_twice_login=1
                                    RyFullScreenWebDialog twiceLoginTouristDialog = new RyFullScreenWebDialog(context, twiceLoginUrl, requestManager);
                                    if (!skipTimeLimitLoginVerification) {
                                        final RyAlertDialog alertDialog = new RyAlertDialog(context);
                                        alertDialog.setMessage("根据国家规定，完成充值或继续游戏需要先实名；为保证您的游戏体验，请尽快完成实名认证。");
                                        alertDialog.setPositiveButton("返回认证", null);
                                        alertDialog.setNegativeButton("残忍退出", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //回调退出游戏接口
                                                alertDialog.close();
                                                ZSwanCore.getInstance().zhuxiao(context);
                                            }
                                        });
                                        alertDialog.show();
                                    }
                                    twiceLoginTouristDialog.show();
                                } else {
                                    if (showAntiAddictionDialogImmediately) {
                                        new RyFullScreenWebDialog(context, urlWithParams, requestManager).show();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // All writes are committed once here, after any dialogs are already shown; apply
            // stores them asynchronously.
            editor.apply();

            FloatProvider.getInstance().showFloatView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call is one tick. Minors and tourists have their counter raised by one, and dialogs
     * open against the current top activity rather than the passed context.
     */
    public static void updateOnlineTime(final Context context, String name, final RequestManager mRequestManager) {
        BaseZHwanCore.sendLog("更新防沉迷信息");
        final SharedPreferences preferences = context.getSharedPreferences("game_time_data_" + name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        final String url = OutilString.REAL_NAME_CERTIFICATION_H5 + "?uid=" + name + "&token=" + LoginInfomayi.zhognshangToken +
                "&gid=" + ZsPlatform.init.getGameId() +
                "&pkid=" + ZsPlatform.init.getPkId() +
                "&pid=" + ZsPlatform.init.getPlatform() +
                "&appid=" + ZsPlatform.init.getAppId() +
                "&cid=" + ZsPlatform.init.getChannel() +
                "&pcid=" + ZsPlatform.init.getPcId() +
                "&sdkver=" + ZsPlatform.init.getVersion() +
                "&did=" + new OutilInfo().getZsandroidid(context) +
                "&server=" + ZsPlatform.init.getServer() +
                "&roleid=" + ZsPlatform.init.getRoleId() +
                "&messageApi=" + OutilString.MESSAGE_API + "&osid=1&isFirstPage=1";

        // Identical to url except for the base page; the tourist blocking dialogs use this
        // full-screen variant.
        final String fullScreenRealNameCertificationUrl = OutilString.REAL_NAME_CERTIFICATION_FULL_SCREEN_H5 + "?uid=" + name + "&token=" + LoginInfomayi.zhognshangToken +
                "&gid=" + ZsPlatform.init.getGameId() +
                "&pkid=" + ZsPlatform.init.getPkId() +
                "&pid=" + ZsPlatform.init.getPlatform() +
                "&appid=" + ZsPlatform.init.getAppId() +
                "&cid=" + ZsPlatform.init.getChannel() +
                "&pcid=" + ZsPlatform.init.getPcId() +
                "&sdkver=" + ZsPlatform.init.getVersion() +
                "&did=" + new OutilInfo().getZsandroidid(context) +
                "&server=" + ZsPlatform.init.getServer() +
                "&roleid=" + ZsPlatform.init.getRoleId() +
                "&messageApi=" + OutilString.MESSAGE_API + "&osid=1&isFirstPage=1";
        // When disabled or never set, no counter changes and the final apply commits an empty
        // edit.
        if (preferences.getBoolean("anti_addiction_system_enable", false)) {
            String login_date = preferences.getString("login_date", "");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = new Date(System.currentTimeMillis());
            String curTime = formatter.format(date);
            BaseZHwanCore.sendLog("记录游戏时长：");

            // A missing key reads as AGE_ADULT, so accounts never classified are not counted.
            int age_certification = preferences.getInt("age_certification", AGE_ADULT);
            BaseZHwanCore.sendLog("AGE_CERTIFICATION: " + age_certification);
            // The comparison uses the value read before the increment. With a limit of 60 and a
            // stored 60, the call writes 61 and 60 >= 60 opens the dialog. A limit of 0 blocks on
            // every tick. The default 1440 applies when no limit was saved.
            if (age_certification == AGE_MINOR) {
                if (curTime.equals(login_date)) {
                    int game_time = preferences.getInt("game_time", 0);
                    editor.putInt("game_time", game_time + 1);
                    int gameLimitTime = preferences.getInt("game_limit_time", 1440);
                    BaseZHwanCore.sendLog("AGE_MINOR: gameTime=" + game_time + " gameLimitTime=" + gameLimitTime + " ageCertification=" + age_certification);
                    if (game_time >= gameLimitTime || gameLimitTime == 0) {
                        BaseZHwanCore.sendLog(" gameLimitTime=" + gameLimitTime + " uid=" + name);
                        RyHalfScreenWebDialog dialog = new RyHalfScreenWebDialog(OutilTool.getTopActivityInstance(), url + "&timeSurplus=0&minorLimitTime="
                                + gameLimitTime + "&tourist_pay_type=" + 0, mRequestManager, false);
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                } else {
                    // The first tick of a new day only resets the counter and date; the minute is
                    // not counted.
                    editor.putInt("game_time", 0);
                    editor.putString("login_date", curTime);
                }
            } else if (age_certification == AGE_UNAUTHORIZED) {

                // Uses the pay type left by the last recordGameLimitInfo in this process; it is 0
                // before any login call.
                String touristWebUrl = fullScreenRealNameCertificationUrl + "&tourist_pay_type=" + antiAddictionPayType;
                String tourist_first_login_date = preferences.getString("tourist_first_login_date", "0000-00-00");
                // The 9999 defaults keep tourists unblocked when no limits were stored, for
                // example after a forced-verification login.
                int tourist_login_day_limit = preferences.getInt("tourist_game_days_limit", 9999);
                int tourist_login_gameTimeLimit = preferences.getInt("tourist_game_time_limit", 9999);


                BaseZHwanCore.sendLog("AGE_UNAUTHORIZED: touristFirstLoginDate=" + tourist_first_login_date + " touristGameDaysLimit=" + tourist_login_day_limit + " touristGameTimeLimit=" + tourist_login_gameTimeLimit);
                // Without a window start, this tick opens one and does not count.
                if (tourist_first_login_date.equals("0000-00-00")) {
                    editor.putString("tourist_first_login_date", curTime);
                    editor.putInt("tourist_game_time", 0);
                } else if (daysBetween(tourist_first_login_date, curTime) > tourist_login_day_limit) {
                    RyFullScreenWebDialog dialog = new RyFullScreenWebDialog(OutilTool.getTopActivityInstance(), touristWebUrl, mRequestManager, false);
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } else {
                    int tourist_game_time = preferences.getInt("tourist_game_time", 0);
                    BaseZHwanCore.sendLog("AGE_UNAUTHORIZED: touristGameTime=" + tourist_game_time);
                    editor.putInt("tourist_game_time", tourist_game_time + 1);
                    // Checks run on the value before the increment. With a limit of 60, a stored
                    // 30 hits the 30-minute warning and 55 hits the 5-minute warning. Both need
                    // exact equality, so each fires on one tick, and 60 or more blocks.
                    if (tourist_game_time >= tourist_login_gameTimeLimit) {
                        RyFullScreenWebDialog dialog = new RyFullScreenWebDialog(OutilTool.getTopActivityInstance(), touristWebUrl + "&timeSurplus=0", mRequestManager, false);
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    } else if (tourist_game_time + 30 == tourist_login_gameTimeLimit) {
                        RyHalfScreenWebDialog dialog = new RyHalfScreenWebDialog(OutilTool.getTopActivityInstance(), url + "&timeSurplus=30", mRequestManager);
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    } else if (tourist_game_time + 5 == tourist_login_gameTimeLimit) {
                        RyHalfScreenWebDialog dialog = new RyHalfScreenWebDialog(OutilTool.getTopActivityInstance(), url + "&timeSurplus=5", mRequestManager);
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                }
            }
        }
        // Runs on every path, including the disabled one, so the increments above become visible
        // to the next tick.
        editor.apply();
    }

    /**
     * Returns the signed whole-day difference bdate minus smdate. For example, midnights 3 * 86400
     * seconds apart give 3. A negative result, when bdate is earlier, never exceeds the
     * non-negative limits used by the callers.
     */
    private static int daysBetween(String smdate, String bdate) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date1 = new Date();
        Date date2 = new Date();
        try {
            // If parsing fails, the date that failed stays at the current time from its
            // initialiser, and the stack trace is printed.
            date1 = format.parse(smdate);
            date2 = format.parse(bdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        // Both times are moved to midnight so that the time of day cannot change the day count;
        // parsed dates are already at midnight, and only the current-time fallback is affected.
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        int seconds1 = (int) (cal1.getTime().getTime() / 1000);
        int seconds2 = (int) (cal2.getTime().getTime() / 1000);
        // Rounding absorbs the hour a daylight-saving change adds or removes.
        return (int) Math.round((seconds2 - seconds1) / 3600.0 / 24);
    }
}
