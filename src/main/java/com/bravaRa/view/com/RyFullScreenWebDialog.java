/*
 * Shows a full-screen dialog holding a WebView that loads the given URL with JavaScript on and a
 * RyWebScriptInterface exposed to the page. onCreate builds the window and the WebView once.
 * show() hides the system bars and hides them again whenever they come back. The dialog is always
 * non-cancelable; the cancelable flag from the constructor is passed only to the script interface.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.BaseZHwanCore;

/**
 * @Description: 全屏网页弹窗
 */
public class RyFullScreenWebDialog extends RYDialog {
    WebView mWebView;
    Context mContext;
    String mUrl;
    RequestManager mRequestManager;
    /**
     * Forwarded to RyWebScriptInterface; the dialog itself is set non-cancelable in onCreate
     * regardless of this value.
     */
    boolean mCancelable;

    public RyFullScreenWebDialog(Context context, String url, RequestManager requestManager) {
        // The three-argument form defaults the flag to true.
        this(context, url, requestManager, true);
    }

    public RyFullScreenWebDialog(Context context, String url, RequestManager requestManager, boolean cancelable) {
        super(context);
        mContext = context;
        mUrl = url;
        mRequestManager = requestManager;
        mCancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = View.inflate(getContext(),
                OutilTool.getIdByName("ry_full_screen_web_dialog", "layout", getContext()), null);
        setContentView(contentView);

        // Back presses and outside taps never dismiss this dialog.
        setCancelable(false);

        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        }

        mWebView = findViewById(ResourceUtil.getViewId(getContext(), "full_screen_web_view"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Pages are always fetched from the network instead of the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new RyWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        // The page reaches the interface as the JavaScript object "android".
        mWebView.addJavascriptInterface(new RyWebScriptInterface(this, mRequestManager, mCancelable), "android");
        // setMixedContentMode exists only from API 21 (LOLLIPOP), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.loadUrl(mUrl);
        BaseZHwanCore.sendLog("FullScreenWeb: " + mUrl);
    }

    @Override
    public void show() {
        super.show();
        // Hides the navigation and status bars in sticky immersive mode once the window is shown.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Whenever the bars reappear, the same flags are applied again, so the dialog returns to
        // full screen.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        });
    }
}
