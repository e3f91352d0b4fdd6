/*
 * Runs one-tap login: NumberAuth fetches a token, RyLoginPresenter.phoneAuthLogin sends it to the
 * server, and the anonymous RyLoginView receives the outcome. On success the phone and token are
 * saved to the stored list before LoginCallback 1. A failure in either step shows a message dialog
 * and sends LoginCallback 2 with the text under msg to loginListener.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Bundle;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

/**
 * One-tap login: the number-auth SDK gives a token for the device's phone number, and the SDK
 * server logs in (or registers) that number. The login screen is closed by then, so results go
 * straight to the login listener.
 */
public enum AliAuthLoginUtil {
    /**
     * The enum's single constant, so AliAuthLoginUtil.INSTANCE is the only instance.
     */
    INSTANCE;

    public void doAliAuthLogin(final Context context, InitBeanmayi init, final TgPlatFormListener loginListener, final RequestManager rManager, int loginType, ZsPlatform zsPlatform) {
        final RyLoginView view = new RyLoginView() {
            @Override
            public void registOnsuccess(TgPlatFormListener listener, Bundle bundle) {
                // A registration is handled exactly like a login, so a new number is saved and
                // reported as success too.
                loginOnsuccess(listener, bundle);
            }

            @Override
            public void loginOnsuccess(TgPlatFormListener listener, Bundle bundle) {
                // Saved before the callback, so the number is in the stored list by the time the
                // game reacts.
                SPUtils.putPhoneToList(context, bundle.getString("phone"), bundle.getString("token"));
                listener.LoginCallback(1, bundle);
            }

            @Override
            public void setAutoAccount(TgPlatFormListener listener, Bundle bundle, String account, String upwd) {
            }

            @Override
            public void findTempAccountSuccess(Bundle bundle) {
            }

            @Override
            public void setOnfailture(int code, String msg) {
                // The user sees the message in a dialog, while the game gets code 2 with the same
                // text.
                RyShowActionDialog dialog = new RyShowActionDialog(context);
                dialog.show();
                dialog.setActionText(msg);
                Bundle bundle = new Bundle();
                bundle.putString("msg", msg);
                loginListener.LoginCallback(2, bundle);
            }
        };
        NumberAuth.getLoginToken(context, new NumberAuth.TokenListener() {
            @Override
            public void onToken(String token) {
                new RyLoginPresenter(view).phoneAuthLogin(context, rManager, token, "", loginListener);
            }

            @Override
            public void onFailed(String msg) {
                // A token failure goes through the view's failure path, so the game sees it the
                // same way as a failed server login.
                view.setOnfailture(RyLoginPresenter.login_fail, msg);
            }
        });
    }
}
