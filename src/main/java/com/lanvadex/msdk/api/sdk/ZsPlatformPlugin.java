/*
 * Turns a benefit description in a JSON object into extras for the red packet dialog and shows it.
 */
package com.lanvadex.msdk.api.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.bravaRa.view.com.RyRedPacketDialog;
import com.lanvadex.core.RequestManager;

import org.json.JSONObject;

public class ZsPlatformPlugin {
    /**
     * Shows the red packet of a running benefit (benefit_id 0 means none is running).
     */
    public static void joinBenefit(Activity activity, JSONObject info, RequestManager requestManager) {
        // optInt gives 0 when the key is missing or not a number, so such info is treated as no
        // running benefit.
        int benefitId = info.optInt("benefit_id");
        if (benefitId == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("benefit_id", benefitId);
        bundle.putInt("item_id", info.optInt("item_id"));
        bundle.putString("money", info.optString("money"));
        // The server's window_* keys are renamed to the dialog's detail_* and official_account
        // keys; optString turns missing strings into empty ones.
        bundle.putString("detail_title", info.optString("window_title"));
        bundle.putString("detail_content", info.optString("window_body"));
        bundle.putString("official_account", info.optString("window_account"));
        new RyRedPacketDialog(activity, bundle, requestManager).show();
    }
}
