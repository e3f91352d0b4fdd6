package com.evdelix.union.dl_base.channelapi;

import com.evdelix.union_dl.evdelix_vivo.VivoChannelAPI;

/**
 * Loaded by name in BaseChannelEntrance.loadChannelImp; names the channel this package is built for.
 */
public class Instantializer {
    public static ChannelAPI instantialize() {
        return new VivoChannelAPI();
    }
}
