/*
 * A FileProvider subclass with no added behaviour, so it can be declared as its own separate
 * provider.
 */
package com.lanvadex.msdk.api.downloader;

import android.support.v4.content.FileProvider;

public class RyDownloadFileProvider extends FileProvider {
}
