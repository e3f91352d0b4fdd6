package com.evdelix.net_retry;

import java.util.Map;

/**
 * One union request that failed on the network, with how often it has been retried.
 */
public class EvdelixRetryModel {
    private final String url;
    private final Map<String, Object> params;
    int retryCount = 0;

    public EvdelixRetryModel(String url, Map<String, Object> params) {
        this.url = url;
        this.params = params;
    }

    @Override
    public String toString() {
        return "EvdelixRetryModel{url=" + url + ", params=" + params + ", retryCount=" + retryCount + "}";
    }
}
