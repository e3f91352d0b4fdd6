/*
 * Lets callers register the float button with its click handler, supply its images, show or hide
 * it, and open or close the user-center dialog.
 */
package com.seldalor.base_api.float_window;

import android.content.Context;

/**
 * The float window as the SDK sees it.
 */
public interface IFloatProvider {

    void registerAssemble(String floatUrl, String redPointUrl, boolean appendParam, OnFloatClickListener onFloatClickListener);

    void hideUserCenterDialog();

    void bindFloatImage(FloatImageBean floatImageBean);

    void hideFloatView();

    void showFloatView();

    void showUserCenterDialog(Context context, String url);
}
