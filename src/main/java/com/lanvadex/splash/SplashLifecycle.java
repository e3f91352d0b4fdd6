/*
 * Callbacks that mirror a splash activity's lifecycle stages, plus an onSplashInit hook, each
 * receiving the activity so implementers can act on it.
 */
package com.lanvadex.splash;

import android.app.Activity;

public interface SplashLifecycle {
    void onSplashInit(Activity activity);

    void onSplashCreate(Activity activity);

    void onSplashRestart(Activity activity);

    void onSplashStart(Activity activity);

    void onSplashResume(Activity activity);

    void onSplashPause(Activity activity);

    void onSplashStop(Activity activity);

    void onSplashDestroy(Activity activity);
}
