// Stand-in for the download library com.rzm.downloadlibrary (not served): one download task.
package com.rzm.downloadlibrary.download;

public class DownloadInfo {

    /** States: 0 none, 1 waiting, 2 downloading, 3 paused, 4 error (file incomplete), 5 finished. */
    static final int STATE_NONE = 0, STATE_WAITING = 1, STATE_DOWNLOADING = 2,
            STATE_PAUSED = 3, STATE_ERROR = 4, STATE_FINISHED = 5;

    private String downloadUrl;
    private String packageName;
    private String name;
    private String uniqueKey;
    volatile int currentState;
    volatile float progress;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public int getCurrentState() {
        return currentState;
    }

    /** Fraction downloaded, 0..1. */
    public float getProgress() {
        return progress;
    }

    public static class Builder {
        private final DownloadInfo info = new DownloadInfo();

        public Builder setDownloadUrl(String url) {
            info.downloadUrl = url;
            return this;
        }

        public Builder setPackageNanme(String packageName) {
            info.packageName = packageName;
            return this;
        }

        public Builder setName(String name) {
            info.name = name;
            return this;
        }

        public Builder setUniqueKey(String uniqueKey) {
            info.uniqueKey = uniqueKey;
            return this;
        }

        public DownloadInfo build() {
            return info;
        }
    }
}
