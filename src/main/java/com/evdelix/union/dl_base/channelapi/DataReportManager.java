package com.evdelix.union.dl_base.channelapi;

import com.evdelix.union.dl_common.utils.LogUtil;

public class DataReportManager {

    /**
     * Game action points of the union flow (13: channel login started); written to the union log.
     */
    public static void reportGameActionData(int action, String data) {
        LogUtil.d("reportGameActionData action=" + action + " data=" + data);
    }
}
