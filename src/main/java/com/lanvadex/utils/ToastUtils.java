/*
 * Toast helper that can be called from any thread.
 */
package com.lanvadex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * 在主线程弹出短 Toast.
     */
    public static void showToast(final Context context, final String msg) {
        // Posting to the main looper lets worker threads call this; the toast appears once the
        // main thread reaches the posted task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
