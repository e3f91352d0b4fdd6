/*
 * Application subclass that enables multidex, keeps static handles to the application context and
 * a main-thread Handler, and sets up logging before Constants.init in onCreate.
 */
package com.ralvenor.huanling.application;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.ixlerex.tzchannellibrary.main.SDKApplication;

public class MyApplication extends SDKApplication {
    private static Context appContext;
    public static Context curContext;
    /**
     * Bound to the main looper when the class loads, so work posted to it from any thread runs on
     * the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public static Context getAppContext(){
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, after super, so classes in secondary dex files can be loaded
        // before onCreate.
        MultiDex.install(this);
    }

    public static Context getCurContext() {
        return curContext;
    }

    public static Handler getMainHandler() {
        return mHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext returns null until this line has run.
        appContext = getApplicationContext();
        initLogger();
        Constants.init();
    }

    private void initLogger() {
        PrettyFormatStrategy strategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(2)
                .methodOffset(7)
                .tag("TZ")
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(strategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {

                // Returning false for every priority and tag makes this adapter drop all Logger
                // output, so the format settings above have no visible effect.
                return false;
            }
        });
    }
}
