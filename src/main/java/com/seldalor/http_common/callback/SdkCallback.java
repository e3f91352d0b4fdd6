package com.seldalor.http_common.callback;

import org.json.JSONObject;

/**
 * Answer of a {code, msg, data} request: code 0 gives data, anything else (or no answer) the code
 * and message.
 */
public interface SdkCallback {
    void onSuccess(JSONObject data);

    void onFail(int code, String message);
}
