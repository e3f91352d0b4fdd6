/*
 * Defines one reporting channel: eight lifecycle hooks (one for the application, seven for
 * activity callbacks) and three event methods whose details arrive as string maps.
 */
package com.soldano.report;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * A report channel that receives the SDK's lifecycle, register, pay and custom events.
 */
public interface Report {
    void onApplication(Context context);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    /**
     * ZsReport forwards register, pay and custom events to these three methods with the same
     * arguments.
     */
    void onRegisterEvent(Context context, HashMap<String, String> registerInfo);

    void onPayEvent(Context context, HashMap<String, String> payInfo);

    void onCustomEvent(Context context, String eventName, HashMap<String, String> eventData);
}
