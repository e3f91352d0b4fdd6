/*
 * EvdelixRetryManager calls this just before a failed request is sent again.
 */
package com.evdelix.net_retry.callback;

import com.evdelix.net_retry.EvdelixRetryModel;

public interface IRetryBeforeListener {
    void onBefore(EvdelixRetryModel evdelixRetryModel);
}
