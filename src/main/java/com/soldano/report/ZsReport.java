/*
 * A single shared instance hands register, pay and custom events on to the reports chosen for the
 * current platform. It holds one EvdelixReport, made together with the instance and reused for
 * every event.
 */
package com.soldano.report;

import android.content.Context;

import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.soldano.report.evdelix.EvdelixReport;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Hands the SDK's events to the reports of the current platform: EvdelixReport for the union
 * platform ("151"), none otherwise.
 */
public class ZsReport {
    private static final ZsReport instance = new ZsReport();
    private final Report evdelixReport = new EvdelixReport();

    public static ZsReport getInstance() {
        return instance;
    }

    private List<Report> reports() {
        // The check runs on each event, so an event sent before ZsPlatform.init is set, or on
        // another platform, reaches no report and raises no error.
        if (ZsPlatform.init != null && "151".equals(ZsPlatform.init.getPlatform())) {
            return Collections.singletonList(evdelixReport);
        }
        return Collections.emptyList();
    }

    /**
     * Each report gets the caller's own map object, not a copy.
     */
    public void onRegisterEvent(Context context, HashMap<String, String> registerInfo) {
        for (Report report : reports()) {
            report.onRegisterEvent(context, registerInfo);
        }
    }

    public void onPayEvent(Context context, HashMap<String, String> payInfo) {
        for (Report report : reports()) {
            report.onPayEvent(context, payInfo);
        }
    }

    public void onCustomEvent(Context context, String eventName, HashMap<String, String> eventData) {
        for (Report report : reports()) {
            report.onCustomEvent(context, eventName, eventData);
        }
    }
}
