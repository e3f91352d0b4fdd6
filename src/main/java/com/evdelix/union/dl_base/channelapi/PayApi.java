/*
 * Channel payment contract: getPayToken supplies a token, and buy charges for a product and
 * reports the outcome code through the IDispatcherCb.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;

import com.evdelix.union.dl_base.interfaces.IDispatcherCb;

/**
 * The channel's billing. buy answers 0 paid, 11 failed, 12 cancelled, 14 not paid.
 */
public interface PayApi {
    String getPayToken();

    void buy(Activity activity, String payToken, String roleUid, String roleName, String roleLevel, String serverId,
             String serverName, String productName, String productId, String payInfo, int productCount,
             int realPayMoney, String callbackUrl, String extraData, IDispatcherCb cb);
}
