// Stand-in for the Aliyun one-tap number-auth SDK (PhoneNumberAuthHelper): the token is
// Base64(phone + ":" + millis) for the device's line number, as the SDK server stand-in expects.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class PhoneNumberAuthHelper {
    private final TokenResultListener listener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public void getLoginToken(Context context, int totalTimeout) {
        String phone = null;
        try {
            phone = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (SecurityException ignored) {
        }
        final boolean ok = !TextUtils.isEmpty(phone);
        JSONObject ret = new JSONObject();
        try {
            if (ok) {
                ret.put("code", ResultCode.CODE_SUCCESS).put("msg", "获取token成功")
                        .put("token", Base64.getEncoder().encodeToString((phone + ":" + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8)));
            } else {
                ret.put("code", "600011").put("msg", "获取本机号码失败");
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        final String json = ret.toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onTokenSuccess(json);
                } else {
                    listener.onTokenFailed(json);
                }
            }
        });
    }
}
