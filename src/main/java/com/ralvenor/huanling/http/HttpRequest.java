package com.ralvenor.huanling.http;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Fluent request to the game server (HttpRequestFactory.baseUrl): post sends the params as a form,
 * get sends the path with its query as given.
 */
public class HttpRequest {
    private final OkHttpMananger.ResultCallback callback;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private String path;
    private boolean isPost;
    private boolean resultRule;

    public HttpRequest(OkHttpMananger.ResultCallback callback) {
        this.callback = callback;
    }

    public HttpRequest post(String path) {
        this.path = path;
        isPost = true;
        return this;
    }

    public HttpRequest get(String pathAndQuery) {
        this.path = pathAndQuery;
        isPost = false;
        return this;
    }

    /**
     * Values are sent as their toString(), a JSONObject as its JSON text.
     */
    public HttpRequest param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * true: the reply is read as {code, msg, data} (see OkHttpMananger.execute).
     */
    public HttpRequest setResultRule(boolean resultRule) {
        this.resultRule = resultRule;
        return this;
    }

    /**
     * The game shows no loading view for these requests; every caller passes false.
     */
    public HttpRequest showLoading(boolean showLoading) {
        return this;
    }

    public void execute() {
        Request.Builder builder = new Request.Builder();
        if (isPost) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
            builder.post(form.build());
        }
        OkHttpMananger.execute(builder, HttpRequestFactory.baseUrl + path, resultRule, callback);
    }
}
