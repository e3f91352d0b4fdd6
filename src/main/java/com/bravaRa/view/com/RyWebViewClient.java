package com.bravaRa.view.com;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvadex.means.OutilString;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.DomainConfig;
import com.lanvadex.utils.ToastUtils;

public class RyWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        BaseZHwanCore.sendLog( "Loading: " +url);
        // Returning false lets the WebView load the URL itself; every other scheme reaches a
        // branch that returns true, so the WebView never tries to load it.
        if (url.startsWith("http") || url.startsWith("https")) {
            return false;
        }
        //处理微信
        else if (url.startsWith("weixin://")){
            // If no app can handle the link, startActivity throws and a toast asks the user to
            // install the latest app, while the page stays as it is.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(view.getContext(), "请安装最新版微信");
            }
            return true;
        }
        //处理QQ
        else if(url.startsWith("mqqwpa://")||url.startsWith("mqqapi://")||url.startsWith("mqqopensdkapi://")){
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(view.getContext(), "请安装最新版 QQ");
            }

            return true;
        }
        // Schemes not matched above are swallowed: true is returned and nothing is opened.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        BaseZHwanCore.sendLog( "onPageFinished: " + url);
        // Runs after every finished load, including the reloads started by the error handlers; it
        // does something only if the page defines androidApp().
        view.loadUrl("javascript:androidApp()");
    }

    /**
     * SSL 证书错误时，交给默认处理后切换到备用域名重新加载
     *
     * @param view    WebView
     * @param handler SSL 错误处理器
     * @param error   SSL 错误
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default handling of the SSL error runs first; the code below only loads a rewritten
        // URL in the same view.
        super.onReceivedSslError(view, handler, error);

        Log.e("zss", "onReceivedSslError, ErrorHandler: " + handler + " SslError: " + error);
        String[] domains = DomainConfig.INSTANCE.getDomains();
        if (domains != null && domains.length > 0) {
            String originUrl = view.getUrl();
            // Worked trace with domains [A, B]: an error on a BASE_DOMAIN URL loads it with A and
            // sets the index to 1; an error on the A URL finds A at i=0, loads it with B and sets
            // the index to 2; a later error on the B URL fails the index check, so retries stop.
            if (originUrl.contains(OutilString.BASE_DOMAIN)) {
                retryDomainIndex = 0;
                Log.e("zss", "切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
                view.loadUrl(originUrl.replace(OutilString.BASE_DOMAIN, domains[retryDomainIndex]));
                retryDomainIndex++;
            } else if (retryDomainIndex < domains.length) {
                int length = domains.length;
                // Finds which listed domain the failing URL uses so that exact text is replaced;
                // the first match wins, so each error starts at most one reload.
                for (int i = 0; i < length; i++) { // 找出失败时访问的是哪个域名
                    String oneDomain = domains[i];
                    if (originUrl.contains(oneDomain)) {// 说明失败时访问的是当前遍历的这个
                        Log.e("zss", "切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
                        view.loadUrl(originUrl.replace(oneDomain, domains[retryDomainIndex]));
                        retryDomainIndex++;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Index of the next backup domain to try. Both error callbacks and every WebView using this
     * client instance share it, and it goes back to 0 only when a BASE_DOMAIN URL fails.
     */
    private int retryDomainIndex = 0;

    /**
     * 加载出错时切换到备用域名重新加载
     *
     * @param view
     * @param errorCode
     * @param description
     * @param failingUrl
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        Log.e("zss", "onReceivedError, ERROR_CODE: " + errorCode + ", Description: " + description + ", URL: " + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);

        String[] domains = DomainConfig.INSTANCE.getDomains();
        if (domains != null && domains.length > 0) {
            // Follows the same retry sequence as the SSL path, but rewrites the failingUrl given
            // to this callback instead of view.getUrl().
            String originUrl = failingUrl;
            if (originUrl.contains(OutilString.BASE_DOMAIN)) {
                retryDomainIndex = 0;
                Log.e("zss", "切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
                view.loadUrl(originUrl.replace(OutilString.BASE_DOMAIN, domains[retryDomainIndex]));
                retryDomainIndex++;
            } else if (retryDomainIndex < domains.length) {
                int length = domains.length;
                for (int i = 0; i < length; i++) { // 找出失败时访问的是哪个域名
                    String oneDomain = domains[i];
                    if (originUrl.contains(oneDomain)) {// 说明失败时访问的是当前遍历的这个
                        Log.e("zss", "切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
                        view.loadUrl(originUrl.replace(oneDomain, domains[retryDomainIndex]));
                        retryDomainIndex++;
                        break;
                    }
                }
            }
        }
    }
}
