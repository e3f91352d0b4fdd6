/*
 * Dialog that drives an app update from the server's JSON. The constructor reads the level, url,
 * MD5 and version, and shows the install state at once when a matching package is already saved.
 * The install button downloads on its first press: download starts fetch, which writes a temp
 * file, checks its MD5 and renames it to apkFile. A later press installs the package. The volatile
 * stopped flag lets cancel and onActivityDestroy end a running download from the UI thread.
 * downloading, which is only touched on the UI thread, keeps a second download from starting.
 */
package com.evdelix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evdelix.DLConstants;
import com.evdelix.download.dbcontrol.FileHelper;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.downloader.R;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.utils.PreferenceUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Offers the update the union server answered: downloads pkg_url on a worker thread (resuming a
 * partial file when the server takes ranges), checks the file against file_md5 and installs it
 * through the app's FileProvider. An ignorable version (NEW_VERSION) can be cancelled, which
 * remembers it as TMP_LOCAL_VERSION; a forced one cannot be dismissed.
 */
public class UpdateDialog extends Dialog {
    private final Activity activity;
    /**
     * When false, fetch deletes any leftover temp file and starts from zero.
     */
    private final boolean supportsRange;
    private final boolean forced;
    private final int updateLevel;
    private final String pkgUrl;
    private final String fileMd5;
    private final String versionCode;
    private final TextView page;
    private final Button install;
    private final File apkFile;
    /**
     * Volatile because the UI thread sets it and the download thread polls it between chunks.
     */
    private volatile boolean stopped = false;
    private boolean downloading = false;

