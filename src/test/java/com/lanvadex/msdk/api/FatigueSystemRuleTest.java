package com.lanvadex.msdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FatigueSystemRuleTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ctx.getSharedPreferences("game_time_data_u1", 0);

    @Test
    public void storesUnderGameTimeStatisticKeys() {
        FatigueSystemRule rule = new FatigueSystemRule(ctx, "u1");
        rule.load();
        assertEquals("0000-00-00", rule.getTouristFirstLoginDate());
        assertEquals(FatigueAgeType.AGE_ADULT, rule.getAgeCertification());
        rule.edit();
        rule.setSystemEnabled(true);
        rule.setAgeCertification(FatigueAgeType.AGE_MINOR);
        rule.setLastLoginDate("2024-05-01");
        rule.setUserGameTime(59);
        rule.setMinorTodayGameLimitTime(60);
        rule.setTouristFirstLoginDate("2024-04-30");
        rule.apply();

        assertEquals(1, prefs.getInt("age_certification", 2));
        assertEquals(59, prefs.getInt("game_time", 0));
        assertEquals(60, prefs.getInt("game_limit_time", 1440));
        assertTrue(prefs.getBoolean("anti_addiction_system_enable", false));
        prefs.edit().putBoolean("pay_but_not_certification", true).apply();

        FatigueSystemRule again = new FatigueSystemRule(ctx, "u1");
        again.load();
        assertEquals(FatigueAgeType.AGE_MINOR, again.getAgeCertification());
        assertEquals("2024-05-01", again.getLastLoginDate());
        assertEquals(59, again.getUserGameTime());
        assertTrue(again.isPayButNotCertification());
        assertEquals(1, FatigueSystemRule.daysBetween(again.getTouristFirstLoginDate(), "2024-05-01"));
        assertEquals(31, FatigueSystemRule.daysBetween("2024-02-29", "2024-03-31"));
    }

    @Test
    public void clearCacheDropsCountersButKeepsCertification() {
        FatigueSystemRule rule = new FatigueSystemRule(ctx, "u1");
        rule.edit();
        rule.setAgeCertification(FatigueAgeType.AGE_UNAUTHORIZED);
        rule.setTouristGameTime(30);
        rule.setTouristGameLimitDay(3);
        rule.apply();
        rule.edit();
        rule.setSystemEnabled(false);
        rule.clearCache();
        rule.apply();
        rule.load();
        assertFalse(rule.isSystemEnabled());
        assertEquals(0, rule.getTouristGameTime());
        assertEquals(9999, rule.getTouristGameLimitDay());
        assertEquals(FatigueAgeType.AGE_UNAUTHORIZED, rule.getAgeCertification());
    }
}
