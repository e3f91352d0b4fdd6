// Stand-in for the Aliyun one-tap number-auth SDK: it gives a login token for the device's own phone
// number (its line number), Base64(phone + ":" + millis), as the SDK server stand-in expects, or fails
// when the device has none. The answer comes on the main thread.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class NumberAuth {
    public interface TokenListener {
        void onToken(String token);

        void onFailed(String msg);
    }

    public static void getLoginToken(Context context, final TokenListener listener) {
        String phone = null;
        try {
            phone = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (SecurityException ignored) {
        }
        final String token = TextUtils.isEmpty(phone) ? null
                : Base64.getEncoder().encodeToString((phone + ":" + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    listener.onToken(token);
                } else {
                    listener.onFailed("获取本机号码失败");
                }
            }
        });
    }
}
