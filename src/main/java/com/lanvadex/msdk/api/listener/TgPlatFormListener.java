/*
 * Callback set through which the platform reports init, login, account switch, exit, logout and
 * pay results, each as a code and a Bundle of details.
 */
package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

/**
 * Receives every platform result; code 1 is success.
 */
public interface TgPlatFormListener {
    void InitCallback(int code, Bundle bundle);

    void LoginCallback(int code, Bundle bundle);

    void ChangeAccountCallback(int code, Bundle bundle);

    void ExitCallback(int code, Bundle bundle);

    void LoginOutCallback(int code, Bundle bundle);

    void payCallback(int code, Bundle bundle);
}
