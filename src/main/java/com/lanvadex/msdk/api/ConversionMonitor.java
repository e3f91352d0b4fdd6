/*
 * Logs a conversion event and inserts it for the current login uid, with its time in whole Unix
 * seconds as text. eventName appears only in the log; only the int value is stored.
 */
package com.lanvadex.msdk.api;

import android.content.Context;

import com.lanvadex.db.ConversionEventBean;
import com.lanvadex.db.ConversionEventDao;
import com.lanvadex.msdk.BaseZHwanCore;

/**
 * Stores conversion events of the logged-in user for the HeartbeatService.
 */
public enum ConversionMonitor {
    INSTANCE;

    public void recordEvent(Context context, String eventName, int eventValue) {
        BaseZHwanCore.sendLog("conversion event " + eventName + " " + eventValue);
        ConversionEventBean bean = new ConversionEventBean();
        bean.setUid(LoginInfomayi.zhognshangUid);
        bean.setEvent(eventValue);
        bean.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        new ConversionEventDao(context).insertEventData(bean);
    }
}
