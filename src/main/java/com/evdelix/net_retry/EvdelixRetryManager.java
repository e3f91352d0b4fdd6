package com.evdelix.net_retry;

import android.content.Context;

import com.evdelix.net_retry.callback.IRetryBeforeListener;

/**
 * Retries union requests that failed on the network, at most MAX_RETRY times with a growing pause.
 * Nothing is retried before init.
 */
public class EvdelixRetryManager {
    private static final int MAX_RETRY = 2;
    private static final EvdelixRetryManager INSTANCE = new EvdelixRetryManager();
    private IRetryBeforeListener listener;

    public static EvdelixRetryManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, IRetryBeforeListener listener) {
        this.listener = listener;
    }

    /**
     * Called on the request's worker thread after a failure; true when the request should be sent
     * again (after the pause and the listener's onBefore).
     */
    public boolean retry(EvdelixRetryModel model) {
        if (listener == null || model.retryCount >= MAX_RETRY) {
            return false;
        }
        model.retryCount++;
        try {
            Thread.sleep(1000L * model.retryCount);
        } catch (InterruptedException e) {
            return false;
        }
        listener.onBefore(model);
        return true;
    }
}
