package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Intent;

import com.evdelix.union.dl_base.interfaces.IDispatcherCb;

/**
 * A channel's implementation, created by Instantializer. init answers retCode 0 on success.
 */
public interface ChannelAPI {
    UserApi getUserAPI();

    PayApi getPayAPI();

    void init(Activity activity, boolean isDebug, IDispatcherCb cb);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onApplicationEvent(int eventCode, Object... data);

    /**
     * retCode 25 with "content" other than 33 exits; 26 asks the game to confirm on its own.
     */
    void exit(Activity activity, IDispatcherCb cb);
}
