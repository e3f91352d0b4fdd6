package com.bravaRa.view;

import android.app.Dialog;
import android.content.Context;

import com.bravaRa.view.presenter.RyBasePresenter;

/**
 * Base of the SDK's MVP dialogs: the presenter is created once, with the dialog as its view.
 */
public abstract class RyBaseDialog<V, P extends RyBasePresenter<V>> extends Dialog {
    protected P presenter;
    protected int loginType;

    public RyBaseDialog(Context context) {
        super(context);
        presenter = createPresenter();
    }

    protected abstract P createPresenter();
}