    public UpdateDialog(Activity activity, JSONObject updateInfo, boolean supportsRange) {
        super(activity);
        this.activity = activity;
        this.supportsRange = supportsRange;
        updateLevel = updateInfo.optInt("update_level", DLConstants.UpdateLevel.OFF.value);
        // A missing update_level reads as OFF's value, which is not FORCE, so that dialog can be
        // dismissed.
        forced = updateLevel == DLConstants.UpdateLevel.FORCE.value;
        pkgUrl = updateInfo.optString("pkg_url");
        fileMd5 = updateInfo.optString("file_md5");
        versionCode = updateInfo.optString("version_code");
        // The saved package is named by version_code; for example, version 105 is stored as
        // 105.apk in the default download path.
        apkFile = new File(FileHelper.getFileDefaultPath(), versionCode + ".apk");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlhm_update_tips_dialog);
        // A forced dialog ignores the back key, and touching outside never dismisses any dialog.
        setCancelable(!forced);
        setCanceledOnTouchOutside(false);
        page = findViewById(R.id.page);
        install = findViewById(R.id.dlhm_update_install);
        Button cancel = findViewById(R.id.dlhm_update_cancel);
        page.setText("发现新版本 " + updateInfo.optString("version_name") + "，是否更新？");
        cancel.setVisibility(forced ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apkFile only exists once verified: the constructor deletes an unmatched file,
                // and fetch only renames a file whose MD5 matched.
                if (apkFile.exists()) {
                    installApk();
                } else {
                    download();
                }
            }
        });
        // equalsIgnoreCase lets an upper-case server MD5 match the lower-case hex that md5
        // produces.
        if (apkFile.exists() && fileMd5.equalsIgnoreCase(md5(apkFile))) {
            downloaded();
        } else {
            // A stale or unmatched package is removed here, so the next press starts a fresh
            // download.
            apkFile.delete();
        }
    }

    @Override
    public void cancel() {
        // Returns before any state changes, so a forced dialog stays open and its download keeps
        // running.
        if (forced) {
            return;
        }
        if (updateLevel == DLConstants.UpdateLevel.NEW_VERSION.value) {
            // Only the NEW_VERSION level records the skipped version; other non-forced levels are
            // cancelled without saving it.
            PreferenceUtil.putString(activity, "TMP_LOCAL_VERSION", versionCode);
        }
        // Makes a running fetch stop at its next chunk. The worker's UI callback then leaves the
        // page alone, because stopped is set.
        stopped = true;
        super.cancel();
    }

    public void onActivityDestroy() {
        // Unlike cancel, this also stops a forced update and records no version.
        stopped = true;
        if (isShowing()) {
            dismiss();
        }
    }

    private void download() {
        // Ignores a second start while a thread is running; the install button is also disabled
        // below.
        if (downloading) {
            return;
        }
        downloading = true;
        // Reset so that a download started after an earlier cancel is not stopped at once.
        stopped = false;
        install.setEnabled(false);
        page.setText("正在下载 0%");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String error = fetch();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread, so downloading and the button state only change
                        // there.
                        downloading = false;
                        install.setEnabled(true);
                        if (error == null) {
                            downloaded();
                        } else if (!stopped) {
                            page.setText(error);
                            install.setText("重试");
                        }
                    }
                });
            }
        }).start();
    }

    /** Worker thread; null when the verified package is in place, else the reason shown. */
    private String fetch() {
        // The temp file sits apart from apkFile and is named by version, so a partial download of
        // the same version can be resumed.
        File tmp = new File(FileHelper.getTempDirPath(), versionCode + ".apk.tmp");
        tmp.getParentFile().mkdirs();
        apkFile.getParentFile().mkdirs();
        if (!supportsRange) {
            tmp.delete();
        }
        String url = RequestManager.serverUrl(pkgUrl);
        HttpURLConnection conn = null;
        try {
            long have = tmp.length();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Asks only for the missing tail; for example, 4000 bytes on disk sends "Range:
            // bytes=4000-".
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                // A 200 answer means the whole file is coming, so the count restarts and the temp
                // file is overwritten.
                have = 0;
            } else if (status == 416) {
                status = -1; // the partial file is already whole
            } else if (status != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + status);
            }
            // Size used for the percent; for example, 4000 bytes on disk plus a 206 Content-Length
            // of 6000 gives 10000.
            long total = have + conn.getContentLength();
            // For a 416 answer no body is read: the empty stream leaves the temp file as it is,
            // ready for the MD5 check.
            InputStream in = status == -1 ? new ByteArrayInputStream(new byte[0]) : conn.getInputStream();
            // Appends only when resuming (have > 0); otherwise the temp file is truncated.
            OutputStream out = new FileOutputStream(tmp, have > 0);
            byte[] buf = new byte[8192];
            int lastPercent = -1;
            try {
                for (int n; (n = in.read(buf)) > 0; ) {
                    // Checked before each write, so a cancel stops within one 8 KB chunk and the
                    // partial temp file stays for a later resume.
                    if (stopped) {
                        return "已取消";
                    }
                    out.write(buf, 0, n);
                    have += n;
                    // For example, 2500 of 10000 bytes gives 25; without a positive total the page
                    // stays at 0%.
                    final int percent = total > 0 ? (int) (have * 100 / total) : 0;
                    // Posts to the UI thread only when the whole percent changes, not on every
                    // chunk.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                page.setText("正在下载 " + percent + "%");
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            LogUtil.e("update download failed: " + e);
            return "下载失败，请重试";
        } finally {
            if (conn != null) conn.disconnect();
        }
        // A mismatch deletes the temp file, so the next try downloads from zero.
        if (!fileMd5.equalsIgnoreCase(md5(tmp))) {
            tmp.delete();
            return "安装包校验失败，请重新下载";
        }
        // null tells download to switch to the install state; if the rename fails, the temp file
        // is left in place and a message is shown.
        return tmp.renameTo(apkFile) ? null : "安装包保存失败，请重试";
    }

    private void downloaded() {
        page.setText("下载完成，点击安装");
        install.setText("安装");
    }

    private void installApk() {
        // The authority is the app package plus ".fileprovider", so the host app must declare a
        // FileProvider with that authority covering the download path.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the package installer open the content URI, and NEW_TASK starts the
        // install screen in its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            // Hashes the file in 8 KB chunks; any read or digest error returns an empty string
            // instead of throwing.
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lower-case hex digits, so a result is 32 characters.
            for (byte b : md.digest()) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
