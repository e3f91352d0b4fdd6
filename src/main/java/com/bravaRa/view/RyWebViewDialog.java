/*
 * Shows a full-screen dialog with a title, a close button and a WebView that loads one address
 * with JavaScript and DOM storage on. setWebUrl must be called before the first show, because
 * onCreate reads url and title once.
 */
package com.bravaRa.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.bravaRa.view.com.RyWebViewClient;

/**
 * A web page under a title bar with a close button.
 */
public class RyWebViewDialog extends Dialog {
    private String url;
    private String title;

    public RyWebViewDialog(Context context) {
        super(context);
    }

    public void setWebUrl(String url, String title) {
        this.url = url;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(getContext(), OutilTool.getIdByName("ry_web_view_dialog", "layout", getContext()), null));
        // Set after the content view so the dialog window fills the screen instead of wrapping its
        // layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((TextView) findViewById(OutilTool.getIdByName("tv_web_title", "id", getContext()))).setText(title);
        findViewById(OutilTool.getIdByName("tv_web_close", "id", getContext())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        WebView webView = findViewById(OutilTool.getIdByName("web_view", "id", getContext()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new RyWebViewClient());
        webView.loadUrl(url);
    }
}
