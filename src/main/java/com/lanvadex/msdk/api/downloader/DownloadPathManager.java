package com.lanvadex.msdk.api.downloader;

import android.os.Environment;

import java.io.File;

/**
 * Where game packages are downloaded: <external public Downloads>/games.
 */
public class DownloadPathManager {
    public String getDownloadDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "games").getAbsolutePath();
    }
}
