/*
 * Two-way result callback: a Bundle on success or a message on failure.
 */
package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

public interface ZSResultListener {
    void onSuccess(Bundle bundle);

    void onFailure(String message);
}
