/*
 * Login result callback: uid, token and data on success, or a message and code on failure.
 */
package com.ixlerex.tzchannellibrary.channelsdk.listener;

public interface ILoginListener {
    void LoginSuccess(String uid, String token, String data);

    void LoginFail(String message, int code);
}
