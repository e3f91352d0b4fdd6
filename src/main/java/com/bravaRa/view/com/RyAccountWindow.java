/*
 * Shows a focusable popup listing accounts through PhoneListAdapter. When the adapter reports a
 * pick, its Bundle is unpacked into phone, token and the istemp flag and passed to the registered
 * onPopListener. A failure from the adapter becomes onFailed.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.PhoneListAdapter;
import com.lanvadex.msdk.api.UserInfoBean;
import com.lanvadex.msdk.api.listener.ZSResultListener;

import java.util.List;

/**
 * Drop-down of the saved and device accounts under the account field; a pick fills the fields.
 */
public class RyAccountWindow extends PopupWindow {
    /**
     * Stays null until setOnChageListListener is called, and both adapter callbacks dereference
     * it. A listener must therefore be set before the popup is shown.
     */
    private onPopListener onPopListener;

    public interface onPopListener {
        void onSucess(String phone, String token, boolean canAuto);

        void onFailed();
    }

    public RyAccountWindow(Context context, List<UserInfoBean> list) {
        super(context);
        View contentView = View.inflate(context, OutilTool.getIdByName("ry_select_account_popup_dialog", "layout", context), null);
        setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events such as back. The transparent background
        // drawable lets the window be dismissed from outside touches and back on older Android
        // versions.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(OutilTool.getIdByName("ry_AnimationPreview", "style", context));
        ListView listView = contentView.findViewById(OutilTool.getIdByName("listaccuont", "id", context));
        // The adapter gets this window as well as the list, so it can act on the popup itself.
        listView.setAdapter(new PhoneListAdapter(context, this, LayoutInflater.from(context), list, new ZSResultListener() {
            @Override
            public void onSuccess(Bundle data) {
                // Reads the keys "phone", "token" and "istemp"; a missing string key yields null
                // and a missing boolean yields false.
                onPopListener.onSucess(data.getString("phone"), data.getString("token"), data.getBoolean("istemp"));
            }

            @Override
            public void onFailure(String msg) {
                onPopListener.onFailed();
            }
        }));
    }

    public void setOnChageListListener(onPopListener listener) {
        this.onPopListener = listener;
    }

    /**
     * Only toggles outside-touchable; the focusable flag set in the constructor is unchanged.
     */
    public void clickOutSideClose(boolean b) {
        setOutsideTouchable(b);
    }
}
