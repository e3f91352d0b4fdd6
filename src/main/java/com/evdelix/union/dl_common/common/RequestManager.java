/*
 * Each request runs on its own thread. The thread builds a form body, posts it with
 * HttpURLConnection and parses the JSON reply. The loop around the post resends only while
 * EvdelixRetryManager.retry agrees, and retry itself sleeps and notifies its listener. Before each
 * post, serverUrl can move the endpoint host according to a system property. Results leave the
 * worker thread only through success and fail, which post to a Handler on the main looper.
 */
package com.evdelix.union.dl_common.common;

import android.os.Handler;
import android.os.Looper;

import com.evdelix.net_retry.EvdelixRetryManager;
import com.evdelix.net_retry.EvdelixRetryModel;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form POSTs to the union server on a worker thread. A reply {code, msg, data} with code 0 gives
 * onSuccess(data), any other code onFail(code, msg); network failures are retried by
 * EvdelixRetryManager and then give onFail(-1, ...), an unreadable reply onFail(-2, ...). Both
 * answers arrive on the main thread.
 */
public class RequestManager {
    /**
     * Bound to the main looper, so callbacks run there whichever thread calls request.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void request(final String url, final Map<String, Object> params, final HttpCallback<JSONObject> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One model per request, kept across loop passes so its retry count grows. For
                // example, after retry manager init, a dead network gives three posts with pauses
                // of 1 s and 2 s between them before onFail(-1). Before init, it gives one post
                // and then onFail at once.
                EvdelixRetryModel model = new EvdelixRetryModel(url, params);
                String error;
                do {
                    try {
                        String body = post(url, params);
                        LogUtil.d("union " + url + " -> " + body);
                        JSONObject reply = new JSONObject(body);
                        // A reply with no code counts as -2 and goes to onFail together with msg,
                        // which is "" when absent.
                        int code = reply.optInt("code", -2);
                        if (code == 0) {
                            JSONObject data = reply.optJSONObject("data");
                            // A code-0 reply with no data object still reaches onSuccess, with an
                            // empty JSONObject rather than null.
                            success(callback, data == null ? new JSONObject() : data);
                        } else {
                            fail(callback, code, reply.optString("msg"));
                        }
                        // Any parsed reply ends the loop, so only an IOException leads to another
                        // attempt.
                        return;
                    } catch (JSONException e) {
                        // A body that is not valid JSON is not retried.
                        fail(callback, -2, "bad reply: " + e.getMessage());
                        return;
                    } catch (IOException e) {
                        // Only the last failure's text is kept, and that is what onFail(-1, ...)
                        // reports.
                        error = e.toString();
                        LogUtil.e("union " + url + " failed: " + error);
                    }
                } while (EvdelixRetryManager.getInstance().retry(model));
                fail(callback, -1, error);
            }
        }).start();
    }

    /** Sends hosts under sdk.example to the "sdk.server" setting when it is set. */
    public static String serverUrl(String url) {
        String base = System.getProperty("sdk.server");
        return base == null ? url : url.replaceFirst("^https?://([^/]*\\.)?sdk\\.example", base);
    }

    private static String post(String url, Map<String, Object> params) throws IOException {
        url = serverUrl(url);
        StringBuilder form = new StringBuilder();
        // Values go through String.valueOf, so a null value is sent as the text null; an empty map
        // sends an empty body.
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten-second limits for connecting and reading; a timeout throws an IOException and so
            // counts as a network failure that can be retried.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws an IOException on an HTTP error status, so 4xx and 5xx replies
            // are retried like network failures.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // The whole body is collected before decoding, so a multi-byte character split across
            // reads still decodes correctly.
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            in.close();
            return buf.toString("UTF-8");
        } finally {
            // Runs even when writing or reading throws, so the connection is always released.
            conn.disconnect();
        }
    }

    private static void success(final HttpCallback<JSONObject> callback, final JSONObject data) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data);
            }
        });
    }

    private static void fail(final HttpCallback<JSONObject> callback, final int code, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(code, msg);
            }
        });
    }
}
