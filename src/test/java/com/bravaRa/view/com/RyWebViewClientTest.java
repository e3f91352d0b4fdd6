/*
 * Checks how RyWebViewClient recovers from load errors and SSL errors. Each error reloads the same
 * path and query on the next host from DomainConfig, in the order given, and loads nothing more
 * after the last host. With no hosts configured, nothing is reloaded. DomainConfig is a shared
 * singleton, so each test sets it back to null at the end.
 */
package com.bravaRa.view.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.lanvadex.msdk.api.DomainConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RyWebViewClientTest {

    @Test
    public void loadErrorsWalkTheFallbackDomainsInOrderThenStop() {
        WebView view = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
        RyWebViewClient client = new RyWebViewClient();
        // With no domains, an error leaves the last loaded URL as it was.
        DomainConfig.INSTANCE.setDomains(null);
        view.loadUrl("http://h5.sdk.example/p.html?a=1");
        client.onReceivedError(view, -2, "", view.getUrl());
        assertEquals("http://h5.sdk.example/p.html?a=1", shadowOf(view).getLastLoadedUrl());

        DomainConfig.INSTANCE.setDomains(new String[]{"a.example", "b.example"});
        // The first error moves to a.example and keeps "/p.html?a=1". The SSL error counts the
        // same and moves to b.example, and an error at the last host reloads nothing.
        client.onReceivedError(view, -2, "", view.getUrl());
        assertEquals("http://a.example/p.html?a=1", shadowOf(view).getLastLoadedUrl());
        client.onReceivedSslError(view, new SslErrorHandler(), null);
        assertEquals("http://b.example/p.html?a=1", shadowOf(view).getLastLoadedUrl());
        client.onReceivedError(view, -2, "", view.getUrl());
        assertEquals("http://b.example/p.html?a=1", shadowOf(view).getLastLoadedUrl());

        // After a new page is loaded, the next error starts again from the first host.
        view.loadUrl("http://h5.sdk.example/q.html");
        client.onReceivedSslError(view, new SslErrorHandler(), null);
        assertEquals("http://a.example/q.html", shadowOf(view).getLastLoadedUrl());
        DomainConfig.INSTANCE.setDomains(null);
    }

    @Test
    public void firstLoadErrorRetriesTheFailingUrl() {
        WebView view = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
        DomainConfig.INSTANCE.setDomains(new String[]{"a.example"});
        // No page was loaded first; the failing URL passed in is what gets rebuilt on a.example.
        new RyWebViewClient().onReceivedError(view, -2, "", "http://h5.sdk.example/p.html");
        assertEquals("http://a.example/p.html", shadowOf(view).getLastLoadedUrl());
        DomainConfig.INSTANCE.setDomains(null);
    }
}
