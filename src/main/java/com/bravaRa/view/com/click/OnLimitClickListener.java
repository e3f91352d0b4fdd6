/*
 * Drops repeated clicks: onLimitClick runs only when more than LIMIT_TIME (3000 ms) has passed
 * since the last accepted click, and a rejected click is only logged.
 */
package com.bravaRa.view.com.click;

import android.view.View;

import com.lanvadex.msdk.BaseZHwanCore;

public abstract class OnLimitClickListener implements View.OnClickListener {
    public static final int LIMIT_TIME = 3*1000;
    private long lastClickTime = 0L;
    @Override
    public void onClick(View v) {
        long curTimes = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click passes. Rejected clicks leave it
        // unchanged, so a click 3001 ms after the last accepted one passes even if other clicks
        // came in between.
        if(curTimes - lastClickTime > LIMIT_TIME){
            lastClickTime = curTimes;
            onLimitClick(v);
        }else{
            BaseZHwanCore.sendLog("就你丫的手贱爱瞎点😠");
        }
    }

    public abstract void onLimitClick(View v);
}
