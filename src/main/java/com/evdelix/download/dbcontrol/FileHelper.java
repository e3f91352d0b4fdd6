package com.evdelix.download.dbcontrol;

import android.os.Environment;

import com.evdelix.downloader.BuildConfig;

/**
 * Update package folders on external storage: finished packages, and partial downloads apart.
 */
public class FileHelper {

    public static String getFileDefaultPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + BuildConfig.baseFilePath;
    }

    public static String getTempDirPath() {
        return getFileDefaultPath() + "temp/";
    }
}
