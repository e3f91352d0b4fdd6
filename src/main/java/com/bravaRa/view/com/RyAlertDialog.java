/*
 * Builds a non-cancelable prompt from a message and two optional buttons. The setters only store
 * values, so all of them must run before the first show, when onCreate reads them. A button with
 * null text is hidden.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanvadex.means.ResourceUtil;

/**
 * 提示弹窗：一段文字，确认和取消两个按钮；按钮没有监听时点击即关闭.
 */
public class RyAlertDialog extends RYDialog {

    private String mMessage;
    private String mPositiveText;
    private String mNegativeText;
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;

    public RyAlertDialog(Context context) {
        super(context);
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(getContext(), "ry_alert_dialog"));
        // Back and outside taps are ignored, so only a visible button can end the dialog. If both
        // texts are null, neither button shows.
        setCancelable(false);
        ((TextView) findViewById(ResourceUtil.getViewId(getContext(), "tv_alert_message"))).setText(mMessage);
        initButton("btn_alert_positive", mPositiveText, mPositiveListener);
        initButton("btn_alert_negative", mNegativeText, mNegativeListener);
    }

    /**
     * Example: setPositiveButton("OK", null) shows OK, and a tap closes the dialog. With a
     * listener, the tap calls only that listener, and the dialog stays open unless the listener
     * closes it.
     */
    private void initButton(String id, String text, final View.OnClickListener listener) {
        Button button = findViewById(ResourceUtil.getViewId(getContext(), id));
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    close();
                } else {
                    listener.onClick(v);
                }
            }
        });
    }
}
