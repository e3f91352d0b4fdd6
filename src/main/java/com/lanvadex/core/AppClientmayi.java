/*
 * Posts a URL-encoded form on a fresh thread and hands the outcome to a Handler as one Message.
 * Each call opens its own thread and connection. The Handler's looper decides which thread reads
 * the result.
 */
package com.lanvadex.core;

import android.os.Handler;
import android.os.Message;

import com.lanvadex.msdk.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's HTTP client: form POSTs on a worker thread, answered through a Handler.
 */
public class AppClientmayi {

    /**
     * Posts params to url on a new thread and sends the handler what 1 with the body as obj, or
     * what -1 when the request fails or the status is not 2xx.
     */
    public static void postAbsoluterUrl(final String url, final RequestParams params, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                try {
                    String target = url;
                    String base = System.getProperty("sdk.server");
                    if (base != null) {
                        target = target.replaceFirst("^https?://([^/]*\\.)?sdk\\.example", base);
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    // A null params still sends a POST, with an empty body.
                    out.write((params == null ? "" : params.toString()).getBytes("UTF-8"));
                    out.close();
                    // Any status outside 200-299 becomes an IOException, so the handler gets what
                    // -1 with text such as "java.io.IOException: HTTP 404".
                    if (conn.getResponseCode() / 100 != 2) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    // The whole body is buffered in memory, then decoded as UTF-8.
                    for (int n; (n = in.read(buf)) != -1; ) {
                        body.write(buf, 0, n);
                    }
                    in.close();
                    conn.disconnect();
                    msg.what = 1;
                    msg.obj = body.toString("UTF-8");
                } catch (Exception e) {
                    // Connect and read timeouts of 10 s also end here, as what -1 with the
                    // exception text.
                    msg.what = -1;
                    msg.obj = e.toString();
                }
                // Sent after either branch, so each call yields one message.
                handler.sendMessage(msg);
            }
        }).start();
    }
}
