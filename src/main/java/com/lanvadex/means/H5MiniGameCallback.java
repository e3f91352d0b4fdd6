/*
 * Receives the end of a mini game; isRefresh is true only when the page asks for it.
 */
package com.lanvadex.means;

public interface H5MiniGameCallback {

    void onFinish(boolean isRefresh);
}
