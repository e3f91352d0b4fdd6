/*
 * Downloads each non-empty image URL of a FloatImageBean on a new background thread and caches it
 * in the folder that getDownloadDir returns. Each file is first written under a .tmp name and
 * renamed once its whole body is written, so a finished name never holds a partial download. After
 * the loop one result goes to the main thread: success when no URL failed, otherwise the message
 * of the last URL that failed.
 */
package com.seldalor.float_window.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.seldalor.base_api.float_window.FloatImageBean;
import com.seldalor.common_utils.EncryptUtil;
import com.seldalor.http_common.BHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fetches the float button's images into one folder, each file named by the md5 of its URL (the
 * name FloatView looks for). Files already there are kept. The callback runs on the main thread.
 */
public class DownloadImage {
    private final File mDir;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface DownloadCallback {
        void onDownloadSuc();

        void onDownloadFail(String tips);
    }

    public DownloadImage(Context context) {
        // The cache is in app-private internal storage under a fixed subfolder, so every instance
        // shares the same files.
        mDir = new File(context.getFilesDir(), "dlhm_float_image");
    }

    public String getDownloadDir() {
        return mDir.getAbsolutePath();
    }

    public void startDownload(final FloatImageBean bean, final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] urls = {bean.getLeft_expand(), bean.getLeft_stop(), bean.getRight_expand(), bean.getRight_stop(),
                        bean.getLeft_expand_red_point(), bean.getLeft_stop_red_point(),
                        bean.getRight_expand_red_point(), bean.getRight_stop_red_point()};
                String fail = null;
                // Creates the folder if needed and leaves an existing folder as it is.
                mDir.mkdirs();
                for (String url : urls) {
                    // Null or empty URLs are passed over and do not count as failures.
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    File file = new File(mDir, EncryptUtil.md5(url));
                    // A file already cached counts as done with no network call, so an image
                    // changed on the server under the same URL is not fetched again here.
                    if (file.exists()) {
                        continue;
                    }
                    // The temporary name keeps a half-written download from passing the exists
                    // check above on a later run.
                    File tmp = new File(mDir, file.getName() + ".tmp");
                    // Both streams close when the try block ends, so the tmp file is complete
                    // before the rename below.
                    try (InputStream in = BHttpUtil.open(url).getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        out.write(BHttpUtil.readAll(in));
                    } catch (Exception e) {
                        // Only the latest failing URL and its message are kept, and the loop goes
                        // on with the remaining URLs.
                        fail = url + ": " + e.getMessage();
                        continue;
                    }
                    tmp.renameTo(file);
                }
                // Copied into a final local so the posted Runnable can read it.
                final String tips = fail;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tips == null) {
                            callback.onDownloadSuc();
                        } else {
                            callback.onDownloadFail(tips);
                        }
                    }
                });
            }
        }).start();
    }
}
