/*
 * Result callback; RequestManager calls exactly one of these, on the main thread.
 */
package com.evdelix.union.dl_common.network.interfaces;

public interface HttpCallback<T> {
    void onSuccess(T t);

    void onFail(int code, String message);
}
