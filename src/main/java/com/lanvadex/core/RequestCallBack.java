package com.lanvadex.core;

/**
 * Callback of the SDK's HTTP requests; RequestManager calls it on the main thread.
 */
public interface RequestCallBack {
    void onRequestSuccess(String result);

    void onRequestError(String error);

    void onRequestTimeout(String timeout);
}
