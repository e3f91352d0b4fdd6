/*
 * Asks a server whether a newer app package is available and, when the reply qualifies, shows an
 * update dialog that later steps can wait on. checkUpdate reads the installed version, sends it
 * with the channel id and caches the JSON reply. It then runs the gate in canUpdate, which checks
 * the reply fields and the version, then storage permission. If the gate passes,
 * initDownloadManager probes whether the package URL honours byte ranges and opens UpdateDialog;
 * if it fails, the download and temp directories are emptied. showUpdate runs the same gate on the
 * cached reply, so it only finds an update after checkUpdate's reply has arrived.
 */
package com.evdelix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evdelix.download.dbcontrol.FileHelper;
import com.evdelix.interfaces.IUpdateApi;
import com.evdelix.interfaces.TaskQueueListener;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.evdelix.union.dl_common.common.UnionUrl;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.IPermissionCallback;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.union.dl_common.utils.PermissionTools;
import com.evdelix.utils.PreferenceUtil;
import com.evdelix.view.UpdateDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class UpdateApi2 implements IUpdateApi {
    /**
     * Created only in initDownloadManager's onPostExecute, so it stays null when no update
     * qualified or the activity closed first; addDownloadTask and onDestroy both check for that.
     */
    private UpdateDialog updateDialog;
    /**
     * Filled from PackageInfo in checkUpdate; if that lookup fails these keep 0 and "" and are
     * sent to the server as such.
     */
    private int packageVersionCode = 0;
    private String packageVersionName = "";
    /**
     * Set by the request's onSuccess; until then canUpdateCheck returns false, so both
     * checkUpdate's and showUpdate's gates refuse.
     */
    private JSONObject updateRequestResult = null;
    /**
     * Receives the callback from addDownloadTask through addTask, and is signalled through result
     * once the dialog has been shown.
     */
    private TaskQueueListener taskListener = new TaskQueueListener();

    @Override
    public void checkUpdate(final Activity activity, final CommonListener initListener) {
        // The caller's listener is answered with null at once, before the version lookup or
        // request, so initialisation never waits for the update outcome.
        initListener.result(null);
        // 获取当前版本
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            packageVersionCode = packageInfo.versionCode;
            packageVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //检查版本
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_channel_id", UnionSdkInfo.getInstance().getGameChannelId());
        params.put("package_version_name", packageVersionName);// 版本名(外部版本号)
        params.put("package_version_code", String.valueOf(packageVersionCode));// 版本号(内部版本号)
        // onFail does nothing: updateRequestResult stays null, no dialog appears and no
        // directories are cleared.
        RequestManager.request(UnionUrl.UPDATE_URL2, params, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject result) {// 检查更新请求完成
                Log.e("_update_", "===>\n" + result.toString());
                updateRequestResult = result;
                canUpdate(activity, new ICheckCanUpdate() {
                    @Override
                    public void canUpdate(boolean can) {
                        LogUtil.d("checkUpdate canUpdate can=" + can);
                        if (can) {
                            initDownloadManager(activity, result);
                        } else {
                            // A refusal also removes leftover files, e.g. after the server
                            // switches updates off or the user denies storage permission.
                            clearDownloadDir(activity);
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    // 检查存储权限
    private boolean checkStoragePermission(Activity activity) {
        // Below API 23 storage permission is granted at install time, so the runtime check is
        // skipped and counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Answers through the callback instead of a return value so the permission-request path can
     * reply from its own success and failure callbacks.
     */
    private void canUpdate(final Activity activity, final ICheckCanUpdate checkCanUpdate) {
        if (canUpdateCheck(activity)) {// 检查下发参数是否符合更新条件
            if (checkStoragePermission(activity)) {// 是否有存储权限
                checkCanUpdate.canUpdate(true);
            } else {// 请求存储权限
                PermissionTools.getInstance().requestStoragePermission(activity,
                        new IPermissionCallback() {
                            @Override
                            public void onPermissionSuccess() {
                                checkCanUpdate.canUpdate(true);
                            }

                            @Override
                            public void onPermissionFail() {
                                checkCanUpdate.canUpdate(false);
                                Toast.makeText(activity, "请打开存储权限，否则无法执行更新操作", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        } else {
            checkCanUpdate.canUpdate(false);
        }
    }


    // 检查更新参数是否符合条件：更新未关闭；未忽略此版本；下发版本不低于已安装版本；所有需要的字段不为空
    private boolean canUpdateCheck(Activity activity) {
        if (updateRequestResult == null) {
            return false;
        }
        //更新等级
        int updateLevel = updateRequestResult.optInt("update_level", DLConstants.UpdateLevel.OFF.value);
        String tmpVersionCode = updateRequestResult.optString("version_code");//版本号
        String pkgUrl = updateRequestResult.optString("pkg_url");//包url
        String fileMd5 = updateRequestResult.optString("file_md5");//文件MD5
        String versionName = updateRequestResult.optString("version_name");
        String versionCode = updateRequestResult.optString("version_code");
        boolean updateOff = updateLevel == DLConstants.UpdateLevel.OFF.value;
        boolean isIgnoreThisVersion = false;
        // The stored-version skip applies only at the NEW_VERSION level: with TMP_LOCAL_VERSION
        // "105" and a reply version_code "105" the update is ignored, while at any other level it
        // is still offered.
        if (DLConstants.UpdateLevel.NEW_VERSION.value == updateLevel //下发版本与本地记录的版本相同时忽略
                && tmpVersionCode.equals(PreferenceUtil.getString(activity, "TMP_LOCAL_VERSION"))) {
            isIgnoreThisVersion = true;
        }
        // Example: reply "105" against installed 104 gives 105 >= 104, true; an equal code also
        // passes; a non-numeric code becomes -1 and fails for any installed code of 0 or more.
        boolean isNewVersion = getIntValueFromString(tmpVersionCode, -1) >= packageVersionCode;// 下发版本不低于已安装版本
        LogUtil.d("check update-> new_version=" + getIntValueFromString(tmpVersionCode, -1) + " " +
                "packageVersionCode=" + packageVersionCode
                + " updateOff=" + updateOff + " isIgnoreThisVersion=" + isIgnoreThisVersion + " isNewVersion=" + isNewVersion
        );
        // Every condition must be clear for the reply to qualify; any single one refuses it.
        if (updateOff                           //更新已关闭
                || isIgnoreThisVersion          //忽略此版本
                || !isNewVersion                //下发版本低于已安装版本
                || TextUtils.isEmpty(pkgUrl)    //下载地址为空
                || TextUtils.isEmpty(fileMd5)   //下载文件md5为空
                || TextUtils.isEmpty(versionCode)   //版本号为空
                || TextUtils.isEmpty(versionName)) {    //版本名为空
            if (!isNewVersion) LogUtil.d("_update_:下发版本低于已安装版本");
            return false;
        }
        return true;
    }


    /**
     * Integer.valueOf throws for null, "", "1.2" or out-of-int-range text; the catch turns all of
     * those into defaultInt, e.g. "42" gives 42 and "abc" gives -1 here.
     */
    private int getIntValueFromString(String value, int defaultInt) {
        int result = defaultInt;
        try {
            result = Integer.valueOf(value);
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * Deletes only the direct entries of each directory, and delete results are not checked;
     * File.delete fails on a subdirectory that still holds files.
     */
    private void clearDownloadDir(Activity activity) {
        File updateDir = new File(FileHelper.getFileDefaultPath());
        File tmpUpdateDir = new File(FileHelper.getTempDirPath());
        LogUtil.d(FileHelper.getFileDefaultPath() + "==>" + updateDir.exists());
        LogUtil.d(FileHelper.getTempDirPath() + "==>" + tmpUpdateDir.exists());
        if (updateDir.exists() && updateDir.isDirectory()) {
            // listFiles returns null on an I/O error, which the null check below turns into a
            // no-op.
            File[] files = updateDir.listFiles();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
        if (tmpUpdateDir.exists() && tmpUpdateDir.isDirectory()) {
            File[] files = tmpUpdateDir.listFiles();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    // 显示更新， 看情况是否任务队列
    @Override
    public void showUpdate(final Activity activity, final CommonListener loginListener) {
        // Re-runs the full gate on the cached reply, so the permission request can appear again
        // here.
        canUpdate(activity, new ICheckCanUpdate() {
            @Override
            public void canUpdate(boolean can) {
                LogUtil.d("showUpdate can=" + can);
                if (can) {
                    addDownloadTask(loginListener);
                } else {
                    // No qualifying update: the login flow continues immediately.
                    loginListener.result(null);
                }
            }
        });
    }


    // 添加任务到队列
    private void addDownloadTask(final CommonListener loginListener) {
        taskListener.addTask(new CommonListener<JSONObject>() {
            @Override
            public void result(JSONObject jsonObject) {
                // The login listener runs at once when no dialog exists or it is already closed;
                // while the dialog is showing it is deferred until the dialog is dismissed.
                if (updateDialog != null) {// 更新窗口
                    if (updateDialog.isShowing()) {
                        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                loginListener.result(null);
                            }
                        });
                    } else {
                        loginListener.result(null);
                    }
                } else {
                    loginListener.result(null);
                }
            }
        });
    }

    // activity 销毁，更新窗口也需要销毁
    @Override
    public void onDestroy(Context context) {
        // Passes activity destruction to the dialog only if one was created.
        if (updateDialog != null) updateDialog.onActivityDestroy();
    }


    // 检测文件是否支持断点续传，然后显示更新窗口
    @SuppressLint("StaticFieldLeak")
    private void initDownloadManager(final Activity activity, final JSONObject updateRequestResult) {
        if (updateRequestResult == null) return;
        final String pkg_url = updateRequestResult.optString("pkg_url");
        if (TextUtils.isEmpty(pkg_url)) return;
        LogUtil.d("initDownloadManager start");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean isSupportBreakPoint = false;
                try {
                    // Asks for bytes 0–19 (20 bytes, inclusive). A server that honours Range
                    // reports a Content-Length of exactly 20; one that ignores it reports the full
                    // size or -1, and any exception leaves the flag false.
                    URL url = new URL(RequestManager.serverUrl(pkg_url));
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("Range", "bytes=0-19");
                    int contentLen = urlConnection.getContentLength();
                    if (contentLen == 20) isSupportBreakPoint = true;
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return isSupportBreakPoint;
            }

            @Override
            protected void onPostExecute(Boolean isSupportBreakPoint) {
                super.onPostExecute(isSupportBreakPoint);
                LogUtil.d("_update_===> isSupportBreakPoint：" + isSupportBreakPoint);
                // The probe runs in the background, so the activity may have closed meanwhile;
                // then no dialog is created and taskListener is never signalled.
                if (activity.isFinishing() || activity.isDestroyed()) return;// activity 已关闭，不再显示更新窗口
                updateDialog = new UpdateDialog(activity, updateRequestResult, isSupportBreakPoint);
                updateDialog.show();
                // Signals taskListener only after the dialog is showing, so addDownloadTask's
                // callback can see it through isShowing.
                taskListener.result(updateRequestResult);
            }
        }.execute();
    }


    /**
     * Carries the gate's yes/no outcome, which may arrive after a permission prompt instead of
     * synchronously.
     */
    interface ICheckCanUpdate {
        void canUpdate(boolean can);
    }
}
