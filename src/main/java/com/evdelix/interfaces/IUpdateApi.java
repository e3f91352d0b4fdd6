/*
 * Contract for checking and showing an update, each answering a CommonListener, with a cleanup
 * hook.
 */
package com.evdelix.interfaces;

import android.app.Activity;
import android.content.Context;

import com.evdelix.CommonListener;

public interface IUpdateApi {
    void checkUpdate(Activity activity, CommonListener initListener);

    void showUpdate(Activity activity, CommonListener loginListener);

    void onDestroy(Context context);
}
