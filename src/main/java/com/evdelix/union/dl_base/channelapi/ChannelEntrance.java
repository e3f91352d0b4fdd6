/*
 * Runs an update step before login and before channel init. login shows the update prompt and
 * calls realLogin only from its result, which skips the base login report. initChannel checks for
 * updates and then calls toInit, which skips the activation request.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;

import com.evdelix.CommonListener;
import com.evdelix.UpdateApi2;
import com.evdelix.interfaces.IUpdateApi;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;

public class ChannelEntrance extends BaseChannelEntrance{

    /**
     * One static instance is shared by every ChannelEntrance.
     */
    private static IUpdateApi updateApi = new UpdateApi2();

    @Override
    public void login(final Activity activity, final IDispatcherCb cb, final IAccountActionListener accountActionListener) {

        updateApi.showUpdate(activity, new CommonListener() {
            @Override
            public void result(Object o) {
                realLogin(activity,cb,accountActionListener);
            }
        });
    }

    @Override
    protected void initChannel(final Activity activity, final boolean isDebug, final IDispatcherCb cb) {
        updateApi.checkUpdate(activity, new CommonListener() {
            @Override
            public void result(Object o) {
                toInit(activity, isDebug, cb);
            }
        });
    }
}
