/*
 * Applies the play-time rules in a JSON object to a user and enforces them as play time
 * accumulates. recordGameLimitInfo stores the prompt texts, the exemption flag, the age class and
 * the minor or tourist limits through FatigueSystemRule, and may show a real-name web dialog at
 * once. Each call of updateOnlineTime adds one to the stored minor or tourist counter and shows a
 * half- or full-screen dialog when a limit is near or reached. Both methods build the same query
 * string of user and game identifiers. They share the static antiAddictionPayType, which
 * recordGameLimitInfo sets and updateOnlineTime appends to its full-screen URL.
 */
package com.lanvadex.msdk.api;

import android.content.Context;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷入口
 */
class FatigueController {
    /**
     * Shared between both methods: reset to 0 on each recordGameLimitInfo call and set from
     * tourist_pay_type only in the unauthorized branch, so minors and exempt users keep 0 here.
     */
    public static int antiAddictionPayType = 0;//防沉迷付费类型

    // 记录防沉迷信息
    public static void recordGameLimitInfo(JSONObject data, final String uid, final Context context, final RequestManager requestManager) {
        // Starts as the full-screen verification URL; later steps append tourist_pay_type or swap
        // the base for the half-screen page.
        String url = OutilString.REAL_NAME_CERTIFICATION_FULL_SCREEN_H5 + "?uid=" + uid + "&token=" + LoginInfomayi.zhognshangToken + "&gid=" + ZsPlatform.init.getGameId()
                + "&pkid=" + ZsPlatform.init.getPkId() + "&pid=" + ZsPlatform.init.getPlatform() + "&appid=" + ZsPlatform.init.getAppId() + "&cid=" + ZsPlatform.init.getChannel()
                + "&pcid=" + ZsPlatform.init.getPcId() + "&sdkver=" + ZsPlatform.init.getVersion() + "&did=" + new OutilInfo().getZsandroidid(context)
                + "&server=" + ZsPlatform.init.getServer() + "&roleid=" + ZsPlatform.init.getRoleId() + "&messageApi=" + OutilString.MESSAGE_API + "&osid=1&isFirstPage=1";

        // Cleared first so a value from a previous user or call does not leak into URLs built for
        // a user who is not a tourist.
        antiAddictionPayType = 0;
        // Every setter below goes through this instance between edit() and apply(). Previous
        // values are read from separately loaded instances.
        FatigueSystemRule system = new FatigueSystemRule(context, uid);
        system.edit();
        try {
            // 提示文案
            final JSONObject msg = data.getJSONObject("msg");
            String msg1 = msg.getString("msg1");
            String msg2 = msg.getString("msg2");
            String msg3 = msg.optString("msg3");
            system.setGameReachLimitTimeMessage(msg1);
            system.setTouristUnauthorizedMessage(msg2);
            system.setTouristToastMessage(msg3);

            // 是否免除防沉迷
            if (data.getInt("is_ext") == 1) {
                system.setSystemEnabled(false);
                system.clearCache();
                if (data.getInt("is_realname") == 0) {
                    system.setAgeCertification(FatigueAgeType.AGE_UNAUTHORIZED);
                } else {
                    system.setAgeCertification(FatigueAgeType.AGE_ADULT);
                }
            } else {
                system.setSystemEnabled(true);
                // 开启防沉迷
                if (data.getInt("status") == 1) {
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // Date strings use the device locale in yyyy-MM-dd form and are compared as
                    // text with the stored dates.
                    final String today = formatter.format(curDate);
                    // 未成年
                    if (data.getInt("is_realname") == 1) {
                        // Loaded separately so that this day's stored date and time are read
                        // before system overwrites them.
                        final FatigueSystemRule rule = new FatigueSystemRule(context, uid);
                        rule.load();
                        String lastLoginDate = rule.getLastLoginDate();
                        int userGameTime = rule.getUserGameTime();

                        // today_login_time is the minor's daily limit, in the same unit as the
                        // counter that updateOnlineTime increments.
                        final int minorTodayGameLimitTime = data.getInt("today_login_time");
                        BaseZHwanCore.sendLog("当前用户：未成年，userGameTime=" + userGameTime + "，minorTodayGameLimitTime=" + minorTodayGameLimitTime);

                        // On the same day an over-limit minor is blocked at once. Example: a
                        // stored time of 121 against a limit of 120 shows the dialog, but 120
                        // against 120 does not, because the test is strictly greater.
                        if (lastLoginDate.equals(today)) {
                            // 今日游戏时长已超限
                            if (userGameTime > minorTodayGameLimitTime) {
                                // Reuses the full-screen query string by swapping in the
                                // half-screen base, then adds timeSurplus=0 and the minor limit.
                                String realNameHalfH5 = url.replace(OutilString.REAL_NAME_CERTIFICATION_FULL_SCREEN_H5, OutilString.REAL_NAME_CERTIFICATION_H5);
                                realNameHalfH5 += "&timeSurplus=0&minorLimitTime=" + minorTodayGameLimitTime + "&tourist_pay_type=" + antiAddictionPayType;
                                new RyHalfScreenWebDialog(context, realNameHalfH5, requestManager, false).show();

                            }
                        } else {
                            // A new calendar day restarts the minor's counter at 0 and records
                            // today's date.
                            system.setLastLoginDate(today);
                            system.setUserGameTime(0);
                        }
                        system.setAgeCertification(FatigueAgeType.AGE_MINOR);
                        system.setMinorTodayGameLimitTime(minorTodayGameLimitTime);
                    }// 未认证
                    else if (data.getInt("is_realname") == 0) {
                        boolean skipTimeLimitLoginVerification = false;
                        boolean need_verify = false;
                        boolean showAntiAddictionDialogImmediately = false;

                        // is_force_check 2 forces verification before play; is_show_msg 1 asks for
                        // the dialog on first entry even within limits.
                        if (data.getInt("is_force_check") == 2) {
                            need_verify = true;
                        }

                        if (data.getInt("is_show_msg") == 1) {
                            showAntiAddictionDialogImmediately = true;
                        }
                        antiAddictionPayType = data.getInt("tourist_pay_type");
                        url += "&tourist_pay_type=" + antiAddictionPayType;
                        int touristTwoLoginType = data.getInt("tourist_two_login_type");
                        // Login types 1 and 3 suppress the exit-or-verify alert when the tourist's
                        // time is used up; type 3 also zeroes the limits below.
                        if(touristTwoLoginType == 1 || touristTwoLoginType == 3){
                            skipTimeLimitLoginVerification = true;
                        }
                        FatigueSystemRule rule = new FatigueSystemRule(context, uid);
                        rule.load();
                        // A stored paid-but-unverified flag with pay type 1 or 3 overrides the
                        // login type, forcing verification and re-enabling the alert.
                        if(rule.isPayButNotCertification() && (antiAddictionPayType == 1 || antiAddictionPayType == 3)){
                            // 已支付但未实名，强制认证
                            need_verify = true;
                            skipTimeLimitLoginVerification = false;
                        }
                        system.setAgeCertification(FatigueAgeType.AGE_UNAUTHORIZED);
                        BaseZHwanCore.sendLog("规则变更：skipTimeLimitLoginVerification=" + skipTimeLimitLoginVerification + ", isForcedVerified=" + need_verify);

                        // When verification is forced, only the full-screen dialog is shown and
                        // the tourist limits and dates are left unwritten.
                        if (need_verify) {
                            RyFullScreenWebDialog webDialog = new RyFullScreenWebDialog(context, url, requestManager, false);
                            webDialog.show();
                        } else {
                            //游客防沉迷逻辑
                            final int touristGameDaysLimit = data.getInt("tourist_login_day");
                            final int touristGameTimeLimit = data.getInt("tourist_login_time");
                            BaseZHwanCore.sendLog("当前用户：未认证。showAntiAddictionDialogImmediately=" + showAntiAddictionDialogImmediately
                                    + "，touristGameDaysLimit" + touristGameDaysLimit + "，touristGameTimeLimit=" + touristGameTimeLimit
                                    + "，anti_addiction_pay_type=" + antiAddictionPayType);

                            // Type 3 stores limits of 0 time and 0 days. updateOnlineTime then
                            // treats any later day, and any counter value, as over the limit.
                            if(touristTwoLoginType == 3){
                                // 强改游戏时长限制
                                system.setTouristGameLimitTime(0);
                                system.setTouristGameLimitDay(0);
                                BaseZHwanCore.sendLog("类型 3，游客时长强改为 0");
                            }else{
                                system.setTouristGameLimitTime(touristGameTimeLimit);
                                system.setTouristGameLimitDay(touristGameDaysLimit);
                            }
                            String touristFirstLoginDate = rule.getTouristFirstLoginDate();
                            // The sentinel "0000-00-00" marks a tourist with no first-login date
                            // yet. The trial window starts today with a zero counter.
                            if ("0000-00-00".equals(touristFirstLoginDate)) {
                                system.setTouristFirstLoginDate(today);
                                system.setTouristGameTime(0);
                                if (showAntiAddictionDialogImmediately) {
                                    RyFullScreenWebDialog webDialog = new RyFullScreenWebDialog(context, url, requestManager);
                                    webDialog.show();
                                }
                            } else {
                                // Past the trial window the window restarts today and the dialog
                                // is always shown. Example: with a limit of 3 days, a daysBetween
                                // of 4 resets the date and counter.
                                int daysBetween = FatigueSystemRule.daysBetween(touristFirstLoginDate, today);
                                if (daysBetween > touristGameDaysLimit) {
                                    system.setTouristFirstLoginDate(today);
                                    system.setTouristGameTime(0);
                                    RyFullScreenWebDialog webDialog = new RyFullScreenWebDialog(context, url, requestManager);
                                    webDialog.show();
                                } else {
                                    int touristGameTime = rule.getTouristGameTime();
                                    // Within the window, a counter at or over the limit marks this
                                    // as a repeat login. The full-screen page gets
                                    // is_twice_login=1.
                                    if (touristGameTime >= touristGameTimeLimit) {
                                        String urlAntiAddic = url + "&is_twice_login=1";
                                        final RyFullScreenWebDialog tipDialog = new RyFullScreenWebDialog(context, urlAntiAddic, requestManager);
                                        if (!skipTimeLimitLoginVerification) {
                                            // Unless skipped, the alert is shown before the
                                            // verification dialog. Its positive button has no
                                            // listener, and its negative button closes it and
                                            // calls ZSwanCore's zhuxiao with the context.
                                            final RyAlertDialog alertDialog = new RyAlertDialog(context);
                                            alertDialog.setMessage("根据国家规定，完成充值或继续游戏需要先实名；为保证您的游戏体验，请尽快完成实名认证。");
                                            alertDialog.setPositiveButton("返回认证", null);
                                            alertDialog.setNegativeButton("残忍退出", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.close();
                                                    ZSwanCore.getInstance().zhuxiao(context);
                                                }
                                            });
                                            alertDialog.show();

                                        }
                                        tipDialog.show();
                                    } else {
                                        // A tourist still within both limits sees the dialog only
                                        // when is_show_msg asked for it.
                                        if (showAntiAddictionDialogImmediately) {
                                            RyFullScreenWebDialog webDialog = new RyFullScreenWebDialog(context, url, requestManager);
                                            webDialog.show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Commits every value set on system since edit(). Only then is the float view shown.
            system.apply();
            FloatProvider.getInstance().showFloatView();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 记录游戏时长
    public static void updateOnlineTime(Context context, String uid, RequestManager requestManager) {
        // Builds the same identifier query string as recordGameLimitInfo but without a base, so
        // both page URLs can be made from it.
        String token = LoginInfomayi.zhognshangToken;
        String did = new OutilInfo().getZsandroidid(context);
        String url = "?uid=" + uid + "&token=" + token + "&gid=" + ZsPlatform.init.getGameId() + "&pkid="
                + ZsPlatform.init.getPkId() + "&pid=" + ZsPlatform.init.getPlatform() + "&appid=" + ZsPlatform.init.getAppId()
                + "&cid=" + ZsPlatform.init.getChannel() + "&pcid=" + ZsPlatform.init.getPcId() + "&sdkver=" + ZsPlatform.init.getVersion()
                + "&did=" + did + "&server=" + ZsPlatform.init.getServer() + "&roleid=" + ZsPlatform.init.getRoleId()
                + "&messageApi=" + OutilString.MESSAGE_API + "&osid=1" + "&isFirstPage=1";
        String fullScreenUrl = OutilString.REAL_NAME_CERTIFICATION_FULL_SCREEN_H5 + url;
        String halfScreenUrl = OutilString.REAL_NAME_CERTIFICATION_H5 + url;

        BaseZHwanCore.sendLog("更新防沉迷信息");
        // One instance both reads (load) and writes (edit). apply() runs at the end even when the
        // system is disabled.
        FatigueSystemRule rule = new FatigueSystemRule(context, uid);
        rule.load();
        rule.edit();
        // Disabled or exempt users get no counting and no dialogs. Adults also fall through, since
        // only the minor and unauthorized classes are handled.
        if (rule.isSystemEnabled()) {
            String lastLoginDate = rule.getLastLoginDate();
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String today = formatter.format(curDate);

            //记录游戏时长
            BaseZHwanCore.sendLog("记录游戏时长");
            FatigueAgeType ageCertification = rule.getAgeCertification();
            BaseZHwanCore.sendLog("AGE_CERTIFICATION: " + ageCertification);

            // A minor's counter grows only on the stored date; the first call on a new day resets
            // it to 0 and stores today without counting.
            if (ageCertification == FatigueAgeType.AGE_MINOR) {
                //记录时长
                if (today.equals(lastLoginDate)) {
                    int gameTime = rule.getUserGameTime();
                    // The check below uses the value read before this increment. Example: with a
                    // limit of 60 and a stored 60, the counter becomes 61 and the dialog shows.
                    rule.setUserGameTime(gameTime + 1);

                    int minorTodayGameLimitTime = rule.getMinorTodayGameLimitTime();
                    BaseZHwanCore.sendLog("AGE_MINOR: gameTime=" + gameTime + " minorTodayGameLimitTime=" + minorTodayGameLimitTime + " ageCertification=" + ageCertification);
                    // A limit of 0 blocks a minor on every counted call, whatever the counter
                    // holds.
                    if (gameTime >= minorTodayGameLimitTime || minorTodayGameLimitTime == 0) {
                        // The pay type is fixed at 0 here rather than taken from
                        // antiAddictionPayType.
                        String realNameHalfH5 = OutilString.REAL_NAME_CERTIFICATION_H5 + url + "&timeSurplus=0&minorLimitTime=" + minorTodayGameLimitTime
                                + "&tourist_pay_type=" + 0;
                        new RyHalfScreenWebDialog(OutilTool.getTopActivityInstance(), realNameHalfH5, requestManager, false).show();
                    }

                } else {
                    rule.setUserGameTime(0);
                    rule.setLastLoginDate(today);
                }
            }//游客
            else if (ageCertification == FatigueAgeType.AGE_UNAUTHORIZED) {
                // Carries the pay type last stored by recordGameLimitInfo in this process.
                fullScreenUrl += "&tourist_pay_type=" + antiAddictionPayType;
                String touristFirstLoginDate = rule.getTouristFirstLoginDate();
                int touristGameLimitTime = rule.getTouristGameLimitTime();
                int touristGameLimitDay = rule.getTouristGameLimitDay();
                BaseZHwanCore.sendLog("AGE_UNAUTHORIZED: touristFirstLoginDate=" + touristFirstLoginDate + " touristGameLimitDay=" + touristGameLimitDay +
                        " touristGameLimitTime=" + touristGameLimitTime);

                // The first call without a stored first-login date starts the trial window and
                // counter without showing anything.
                if ("0000-00-00".equals(touristFirstLoginDate)) {
                    rule.setTouristFirstLoginDate(today);
                    rule.setTouristGameTime(0);
                } else {
                    int daysBetween = FatigueSystemRule.daysBetween(touristFirstLoginDate, today);
                    // Past the day limit the full-screen dialog shows on each call, and the
                    // counter and date are left as they are.
                    if (daysBetween > touristGameLimitDay) {
                        new RyFullScreenWebDialog(OutilTool.getTopActivityInstance(), fullScreenUrl, requestManager, false).show();
                    } else {
                        int touristGameTime = rule.getTouristGameTime();
                        BaseZHwanCore.sendLog("AGE_UNAUTHORIZED: touristGameTime=" + touristGameTime);

                        // Counts this call before the checks, which compare the value read before
                        // the increment.
                        rule.setTouristGameTime(touristGameTime + 1);
                        if (touristGameTime >= touristGameLimitTime) {
                            new RyFullScreenWebDialog(OutilTool.getTopActivityInstance(), fullScreenUrl +"&timeSurplus=0", requestManager, false).show();
                        } else {
                            // Warnings fire only on exact equality, so each shows once as the
                            // counter passes it. Example: with a limit of 60, a read value of 30
                            // shows timeSurplus=30 and 55 shows timeSurplus=5.
                            if (touristGameTime + 30 == touristGameLimitTime) {
                                new RyHalfScreenWebDialog(OutilTool.getTopActivityInstance(), halfScreenUrl + "&timeSurplus=30", requestManager).show();
                            } else if (touristGameTime + 5 == touristGameLimitTime) {
                                new RyHalfScreenWebDialog(OutilTool.getTopActivityInstance(), halfScreenUrl + "&timeSurplus=5", requestManager).show();
                            }
                        }
                    }
                }
            }
        }
        // Persists the increments and resets made on rule in any branch above.
        rule.apply();
    }
}
