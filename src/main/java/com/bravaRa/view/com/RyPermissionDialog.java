/*
 * Shows a message in a non-cancelable dialog with one confirm button. A tap dismisses the dialog
 * and then hands the clicked view to the listener.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

/**
 * Explains a permission the app needs; its button closes it and calls the listener.
 */
public class RyPermissionDialog extends Dialog {
    private final String message;
    private final RyPermissionListener listener;

    public interface RyPermissionListener {
        void onClick(View v);
    }

    /**
     * The listener is stored as given and called without a null check, so it must not be null.
     */
    public RyPermissionDialog(Activity activity, String message, RyPermissionListener listener) {
        super(activity);
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(getContext(), OutilTool.getIdByName("ry_permission_dialog", "layout", getContext()), null));
        // Back and outside taps are ignored, so the confirm button is the only way to close it,
        // and the listener always runs once it does.
        setCancelable(false);
        ((TextView) findViewById(OutilTool.getIdByName("tv_permission_message", "id", getContext()))).setText(message);
        findViewById(OutilTool.getIdByName("btn_permission_confirm", "id", getContext())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first keeps this dialog off screen by the time the listener acts.
                dismiss();
                listener.onClick(v);
            }
        });
    }
}
