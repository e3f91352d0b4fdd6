/*
 * Shows a web mini game in a WebView loaded from the url given to start, and exposes a JavaScript
 * bridge named android to the page. The bridge returns the logged-in uid and token only while the
 * current page host is the base domain or one of the configured domains, and pageHost is refreshed
 * whenever a page starts loading. The page, through gameFinish, or the back button ends the
 * activity and reports to the static callback whether the caller should refresh.
 */
package com.lanvadex.means;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.bravaRa.view.com.RyWebViewClient;

import java.util.Arrays;

public class H5MiniGameActivity extends Activity {

    WebView webView;

    String url;

    /**
     * Static so that start can set it without an instance; each launch replaces the previous
     * caller's callback.
     */
    private static H5MiniGameCallback mCallback;

    private int retryDomainIndex = 0;

    // 当前页面的域名，只有 SDK 自己的域名能取到用户信息
    private volatile String pageHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "ry_activity_h5_mini_game"));
        url = getIntent().getStringExtra("url");
        BaseZHwanCore.sendLog("MiniGame URL: " + url);

        webViewConfig();
    }

    public static void start(Context context, String url, H5MiniGameCallback callback) {
        Intent intent = new Intent(context, H5MiniGameActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
        // Set after startActivity, which only queues the launch, so onCreate and the bridge run
        // later and already see this callback.
        mCallback = callback;
    }

    private void webViewConfig() {
        webView = findViewById(ResourceUtil.getViewId(this, "web_view_mini_game"));
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the inner class below as window.android, calling getUser, gameFinish
        // and destroy.
        webView.addJavascriptInterface(new WebScriptInterface(), "android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http resources on https pages; this setting exists only from API 21.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new RyWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Refreshed on each page start, so getUser checks the host of the page now loading
                // and not only the first url.
                pageHost = Uri.parse(url).getHost();
            }
        });

        // Set before loadUrl so that a bridge call made before the first onPageStarted still has a
        // host; a url without a host gives null, which matches neither check in getUser.
        pageHost = Uri.parse(url).getHost();
        webView.loadUrl(url);
    }

    class WebScriptInterface {

        @JavascriptInterface
        public String getUser() {
            String[] domains = DomainConfig.INSTANCE.getDomains();
            // Passes if the host equals BASE_DOMAIN or is in the configured list; with a null list
            // only BASE_DOMAIN passes. Example: a page on an unlisted host gets the text {} back.
            if (!OutilString.BASE_DOMAIN.equals(pageHost) && (domains == null || !Arrays.asList(domains).contains(pageHost))) {
                return "{}";
            }
            // Returns JSON text with two string fields, uid and token, built by concatenation.
            String user = "{\"uid\":\"" + LoginInfomayi.zhognshangUid + "\", \"token\":\"" + LoginInfomayi.zhognshangToken + "\"}";
            BaseZHwanCore.sendLog("H5 getUser(): uid=" + LoginInfomayi.zhognshangUid);
            return user;
        }

        @JavascriptInterface
        public void gameFinish(boolean isRefresh) {
            if (mCallback != null) {
                mCallback.onFinish(isRefresh);
            }
            finish();
        }

        @JavascriptInterface
        public void destroy() {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the callback then receives false, meaning no refresh.
        super.onBackPressed();
        if (mCallback != null) {
            mCallback.onFinish(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy to release the WebView.
        webView.removeAllViews();
        webView.destroy();
    }
}
