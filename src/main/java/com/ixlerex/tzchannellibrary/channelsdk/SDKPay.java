package com.ixlerex.tzchannellibrary.channelsdk;

import android.app.Activity;
import android.os.Bundle;

import com.ixlerex.tzchannellibrary.channelsdk.listener.IPayListener;
import com.lanvadex.msdk.ZSwanCore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKPay {
    /**
     * Order JSON key -> pay map key read by EvdelixSdkWan and EvdelixRequestManager. The role keys
     * are those IXLEREX reads from the role JSON; product_name fills goodName, payName and goods.
     */
    private static final String[][] KEYS = {
            {"order_id", "gameOrder"}, {"money", "money"}, {"product_id", "goodsId"},
            {"product_name", "goodName"}, {"product_name", "payName"}, {"product_name", "goods"},
            {"product_desc", "gooddescribe"}, {"count", "goodsNum"}, {"role_id", "roleid"},
            {"role_nick", "rolename"}, {"level", "roleLevel"}, {"server_id", "server"},
            {"server_name", "serverName"}, {"vip_level", "vipLevel"}, {"pay_type", "payType"},
            {"ext", "pext"}};

    /**
     * The listener of the pay in progress. The platform reports the result through
     * TgPlatFormListener.payCallback, which IXLEREX hands on to payResult; it is cleared there so
     * the result reaches the listener once.
     */
    private static IPayListener payListener;

    public static void pay(Activity activity, String orderInfoJson, IPayListener listener) {
        try {
            HashMap<String, String> payMap = payMap(new JSONObject(orderInfoJson));
            payListener = listener;
            ZSwanCore.getInstance().pay(activity, payMap);
        } catch (JSONException e) {
            listener.PayFail(e.getMessage());
        }
    }

    /**
     * Missing keys become "", e.g. {"money":"6"} gives money "6" and every other key "".
     */
    public static HashMap<String, String> payMap(JSONObject order) {
        HashMap<String, String> payMap = new HashMap<>();
        for (String[] key : KEYS) {
            payMap.put(key[1], order.optString(key[0]));
        }
        return payMap;
    }

    /**
     * Code 1 is PaySuccess, any other PayFail, with the bundle's errorMessage. A result with no pay
     * in progress is dropped.
     */
    public static void payResult(int code, Bundle bundle) {
        IPayListener listener = payListener;
        payListener = null;
        if (listener == null) {
            return;
        }
        if (code == 1) {
            listener.PaySuccess(bundle.getString("errorMessage"));
        } else {
            listener.PayFail(bundle.getString("errorMessage"));
        }
    }
}
