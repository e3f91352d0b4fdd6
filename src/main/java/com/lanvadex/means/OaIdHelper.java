package com.lanvadex.means;

import android.content.Context;

/**
 * OAID lookup through the MSA SDK, which this build does not carry: it reports an empty OAID at
 * once, and the caller falls back to the HMS advertising id.
 */
public class OaIdHelper {
    private final AppIdsUpdater updater;

    public interface AppIdsUpdater {
        void onIdsUpdate(String oaid);
    }

    public OaIdHelper(AppIdsUpdater updater) {
        this.updater = updater;
    }

    public void getDeviceIds(Context context) {
        updater.onIdsUpdate("");
    }
}
