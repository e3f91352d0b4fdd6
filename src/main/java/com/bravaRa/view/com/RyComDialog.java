package com.bravaRa.view.com;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the SDK's user-center dialogs.
 */
public class RyComDialog extends Dialog {

    public RyComDialog(Context context) {
        super(context);
    }

    public void close() {
        dismiss();
    }
}
