/*
 * Builds the user-center dialog, whose four views all route to one click handler that opens a
 * dialog or screen or closes the center. One RequestManager is created per dialog and passed to
 * the message and service dialogs. Every show refreshes the message label from the shared unread
 * counter in BaseZHwanCore.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.H5MiniGameActivity;
import com.lanvadex.means.H5MiniGameCallback;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

/**
 * 用户中心（悬浮球点击打开）：消息、客服、小游戏入口.
 */
public class RyUserCenterDialog extends RyComDialog implements View.OnClickListener {

    static final String MINI_GAME_H5 = "http://h5.sdk.example/mini_game.html";

    private final RequestManager requestManager;
    private TextView tvMsg;
    private View tvService, tvGame, ivClose;

    public RyUserCenterDialog(Context context) {
        super(context);
        requestManager = new RequestManager(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The style is applied to the dialog's context before inflating, so the layout's
        // attributes resolve against it.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", getContext()));
        setContentView(ResourceUtil.getLayoutId(getContext(), "ry_user_center_dialog"));
        tvMsg = findViewById(ResourceUtil.getViewId(getContext(), "tv_user_center_msg"));
        tvService = findViewById(ResourceUtil.getViewId(getContext(), "tv_user_center_service"));
        tvGame = findViewById(ResourceUtil.getViewId(getContext(), "tv_user_center_game"));
        ivClose = findViewById(ResourceUtil.getViewId(getContext(), "iv_close"));
        tvMsg.setOnClickListener(this);
        tvService.setOnClickListener(this);
        tvGame.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void show() {
        // super.show runs first because its first call triggers onCreate, which assigns tvMsg.
        // Calling upDateUnreadCount before the first show would dereference null.
        super.show();
        upDateUnreadCount();
    }

    /**
     * Example: an unreadCount of 3 gives "消息(3)", and 0 or less gives plain "消息". The message
     * dialog receives this dialog and can call this method after reading messages.
     */
    public void upDateUnreadCount() {
        tvMsg.setText(BaseZHwanCore.unreadCount > 0 ? "消息(" + BaseZHwanCore.unreadCount + ")" : "消息");
    }

    @Override
    public void onClick(View v) {
        // Compares view references rather than ids. Only ivClose is registered besides these
        // three, so the else branch is the close button.
        if (v == tvMsg) {
            new RyUserCenterMsgDialog(getContext(), requestManager, ZsPlatform.initListener, ZsPlatform.init, this).show();
        } else if (v == tvService) {
            new RyClientServiceDialog(getContext(), requestManager).show();
        } else if (v == tvGame) {
            // The finish callback only logs isRefresh; the user center itself is not updated.
            H5MiniGameActivity.start(getContext(), MINI_GAME_H5, new H5MiniGameCallback() {
                @Override
                public void onFinish(boolean isRefresh) {
                    BaseZHwanCore.sendLog("小游戏结束，isRefresh=" + isRefresh);
                }
            });
        } else {
            close();
        }
    }
}
