package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

/**
 * Result of the login screen: type 1 for the account login type, 2 otherwise.
 */
public interface RealNameSingleListener {
    void onCallback_sucees(int type, Bundle bundle);
}
