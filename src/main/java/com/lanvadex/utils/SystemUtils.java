/*
 * Shortcuts that open a QQ chat, open the dialer with a number, or copy text to the clipboard.
 */
package com.lanvadex.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SystemUtils {

    /**
     * 打开与该 QQ 号的会话；未安装 QQ 时提示.
     */
    public static void openQQ(Context context, String qq) {
        try {
            // If no app handles this URI scheme, startActivity throws and the catch shows the
            // install hint.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
        } catch (Exception e) {
            ToastUtils.showToast(context, "请安装最新版 QQ");
        }
    }

    /**
     * 打开拨号界面.
     */
    public static void openCallPhone(Context context, String phone) {
        // ACTION_DIAL only fills in the dialer and the user still places the call, so no call
        // permission is needed.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void copyTextToBoard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is the clip label; the toast that follows confirms the copy.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtils.showToast(context, "已复制到剪贴板");
    }
}
