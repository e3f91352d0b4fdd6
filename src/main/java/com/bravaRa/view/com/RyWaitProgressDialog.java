/*
 * Shows a spinner dialog from its layout. It keeps the default cancelable setting, so back can
 * close it.
 */
package com.bravaRa.view.com;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lanvadex.means.OutilTool;

/**
 * A spinner shown while a request runs.
 */
public class RyWaitProgressDialog extends Dialog {

    public RyWaitProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, as Android rejects window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(getContext(), OutilTool.getIdByName("ry_wait_progress_dialog", "layout", getContext()), null));
    }
}
