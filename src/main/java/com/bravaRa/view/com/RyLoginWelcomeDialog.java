/*
 * Shows a greeting with the user's name and UID at the top of the screen. Each show posts a
 * two-second timer on the main thread that dismisses the dialog if it is still showing.
 */
package com.bravaRa.view.com;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

/**
 * Greets the user at the top of the screen after a login and closes itself after two seconds.
 */
public class RyLoginWelcomeDialog extends Dialog {
    private final String name;
    private final String uid;

    public RyLoginWelcomeDialog(Context context, String name, String uid) {
        super(context);
        this.name = name;
        this.uid = uid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(getContext(), OutilTool.getIdByName("ry_login_welcome_dialog", "layout", getContext()), null));
        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        // With the dim cleared, the screen behind stays at full brightness while the greeting is
        // up.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((TextView) findViewById(OutilTool.getIdByName("tv_welcome", "id", getContext())))
                .setText("欢迎回来，" + name + "\nUID：" + uid);
    }

    @Override
    public void show() {
        super.show();
        // The timer is not cancelled on dismiss. Example: shown at 0 s, dismissed at 1 s and shown
        // again at 1.5 s, the first timer closes the second showing at 2 s. The isShowing check
        // only skips the dismiss when nothing is on screen.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, 2000);
    }
}
