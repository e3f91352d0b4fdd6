/*
 * Sends form-encoded POSTs on a new thread for each call and parses the reply as JSON with code,
 * msg and data fields. Network, encoding and JSON errors all become code -1 with the exception's
 * message, and the result is posted to the main looper. DownloadImage also uses open and readAll,
 * so image downloads get the same host rewrite and timeouts.
 */
package com.seldalor.http_common;

import android.os.Handler;
import android.os.Looper;

import com.seldalor.http_common.callback.SdkCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Form POSTs to the SDK servers on a background thread; the callback runs on the main thread.
 */
public class BHttpUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(final String url, final Map<String, Object> params, final SdkCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                JSONObject data = null;
                try {
                    StringBuilder body = new StringBuilder();
                    // Each entry becomes key=value, both URL-encoded as UTF-8, with & between
                    // pairs, in the map's own iteration order; String.valueOf turns a null value
                    // into the text null. For example, a=1 and b="x y" give a=1&b=x+y.
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                    // Opening through open() applies the host rewrite and timeouts, and
                    // setDoOutput makes an HTTP connection send a POST.
                    URLConnection conn = open(url);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    JSONObject json;
                    // An HTTP status of 400 or above makes getInputStream throw, which the catch
                    // turns into code -1.
                    try (InputStream in = conn.getInputStream()) {
                        json = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
                    }
                    // A missing or non-numeric code reads as -1, so only a code of 0 counts as
                    // success.
                    code = json.optInt("code", -1);
                    msg = json.optString("msg");
                    data = json.optJSONObject("data");
                    // On success data is never null: it is an empty object when data is absent or
                    // is not an object.
                    if (data == null) {
                        data = new JSONObject();
                    }
                } catch (Exception e) {
                    // String.valueOf yields the text null when the exception has no message.
                    code = -1;
                    msg = String.valueOf(e.getMessage());
                }
                // Final copies for the posted Runnable; the choice between onSuccess and onFail is
                // made on the main thread.
                final int fCode = code;
                final String fMsg = msg;
                final JSONObject fData = data;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fCode == 0) {
                            callback.onSuccess(fData);
                        } else {
                            callback.onFail(fCode, fMsg);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Opens a connection (10 s timeouts), sending hosts under sdk.example to the "sdk.server"
     * base when that property is set.
     */
    public static URLConnection open(String url) throws IOException {
        String base = System.getProperty("sdk.server");
        if (base != null) url = url.replaceFirst("^https?://([^/]*\\.)?sdk\\.example", base);
        URLConnection conn = new URL(url).openConnection();
        // Connect and read each time out after 10,000 ms, and a slower step throws
        // SocketTimeoutException, which is an IOException.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        return conn;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads 8 KB at a time until end of stream and returns the whole body held in memory;
        // closing the stream is left to the caller.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
