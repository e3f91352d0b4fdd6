/*
 * Sends text to QQ or WeChat by package name, either through the app's share screen or by copying
 * the text and opening the app.
 */
package com.lanvadex.utils;

import android.app.Activity;
import android.content.Intent;

public class ShareUtils {

    public static void shareTextToQQ(Activity activity, String text, boolean share) {
        shareText(activity, "com.tencent.mobileqq", "QQ", text, share);
    }

    public static void shareTextToWeChat(Activity activity, String text, boolean share) {
        shareText(activity, "com.tencent.mm", "微信", text, share);
    }

    /**
     * share 为 true 时把文字发送给该应用的分享界面；为 false 时复制文字后打开该应用，由用户粘贴.
     * 未安装时提示.
     */
    private static void shareText(Activity activity, String packageName, String appName, String text, boolean share) {
        // The check comes first, so no intent is started for an app that is not installed.
        if (!DeviceInfoUtils.isAppInstalled(activity, packageName)) {
            ToastUtils.showToast(activity, "未安装" + appName);
            return;
        }
        Intent intent;
        if (share) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // setPackage sends the text to this one app instead of showing the system chooser.
            intent.setPackage(packageName);
        } else {
            // The copy shows its own toast before the app opens.
            SystemUtils.copyTextToBoard(activity, text);
            intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        activity.startActivity(intent);
    }
}
