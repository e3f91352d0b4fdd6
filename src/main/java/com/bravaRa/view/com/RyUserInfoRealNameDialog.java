/*
 * Opens the real-name page in a half-screen web dialog. It also holds the query builder that the
 * bind-phone dialog reuses.
 */
package com.bravaRa.view.com;

import android.content.Context;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

/**
 * 实名认证：半屏网页弹窗打开实名认证页.
 */
public class RyUserInfoRealNameDialog extends RyHalfScreenWebDialog {

    public RyUserInfoRealNameDialog(Context context, RequestManager requestManager, RequestCallBack callBack) {
        super(context, OutilString.REAL_NAME_CERTIFICATION_H5 + userQuery(context), requestManager);
    }

    /**
     * Reads static login fields and ZsPlatform.init on each call, so init must be set first.
     * Values are appended as they are. The result starts with "?", so the base address must carry
     * no query, and it always ends with osid=1 and isFirstPage=1.
     */
    static String userQuery(Context context) {
        return "?uid=" + LoginInfomayi.zhognshangUid
                + "&token=" + LoginInfomayi.zhognshangToken
                + "&gid=" + ZsPlatform.init.getGameId()
                + "&pkid=" + ZsPlatform.init.getPkId()
                + "&pid=" + ZsPlatform.init.getPlatform()
                + "&appid=" + ZsPlatform.init.getAppId()
                + "&cid=" + ZsPlatform.init.getChannel()
                + "&pcid=" + ZsPlatform.init.getPcId()
                + "&sdkver=" + ZsPlatform.init.getVersion()
                + "&did=" + new OutilInfo().getZsandroidid(context)
                + "&server=" + ZsPlatform.init.getServer()
                + "&roleid=" + ZsPlatform.init.getRoleId()
                + "&messageApi=" + OutilString.MESSAGE_API + "&osid=1&isFirstPage=1";
    }
}
