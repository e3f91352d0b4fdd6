/*
 * Builds a dialog with no title whose WebView loads the given URL with JavaScript and DOM storage
 * on. It then shows the dialog, sizes it to fill the screen and returns it so the caller can hide
 * it later.
 */
package com.seldalor.float_window.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldalor.float_window.R;

/**
 * The web user center opened by a click on the float button.
 */
public class UserCenterDialog extends Dialog {

    /**
     * Private, so the only way to make a dialog is actionStart.
     */
    private UserCenterDialog(Context context) {
        super(context);
    }

    public static UserCenterDialog actionStart(Context context, String url) {
        UserCenterDialog dialog = new UserCenterDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlhm_dialog_user_center);
        WebView webView = dialog.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than passing it
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        dialog.show();
        // Set after show(), so the shown window fills the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}
