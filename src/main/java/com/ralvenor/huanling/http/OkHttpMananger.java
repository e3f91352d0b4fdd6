package com.ralvenor.huanling.http;

import com.orhanobut.logger.Logger;
import com.ralvenor.huanling.application.MyApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's OkHttp client. Replies of the game server are {code, msg, data}; callbacks run on the
 * main thread.
 */
public class OkHttpMananger {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    public static class ResultCallback {
        public void onFailure(String msg) {
            Logger.e("request failed: " + msg);
        }

        public void onSuccess(boolean ok, String msg, JSONObject json) {
            Logger.d("request done: " + ok + " " + msg + " " + json);
        }
    }

    /**
     * With resultRule the reply is read as {code, msg, data}: ok is code == 200 and json is data
     * (the whole reply when it has no data object). Without it ok is true and json is the whole
     * reply. A network error or a reply that is not JSON gives onFailure.
     */
    public static void execute(Request.Builder builder, String url, final boolean resultRule, final ResultCallback callback) {
        String base = System.getProperty("sdk.server");
        if (base != null) url = url.replaceFirst("^https?://([^/]*\\.)?sdk\\.example", base);
        // Query values are sent fully percent-encoded (a raw JSON value holds braces).
        HttpUrl parsed = HttpUrl.get(url);
        HttpUrl.Builder encoded = parsed.newBuilder().query(null);
        for (int i = 0; i < parsed.querySize(); i++) {
            encoded.addQueryParameter(parsed.queryParameterName(i), parsed.queryParameterValue(i));
        }
        client.newCall(builder.url(encoded.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(callback, e.toString(), null, false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (resultRule) {
                        JSONObject data = json.optJSONObject("data");
                        post(callback, json.optString("msg"), data == null ? json : data, json.optInt("code") == 200);
                    } else {
                        post(callback, "", json, true);
                    }
                } catch (JSONException e) {
                    post(callback, e.toString(), null, false);
                }
            }
        });
    }

    private static void post(final ResultCallback callback, final String msg, final JSONObject json, final boolean ok) {
        MyApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (json == null) {
                    callback.onFailure(msg);
                } else {
                    callback.onSuccess(ok, msg, json);
                }
            }
        });
    }
}
