/*
 * Runs a service that, while the conversion_time stored in the config file lies in the future,
 * polls the conversion event table every five seconds and sends the newest event to the server
 * once. The last sent event is kept in the conversion_log preferences, so the same row is not
 * reported again, even after a restart. The service also observes the download manager and copies
 * the state and progress of each matching download into the static apkInfoList.
 */
package com.lanvadex.means;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.lanvadex.core.RequestManager;
import com.lanvadex.db.ConversionEventBean;
import com.lanvadex.db.ConversionEventDao;
import com.lanvadex.msdk.api.downloader.ApkInfo;
import com.rzm.downloadlibrary.download.DownloadInfo;
import com.rzm.downloadlibrary.download.DownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatService extends Service implements DownloadManager.DownloadObserver {

    /**
     * Public and static so any code can fill it; onDownloadStateChanged updates the first entry
     * whose task key matches a download.
     */
    public static List<ApkInfo> apkInfoList = new ArrayList<>();

    /**
     * Created only when the timestamp check passes; otherwise it stays null, which onDestroy
     * checks.
     */
    Timer timer;

    public HeartbeatService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("zss", "Heartbeat Create " + this);

        // Registered per service instance and unregistered in onDestroy, so download callbacks
        // stop with the service.
        DownloadManager.getInstance(this).registerObserver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("zss", "Heartbeat Start " + this);
        RequestManager requestManager = new RequestManager(this);
        Properties properties = OutilTool.readPropertites(this, OutilString.CONFIG_FILE);
        // Read as epoch seconds; a missing or empty value starts no timer.
        String lastTime = properties.getProperty("conversion_time");
        if (TextUtils.isEmpty(lastTime)) {
            Log.d("zss", "没有注入时间戳");
        } else {
            // Example: conversion_time 1000 against a current time of 1500 seconds counts as
            // expired, so nothing is scheduled; a non-numeric value makes parseLong throw
            // NumberFormatException out of onStartCommand.
            if (Long.parseLong(lastTime) < System.currentTimeMillis() / 1000) {
                Log.d("zss", "测试已过期");
            } else {
                timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Log.d("zss", "进入任务。。。");
                        // A new DAO on each tick; each query opens and closes its own database
                        // handle.
                        ConversionEventDao dao = new ConversionEventDao(HeartbeatService.this);
                        ConversionEventBean bean = dao.queryLastEvent();
                        if (bean != null) {
                            // matchLastEvent both tests and records, so the first tick that sees a
                            // new last row sends it and later ticks skip it until a different row
                            // becomes last.
                            if (!matchLastEvent(bean)) {
                                Log.d("zss", "发送转化日志");
                                requestManager.sendConversionData(bean.getUid(), bean.getTime(), bean.getEvent());
                            }
                        }
                    }
                };

                // First run after one second, then every five seconds, on the Timer's own thread.
                timer.schedule(timerTask, 1000, 5000);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("zss", "Heartbeat Destroy " + this);
        if (timer != null) {
            timer.cancel();
            Log.v("zss", "TIMER Cancel");
        }
        DownloadManager.getInstance(this).unregisterObserver(this);
    }

    private boolean matchLastEvent(ConversionEventBean conversionEventBean) {
        SharedPreferences preferences = getSharedPreferences("conversion_log", Context.MODE_PRIVATE);
        ConversionEventBean storedEvent = new ConversionEventBean();
        storedEvent.setUid(preferences.getString("uid", ""));
        storedEvent.setTime(preferences.getString("time", ""));
        storedEvent.setEvent(preferences.getInt("event", 0));

        // Equality is decided by isSameEvent on the bean; a match means this event was already
        // sent, and nothing is written.
        if (storedEvent.isSameEvent(conversionEventBean)) {
            return true;
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("uid", conversionEventBean.getUid());
            editor.putString("time", conversionEventBean.getTime());
            editor.putInt("event", conversionEventBean.getEvent());
            // apply writes to disk later, but the in-memory preferences change at once, so the
            // next tick already sees this event as sent.
            editor.apply();
            return false;
        }
    }

    @Override
    public void onDownloadStateChanged(DownloadInfo downloadInfo) {
        for (ApkInfo apkInfo : apkInfoList) {
            if (apkInfo.isSameTask(downloadInfo.getUniqueKey())) {
                // State codes come from the download library and are used as the numbers they are.
                switch (downloadInfo.getCurrentState()) {
                    case 0:
                        apkInfo.setProgress(0);
                        apkInfo.setCurrentState(downloadInfo.getCurrentState());
                        break;
                    case 1:
                    case 3:
                    case 4:
                        // The library's progress is scaled by 100 and truncated; for example 0.375
                        // becomes 37.
                        apkInfo.setProgress((int) (downloadInfo.getProgress() * 100));
                        apkInfo.setCurrentState(downloadInfo.getCurrentState());
                        break;
                    // A state 2 update whose percent is not higher, for example 40 after 45, is
                    // dropped together with its state.
                    case 2:
                        // only move progress forward
                        if ((int) (downloadInfo.getProgress() * 100) > apkInfo.getProgress()) {
                            apkInfo.setProgress((int) (downloadInfo.getProgress() * 100));
                            apkInfo.setCurrentState(downloadInfo.getCurrentState());
                            Log.d("zss", "更新进度：" + downloadInfo.getPackageName() + " " + downloadInfo.getProgress() + " " + downloadInfo.getCurrentState());
                        }
                        break;
                    case 5:
                        Log.e("zss", "STATE Success: " + downloadInfo.getProgress());
                        // Set to 100 whatever fraction is reported.
                        apkInfo.setProgress(100);
                        apkInfo.setCurrentState(downloadInfo.getCurrentState());
                        break;
                    default:
                        break;
                }

                // Stops after the first matching entry, so duplicates further on are left
                // unchanged.
                break;
            }
        }
    }

    public static boolean isRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 services returned are examined, and each is matched by its fully
        // qualified class name string.
        List<ActivityManager.RunningServiceInfo> runningService = activityManager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals("com.lanvadex.means.HeartbeatService")) {
                return true;
            }
        }
        return false;
    }
}
