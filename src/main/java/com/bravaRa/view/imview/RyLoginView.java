/*
 * Declares the results the login presenter reports to its view: registration, login, auto account,
 * temporary account and failure.
 */
package com.bravaRa.view.imview;

import android.os.Bundle;

import com.lanvadex.msdk.api.listener.TgPlatFormListener;

/**
 * What RyLoginPresenter reports to the login screen.
 */
public interface RyLoginView {
    void registOnsuccess(TgPlatFormListener listener, Bundle bundle);

    void loginOnsuccess(TgPlatFormListener listener, Bundle bundle);

    void setAutoAccount(TgPlatFormListener listener, Bundle bundle, String account, String upwd);

    void findTempAccountSuccess(Bundle bundle);

    void setOnfailture(int code, String msg);
}
