/*
 * Shows a message bar with a title and content across the top of the current activity and removes
 * it after five seconds or on request, through one shared instance. All view work is posted to a
 * main-thread Handler, so show and dismiss may be called from any thread and their posted tasks
 * run in call order. mToastView holds the bar from the show task to the dismiss task, and
 * mAutoDismiss is the single pending timeout that both of them cancel or restart.
 */
package com.lanvadex.core.floatview.messagetoast;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

/**
 * 新消息提示：在顶层 Activity 的顶部显示一条可点击的消息条，5 秒后自动消失.
 */
public class MessageToastManager {

    private static final MessageToastManager INSTANCE = new MessageToastManager();

    /**
     * Set true by showFloatToast before the bar exists, and set false by dismissFloatToast or when
     * no activity is found.
     */
    public boolean isMessageToastShowing;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnMessageToastClickListener mListener;
    private View mToastView;

    /**
     * One shared instance, so removeCallbacks can cancel a timeout scheduled by an earlier show.
     */
    private final Runnable mAutoDismiss = new Runnable() {
        @Override
        public void run() {
            dismissFloatToast();
        }
    };

    public static MessageToastManager getInstance() {
        return INSTANCE;
    }

    public void setOnMessageToastClickListener(OnMessageToastClickListener listener) {
        mListener = listener;
    }

    public void showFloatToast(final String title, final String content) {
        isMessageToastShowing = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Resolved on the main thread when the task runs; with no tracked activity nothing
                // is shown and the flag is reset.
                Activity activity = OutilTool.getTopActivityInstance();
                if (activity == null) {
                    isMessageToastShowing = false;
                    return;
                }
                LinearLayout view = new LinearLayout(activity);
                view.setOrientation(LinearLayout.VERTICAL);
                view.setBackgroundColor(0xCC000000);
                view.setPadding(30, 20, 30, 20);
                TextView tvTitle = new TextView(activity);
                tvTitle.setTextColor(Color.WHITE);
                tvTitle.setText(title);
                TextView tvContent = new TextView(activity);
                tvContent.setTextColor(Color.LTGRAY);
                tvContent.setText(content);
                view.addView(tvTitle);
                view.addView(tvContent);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClick();
                        }
                    }
                });
                ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                // Kept so the dismiss task can find the bar to remove.
                mToastView = view;
            }
        });
        // Restarts the five-second timer, so a second show within the timeout moves the dismissal
        // to five seconds after the latest call.
        mHandler.removeCallbacks(mAutoDismiss);
        mHandler.postDelayed(mAutoDismiss, 5000);
    }

    public void dismissFloatToast() {
        isMessageToastShowing = false;
        mHandler.removeCallbacks(mAutoDismiss);
        // Removal is posted instead of done inline so it runs on the main thread after any show
        // task already queued; a dismiss right after a show still finds mToastView set.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A second dismiss finds mToastView null and does nothing.
                if (mToastView != null && mToastView.getParent() != null) {
                    ((ViewGroup) mToastView.getParent()).removeView(mToastView);
                }
                mToastView = null;
            }
        });
    }

    public interface OnMessageToastClickListener {
        void onClick();
    }
}
