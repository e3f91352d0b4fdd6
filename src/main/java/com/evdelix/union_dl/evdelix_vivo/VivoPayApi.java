/*
 * Hands a union order to vivo billing and turns vivo's result code into a union result. buy stores
 * the pay token and refuses the order when the shared VivoUserApi has no signed-in user. Otherwise
 * it copies the order and role fields into the map VivoGameSdk.pay takes, and the vivo callback
 * passes its code through retCode.
 */
package com.evdelix.union_dl.evdelix_vivo;

import android.app.Activity;

import com.evdelix.union.dl_base.channelapi.PayApi;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.vivo.gamesdk.VivoGameSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * vivo billing for a union order. Results: paid 0, cancelled 12, failed or not signed in 11, not
 * paid 14.
 */
public class VivoPayApi implements PayApi {
    private final VivoUserApi userApi;
    private String payToken = "";

    VivoPayApi(VivoUserApi userApi) {
        this.userApi = userApi;
    }

    @Override
    public String getPayToken() {
        return payToken;
    }

    @Override
    public void buy(Activity activity, String payToken, String roleUid, String roleName, String roleLevel, String serverId,
                    String serverName, String productName, String productId, String payInfo, int productCount,
                    int realPayMoney, String callbackUrl, String extraData, final IDispatcherCb cb) {
        // Stored before the sign-in check, so getPayToken returns this order's token even when buy
        // fails at once.
        this.payToken = payToken;
        // Without a signed-in user the order is refused with 11, and the payload carries vivo's
        // PAY_FAILED constant as vivo_code.
        if (!userApi.isLogined()) {
            cb.onFinished(11, VivoChannelAPI.json("vivo_code", VivoGameSdk.PAY_FAILED));
            return;
        }
        Map<String, String> order = new HashMap<>();
        // The union pay token doubles as the vivo order number; amount is realPayMoney as a
        // decimal string.
        order.put("orderNo", payToken);
        order.put("uid", userApi.getUid());
        order.put("amount", String.valueOf(realPayMoney));
        order.put("productId", productId);
        order.put("productName", productName);
        order.put("productDesc", payInfo);
        order.put("productCount", String.valueOf(productCount));
        order.put("notifyUrl", callbackUrl);
        order.put("extInfo", extraData);
        order.put("roleId", roleUid);
        order.put("roleName", roleName);
        order.put("roleLevel", roleLevel);
        order.put("serverId", serverId);
        order.put("serverName", serverName);
        VivoGameSdk.pay(activity, order, new VivoGameSdk.PayCallback() {
            @Override
            public void onPayResult(int code) {
                // The raw vivo code travels next to the mapped result as vivo_code.
                cb.onFinished(retCode(code), VivoChannelAPI.json("vivo_code", code));
            }
        });
    }

    /**
     * Codes other than the three vivo constants fall through to 14.
     */
    static int retCode(int vivoCode) {
        switch (vivoCode) {
            case VivoGameSdk.PAY_SUCCESS:
                return 0;
            case VivoGameSdk.PAY_CANCEL:
                return 12;
            case VivoGameSdk.PAY_FAILED:
                return 11;
            default:
                return 14;
        }
    }
}
