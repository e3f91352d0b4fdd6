/*
 * Shows a message with an OK button that dismisses the dialog. The text is set through
 * setActionText.
 */
package com.bravaRa.view.com;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

/**
 * A message with an OK button that closes it.
 */
public class RyShowActionDialog extends Dialog {
    private TextView tvActionText;

    public RyShowActionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(getContext(), OutilTool.getIdByName("ry_show_action_dialog", "layout", getContext()), null));
        tvActionText = findViewById(OutilTool.getIdByName("tv_action_text", "id", getContext()));
        findViewById(OutilTool.getIdByName("btn_action_ok", "id", getContext())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * tvActionText is assigned in onCreate, which runs during the first show. Calling this earlier
     * dereferences null, so show must come first.
     */
    public void setActionText(String text) {
        tvActionText.setText(text);
    }
}
