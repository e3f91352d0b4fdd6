/*
 * Empty listener type, passed to ZsPlatform.tgpla_qq_members; it declares no methods.
 */
package com.lanvadex.msdk.api.listener;

public interface TgQQvipListener {
}
