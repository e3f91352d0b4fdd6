/*
 * Bridges JavaScript in a dialog's page to native SDK actions: closing the dialog, anti-addiction
 * data, logout, conversion events, installed apps, sharing, posters, red-packet details and APK
 * downloads. Download methods share the static HeartbeatService.apkInfoList, keyed by fileName.
 * download adds and starts a task, fileAlreadyDownloaded checks the file's MD5 and updates the
 * entry, install passes the key to DownloadManager, and getDownloadState reports the list as JSON.
 * Bridge calls arrive off the main thread, so several methods post UI work to the main looper or
 * run it through mActivity, which the constructor resolves once.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.HeartbeatService;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.ConversionMonitor;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.downloader.ApkInfo;
import com.lanvadex.msdk.api.downloader.DownloadPathManager;
import com.lanvadex.utils.DeviceInfoUtils;
import com.lanvadex.utils.ShareUtils;
import com.mobile.auth.gatewayauth.utils.ReflectionUtils;
import com.rzm.downloadlibrary.download.DownloadInfo;
import com.rzm.downloadlibrary.download.DownloadManager;
import com.rzm.downloadlibrary.utils.Md5Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RyWebScriptInterface {

    /**
     * The dialog hosting the page; its context is used for preferences, package queries,
     * permission checks and new dialogs.
     */
    private final RYDialog mDialog;
    private final Activity mActivity;
    // 防沉迷提示Dialog是否可取消
    private final boolean mCancelable;

    private final RequestManager mRequestManager;
    private final DownloadManager mDownloadManager;
    /**
     * Progress states that fileAlreadyDownloaded writes into ApkInfo entries: 7 while the MD5
     * check runs, 8 when it matches.
     */
    int STATE_MD5_VERIFYING = 7;
    int STATE_MD5_MATCH = 8;

    /**
     * Takes the shared DownloadManager singleton and sets its path manager again on every
     * construction. mActivity falls back from the dialog's owner activity to the top activity and
     * then to a reflection lookup. Because the field is final, it is chosen once for the bridge's
     * lifetime.
     */
    public RyWebScriptInterface(RYDialog dialog, RequestManager requestManager, boolean cancelable) {
        mDialog = dialog;
        mRequestManager = requestManager;
        mCancelable = cancelable;
        mDownloadManager = DownloadManager.getInstance(mDialog.getContext());
        mDownloadManager.setPathManager(new DownloadPathManager()); // 设置下载路径管理器

        // 主界面 Activity Context，用于权限请求
        Activity act = mDialog.getOwnerActivity();
        if (act != null) {
            Log.e("zss", "Owner not null");
            mActivity = mDialog.getOwnerActivity();
        } else if (OutilTool.getTopActivityInstance() != null) {
            Log.e("zss", "Top Act Not Null");
            mActivity = OutilTool.getTopActivityInstance();
        } else {
            Log.e("zss", "Reflect Not null");
            mActivity = ReflectionUtils.getActivity();
        }
    }

    /**
     * 关闭当前Dialog.
     */
    @JavascriptInterface
    public void dismissDialog() {
        BaseZHwanCore.sendLog("H5 调用 dismiss()");
        mDialog.close();
    }

    /**
     * 更新防沉迷信息.
     *
     * @param uid 用户 uid.
     */
    @JavascriptInterface
    public void updateAntiAddictionInfo(String uid,
            boolean isAdult,
            String gameTimeLimitAlertMsg,
            int gameLimitTime) {
        BaseZHwanCore.sendLog("更新防沉迷信息：uid=" + uid + ", isAdult=" + isAdult + ", gameTimeLimitAlertMsg=" + gameTimeLimitAlertMsg
                + ", gameLimitTime=" + gameLimitTime);
        // A half-screen host becomes user-cancelable once the page reports anti-addiction info.
        if (mDialog instanceof RyHalfScreenWebDialog) {
            ((RyHalfScreenWebDialog) mDialog).setUserCancelable(true);
        }

        // 更新用户信息绑定关系
        mRequestManager.bindAccountWithDevice(mActivity, uid, LoginInfomayi.zhognshangToken);
        GameTimeStatisticUtil.antiAddictionPayType = 0;

        // Preferences go to a per-user file named from uid, opened with mode 0 (private). Adults
        // get age_certification 2. Minors get 1 plus the alert text and time limit. apply writes
        // asynchronously.
        SharedPreferences.Editor sp = mDialog.getContext().
                getSharedPreferences("game_time_data_" + uid, 0).edit();
        if (isAdult) {
            sp.putInt("age_certification", 2);
        } else {
            sp.putString("game_time_limit_alert_message", gameTimeLimitAlertMsg);
            sp.putInt("game_limit_time", gameLimitTime);
            sp.putInt("age_certification", 1);
        }

        sp.putBoolean("pay_but_not_certification", false);
        sp.apply();

        // Only minors trigger the online-time update, which is called after the preference edits
        // are queued.
        if (!isAdult) {
            GameTimeStatisticUtil.updateOnlineTime(mDialog.getContext(), uid, mRequestManager);
        }
    }

    /**
     * 更新用户年龄信息.
     *
     * @param age 用户年龄.
     */
    @JavascriptInterface
    public void setUserAge(int age) {
        BaseZHwanCore.sendLog("更新用户年龄信息：" + age + "岁");
        // Kept only in a static field of LoginInfomayi; nothing is written to storage here.
        LoginInfomayi.age = age;
    }

    /**
     * 退出当前账号.
     */
    @JavascriptInterface
    public void logout() {
        BaseZHwanCore.sendLog("H5 调用账号下线");
        // Posted to the main looper because bridge calls arrive on a background thread; logout
        // runs first, then the dialog closes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ZSwanCore.getInstance().zhuxiao(mDialog.getContext());
                mDialog.close();
            }
        });
    }

    @JavascriptInterface
    public void setConversionEvent(String eventName, int eventValue) {
        // Forwards the event name and value, with the dialog's context, to the ConversionMonitor
        // singleton.
        ConversionMonitor.INSTANCE.recordEvent(mDialog.getContext(), eventName, eventValue);
    }

    /**
     * 获取已安装的其他 apk 包名.
     */
    @JavascriptInterface
    public String getInstalledApps() {
        BaseZHwanCore.sendLog("获取已安装应用列表");
        // Returns the collection's toString text, which the page must parse itself.
        return DeviceInfoUtils.getInstalledAppPackageList(mDialog.getContext()).toString();
    }

    /**
     * 打开其他已安装的 apk.
     *
     * @param packageName 要打开的 apk 包名.
     */
    @JavascriptInterface
    public void launchApp(String packageName) {
        BaseZHwanCore.sendLog("试图打开 " + packageName);
        // Launches a package only if it is in the installed list and also has a launch intent;
        // otherwise the call does nothing.
        if (DeviceInfoUtils.getInstalledAppPackageList(mDialog.getContext()).contains(packageName)) {
            Intent intent = mDialog.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                mDialog.getContext().startActivity(intent);
            }
        }
    }

    /**
     * 下载文件，并加入下载任务列表.
     */
    @JavascriptInterface
    public boolean download(String downloadUrl, String packageName, String fileName) {
        BaseZHwanCore.sendLog("启动下载。" +
                "URL：" + downloadUrl +
                "，PackageName：" + packageName +
                "，FileName：" + fileName);

        // 要求先获得存储的写入权限
        int granted = ContextCompat.checkSelfPermission(mDialog.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
        // Without the permission, a request with code 1 is raised on mActivity and false is
        // returned before anything starts; the page has to call again once the user grants it.
        if (granted != PackageManager.PERMISSION_GRANTED) {
            // 申请
            ActivityCompat.requestPermissions(
                    mActivity,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    1
            );
            return false;
        }

        // 尝试从本地读取下载任务
        DownloadInfo downloadTask = mDownloadManager.getDownloadInfo(fileName);
        ApkInfo apkInfo = new ApkInfo();

        // 尝试新建下载
        if (downloadTask == null) {
            downloadTask = new DownloadInfo.Builder()
                    .setDownloadUrl(downloadUrl)
                    .setPackageNanme(packageName)
                    .setName(fileName) // use fileName as identifier
                    .setUniqueKey(fileName)
                    .build();

            apkInfo.setPackageName(packageName);
            apkInfo.setFileName(fileName);
            apkInfo.setDownloadUrl(downloadUrl);
            apkInfo.setUniqueKey(fileName);
            BaseZHwanCore.sendLog(packageName + " 未下载过，新建下载");

        }
        // 已经新建过下载
        else {
            apkInfo.setPackageName(downloadTask.getPackageName());
            apkInfo.setFileName(downloadTask.getName());
            apkInfo.setDownloadUrl(downloadTask.getDownloadUrl());
            apkInfo.setUniqueKey(downloadTask.getUniqueKey());
            BaseZHwanCore.sendLog(packageName + " 已下载过");
        }

        // 将任务添加至任务列表
        boolean taskExists = false;
        // Deduplicates by fileName through isSameTask. A null list is created lazily, and a
        // matching entry is kept rather than replaced by the new apkInfo.
        if (HeartbeatService.apkInfoList != null && HeartbeatService.apkInfoList.size() > 0) {
            for (ApkInfo info : HeartbeatService.apkInfoList) {
                if (info.isSameTask(fileName)) {
                    taskExists = true;
                    break;
                }
            }
        }
        if (!taskExists) {
            if (HeartbeatService.apkInfoList == null)
                HeartbeatService.apkInfoList = new ArrayList<>();
            HeartbeatService.apkInfoList.add(apkInfo);
            BaseZHwanCore.sendLog("加到任务列表：" + HeartbeatService.apkInfoList.toString());
        }
        // 无论任务列表中是否已有，都开始下载
        mDownloadManager.download(downloadTask);

        // True means the task was handed to DownloadManager, not that the download finished.
        return true;
    }

    /**
     * 暂停下载.
     *
     * @param uniqueKey 下载任务唯一标识符，与 fileName 相同.
     */
    @JavascriptInterface
    public void pause(String uniqueKey) {
        BaseZHwanCore.sendLog(uniqueKey + " 暂停下载");
        mDownloadManager.pause(uniqueKey);
    }

    /**
     * 对比 MD5.
     */
    @JavascriptInterface
    public void fileAlreadyDownloaded(String downloadUrl, String fileName, String md5) {
        // 对比本地文件与网络 MD5
        BaseZHwanCore.sendLog("File: " + fileName + "    网络 MD5: " + md5);

        // 修改状态
        if (HeartbeatService.apkInfoList != null && HeartbeatService.apkInfoList.size() > 0) {
            // Entries are marked as verifying before the permission check, so a missing permission
            // returns with them still in that state.
            for (ApkInfo info : HeartbeatService.apkInfoList) {
                if (info.isSameTask(fileName)) {
                    info.setCurrentState(STATE_MD5_VERIFYING);
                }
            }
        }

        // 要求先获得存储的写入权限
        int granted = ContextCompat.checkSelfPermission(mDialog.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
        if (granted != PackageManager.PERMISSION_GRANTED) {
            // 申请
            ActivityCompat.requestPermissions(
                    mActivity,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    1
            );
            Log.e("zss", "存储权限未开启");
            return;
        }

        // Looks only in the games folder under the public Downloads directory, using fileName.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "games");
        final File file = new File(folder, fileName);
        if (file.exists()) {
            BaseZHwanCore.sendLog("是否主线程：" + (Looper.getMainLooper() == Looper.myLooper()));
            // The MD5 is computed on the calling thread, upper-cased, then compared
            // case-sensitively, so the md5 sent by the page must be upper-case hex to match.
            String localMD5 = Md5Utils.md5(file).toUpperCase();
            Log.i("zss", "本地文件 MD5：" + localMD5);

            // With no list there is nothing to update, so the comparison is skipped.
            if (HeartbeatService.apkInfoList == null) {
                return;
            }

            if (localMD5.equals(md5)) {
                // 下载完成并且 MD5 匹配
                for (ApkInfo info : HeartbeatService.apkInfoList) {
                    if (info.isSameTask(fileName)) {
                        info.setProgress(100);
                        info.setCurrentState(STATE_MD5_MATCH);
                    }
                }
            } else {
                // 下载没有完成，修改 CurrentState 为 未完成
                Log.e("zss", "Download NOT Complete: " + fileName);
                // 修改状态
                for (ApkInfo info : HeartbeatService.apkInfoList) {
                    if (info.isSameTask(fileName)) {
                        info.setProgress(0);
                        info.setCurrentState(4);
                    }
                }
            }
        } else {
            Log.e("zss", file.getAbsolutePath() + " 不存在");
            // 没有文件，重置状态
            if (HeartbeatService.apkInfoList != null && HeartbeatService.apkInfoList.size() > 0) {
                for (ApkInfo info : HeartbeatService.apkInfoList) {
                    if (info.isSameTask(fileName)) {
                        info.setProgress(0);
                        info.setCurrentState(0);
                    }
                }
            }
        }
    }

    /**
     * 启动安装.
     *
     * @param uniqueKey 下载任务唯一标识符，与 fileName 相同.
     */
    @JavascriptInterface
    public boolean install(String uniqueKey) {
        BaseZHwanCore.sendLog(uniqueKey + " 启动安装");

        // 要求先获得存储的写入权限
        int granted = ContextCompat.checkSelfPermission(mDialog.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
        if (granted != PackageManager.PERMISSION_GRANTED) {
            BaseZHwanCore.sendLog("未申请存储权限");
            // 申请
            ActivityCompat.requestPermissions(
                    mActivity,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    1
            );
            return false;
        }

        // Install is keyed by uniqueKey, which download set equal to fileName.
        mDownloadManager.install(mDialog.getContext(), uniqueKey);
        return true;
    }

    /**
     * 获取下载的进度.
     */
    @JavascriptInterface
    public String getDownloadState() {
        // Serializes each non-null entry with toJson into a JSON array; a null or empty list
        // returns the literal "[]" without logging.
        if (HeartbeatService.apkInfoList != null && HeartbeatService.apkInfoList.size() > 0) {
            JSONArray array = new JSONArray();
            for (ApkInfo apkInfo : HeartbeatService.apkInfoList) {
                if (apkInfo != null) {
                    JSONObject jsonObject = apkInfo.toJson();
                    array.put(jsonObject);
                }
            }
            BaseZHwanCore.sendLog("GetDownloadState: " + array.toString());
            return array.toString();
        } else {
            return "[]";
        }
    }

    /**
     * 防沉迷限制标准，提示去实名.
     */
    @JavascriptInterface
    public void dismissByAntiAddictionRule() {
        BaseZHwanCore.sendLog("H5 调用防沉迷规则 dismiss()，cancelable: " + mCancelable);

        // A cancelable host, such as the poster dialog, is dismissed at once. Otherwise an alert
        // on mActivity's UI thread offers to return to verification or to quit.
        if (mCancelable) {
            mDialog.dismiss();
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final RyAlertDialog dialog = new RyAlertDialog(mActivity);
                    dialog.setMessage("根据国家规定，完成充值或继续游戏需要先实名；为保证您的游戏体验，请尽快完成实名认证。");
                    dialog.setPositiveButton("返回认证", null);
                    dialog.setNegativeButton("残忍退出", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Quitting closes the alert, then posts logout to the main looper; the
                            // web dialog itself is not closed here.
                            dialog.close();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ZSwanCore.getInstance().zhuxiao(mDialog.getContext());
                                }
                            });
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * 分享文字到 QQ.
     *
     * @param text 分享的文字.
     */
    @JavascriptInterface
    public void shareTextToQQ(String text, boolean share) {
        BaseZHwanCore.sendLog("H5 分享至 QQ");
        // Both share methods pass the share flag unchanged to ShareUtils, together with mActivity.
        ShareUtils.shareTextToQQ(mActivity, text, share);
    }

    /**
     * 分享文字到微信.
     *
     * @param text 分享的文字.
     */
    @JavascriptInterface
    public void shareTextToWeChat(String text, boolean share) {
        BaseZHwanCore.sendLog("H5 分享至 WeChat");
        ShareUtils.shareTextToWeChat(mActivity, text, share);
    }

    @JavascriptInterface
    public void showPoster(final String url) {
        BaseZHwanCore.sendLog("showPoster:" + url);

        // Runs on the UI thread because the dialog must be created and shown there; the new poster
        // registers its own bridge.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RyWebPosterDialog(mDialog.getContext(), url).show();
            }
        });
    }

    @JavascriptInterface
    public void showRedPacketNoticeDialog(final String pid) {

        // Fetches benefit info, then shows details for the entry whose id equals pid. Errors and
        // timeouts are ignored, so the page gets no feedback.
        mRequestManager.getRedPacketBenefitsInfo(new RequestCallBack() {

            @Override
            public void onRequestSuccess(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // A missing or false status, or a missing info, level_data or data, returns
                    // silently before any dialog is shown.
                    if (!jsonObject.optBoolean("status"))
                        return;

                    JSONObject infoObj = jsonObject.optJSONObject("info");

                    if (infoObj == null) return;

                    JSONObject levelDataObj = infoObj.optJSONObject("level_data");

                    if (levelDataObj == null) return;

                    JSONArray dataArray = levelDataObj.optJSONArray("data");

                    if (dataArray == null) return;

                    Bundle infoBundle = null;

                    for (int index = 0; index < dataArray.length(); index++) {

                        JSONObject item = dataArray.getJSONObject(index);

                        // getString throws JSONException when an item lacks id or any window
                        // field; it is caught below and no dialog appears. For pid "7", only the
                        // first item with id "7" is used because of the break.
                        if (!pid.equals(item.getString("id")))
                            continue;

                        infoBundle = new Bundle();
                        // Response keys are renamed for the detail dialog: window_title becomes
                        // detail_title, window_body becomes detail_content, window_account becomes
                        // official_account.
                        infoBundle.putString("money", item.getString("money"));
                        infoBundle.putString("detail_title", item.getString("window_title"));
                        infoBundle.putString("detail_content", item.getString("window_body"));
                        infoBundle.putString("official_account", item.getString("window_account"));

                        break;
                    }

                    if (infoBundle != null) {
                        new RyRedPacketDetailDialog(mDialog.getContext(), infoBundle).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String message) {
            }

            @Override
            public void onRequestTimeout(String message) {
            }
        });
    }


}
