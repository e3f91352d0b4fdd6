/*
 * One user's anti-addiction values, held in fields that mirror that user's preferences file. The
 * defaults used when a key is absent are the same in the field initializers and in load(). A
 * setter both updates its field and writes through the editor, so edit() must come first, or the
 * null editor throws. Getters return the field, which shows a setter's value even before apply().
 */
package com.lanvadex.msdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A user's anti-addiction state in the "game_time_data_<uid>" preferences, under the keys
 * GameTimeStatisticUtil uses. load() reads the stored values; after edit() the setters also
 * queue their writes, which apply() saves.
 */
class FatigueSystemRule {
    private final SharedPreferences preferences;
    /**
     * Null until edit(). Each edit() starts a new editor, so writes queued on the previous one are
     * lost unless apply() ran.
     */
    private SharedPreferences.Editor editor;

    private boolean systemEnabled;
    private FatigueAgeType ageCertification = FatigueAgeType.AGE_ADULT;
    private String lastLoginDate = "";
    private int userGameTime;
    /**
     * 1440 minutes is 24 × 60, a whole day, so with no stored limit a minor's daily time is not
     * cut short.
     */
    private int minorTodayGameLimitTime = 1440;
    private boolean payButNotCertification;
    private int touristGameLimitTime = 9999;
    private int touristGameLimitDay = 9999;
    private String touristFirstLoginDate = "0000-00-00";
    private int touristGameTime;

    FatigueSystemRule(Context context, String uid) {
        preferences = context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE);
    }

    /** Whole days from the first yyyy-MM-dd date to the second; 0 if either cannot be read. */
    static int daysBetween(String date1, String date2) {
        // A new formatter on each call keeps calls independent, since SimpleDateFormat keeps
        // mutable state.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            // A parse error or a null date ends in the catch and gives 0. If date2 is earlier than
            // date1, the count is negative.
            long ms = format.parse(date2).getTime() - format.parse(date1).getTime();
            // Rounding rather than truncating absorbs a one-hour clock shift. For example, two
            // calendar days that span a 23-hour day are 47 hours, or 1.958 days, which rounds to
            // 2.
            return (int) Math.round(ms / (24 * 60 * 60 * 1000.0));
        } catch (Exception e) {
            return 0;
        }
    }

    void load() {
        systemEnabled = preferences.getBoolean("anti_addiction_system_enable", false);
        // Stored as the enum ordinal, so a stored int outside FatigueAgeType's range throws
        // ArrayIndexOutOfBoundsException here, and reordering the enum changes what saved values
        // mean.
        ageCertification = FatigueAgeType.values()[preferences.getInt("age_certification", FatigueAgeType.AGE_ADULT.ordinal())];
        lastLoginDate = preferences.getString("login_date", "");
        userGameTime = preferences.getInt("game_time", 0);
        minorTodayGameLimitTime = preferences.getInt("game_limit_time", 1440);
        payButNotCertification = preferences.getBoolean("pay_but_not_certification", false);
        touristGameLimitTime = preferences.getInt("tourist_game_time_limit", 9999);
        touristGameLimitDay = preferences.getInt("tourist_game_days_limit", 9999);
        touristFirstLoginDate = preferences.getString("tourist_first_login_date", "0000-00-00");
        touristGameTime = preferences.getInt("tourist_game_time", 0);
    }

    void edit() {
        editor = preferences.edit();
    }

    /**
     * Writes asynchronously; the in-memory preferences change at once.
     */
    void apply() {
        editor.apply();
    }

    /** Drops the stored counters and dates, as the channel-package mode does. */
    void clearCache() {
        // Only queues removals, so edit() must run first and apply() after. The fields keep their
        // old values until the next load(). The enable flag, age certification, pay flag and
        // messages are kept.
        editor.remove("login_date").remove("game_time").remove("game_limit_time").remove("tourist_payable")
                .remove("tourist_game_days_limit").remove("tourist_game_time_limit")
                .remove("tourist_first_login_date").remove("tourist_game_time");
    }

    /**
     * The message setters only write to the editor; no field holds these messages and load() does
     * not read them.
     */
    void setGameReachLimitTimeMessage(String message) {
        editor.putString("game_time_limit_alert_message", message);
    }

    void setTouristUnauthorizedMessage(String message) {
        editor.putString("game_time_limit_unauthorized_message", message);
    }

    void setTouristToastMessage(String message) {
        editor.putString("tourist_toast_message", message);
    }

    void setSystemEnabled(boolean enabled) {
        systemEnabled = enabled;
        editor.putBoolean("anti_addiction_system_enable", enabled);
    }

    boolean isSystemEnabled() {
        return systemEnabled;
    }

    void setAgeCertification(FatigueAgeType type) {
        ageCertification = type;
        editor.putInt("age_certification", type.ordinal());
    }

    FatigueAgeType getAgeCertification() {
        return ageCertification;
    }

    String getLastLoginDate() {
        return lastLoginDate;
    }

    void setLastLoginDate(String date) {
        lastLoginDate = date;
        editor.putString("login_date", date);
    }

    int getUserGameTime() {
        return userGameTime;
    }

    void setUserGameTime(int minutes) {
        userGameTime = minutes;
        editor.putInt("game_time", minutes);
    }

    void setMinorTodayGameLimitTime(int minutes) {
        minorTodayGameLimitTime = minutes;
        editor.putInt("game_limit_time", minutes);
    }

    int getMinorTodayGameLimitTime() {
        return minorTodayGameLimitTime;
    }

    /**
     * Read-only here. ZSwanCore.pay writes this flag straight to the preferences.
     */
    boolean isPayButNotCertification() {
        return payButNotCertification;
    }

    void setTouristGameLimitTime(int minutes) {
        touristGameLimitTime = minutes;
        editor.putInt("tourist_game_time_limit", minutes);
    }

    int getTouristGameLimitTime() {
        return touristGameLimitTime;
    }

    void setTouristGameLimitDay(int days) {
        touristGameLimitDay = days;
        editor.putInt("tourist_game_days_limit", days);
    }

    int getTouristGameLimitDay() {
        return touristGameLimitDay;
    }

    String getTouristFirstLoginDate() {
        return touristFirstLoginDate;
    }

    void setTouristFirstLoginDate(String date) {
        touristFirstLoginDate = date;
        editor.putString("tourist_first_login_date", date);
    }

    int getTouristGameTime() {
        return touristGameTime;
    }

    void setTouristGameTime(int minutes) {
        touristGameTime = minutes;
        editor.putInt("tourist_game_time", minutes);
    }
}
