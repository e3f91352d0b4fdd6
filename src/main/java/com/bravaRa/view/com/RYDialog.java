package com.bravaRa.view.com;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the SDK's web and red-packet dialogs.
 */
public class RYDialog extends Dialog {

    public RYDialog(Context context) {
        super(context);
    }

    public void close() {
        dismiss();
    }
}
