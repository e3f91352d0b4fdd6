/*
 * Opens the bind-phone page in a half-screen web dialog. The query string from userQuery is
 * appended, built from the current login and init values.
 */
package com.bravaRa.view.com;

import android.content.Context;

import com.lanvadex.core.RequestManager;

/**
 * 绑定手机：半屏网页弹窗打开绑定手机页.
 */
public class RyBandingPhoneDialog extends RyHalfScreenWebDialog {

    static final String BANDING_PHONE_H5 = "http://h5.sdk.example/bind_phone.html";

    public RyBandingPhoneDialog(Context context) {
        super(context, BANDING_PHONE_H5 + RyUserInfoRealNameDialog.userQuery(context), new RequestManager(context));
    }
}
