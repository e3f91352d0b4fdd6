package com.lanvadex.msdk.api;

/**
 * Ban-check polling interval by role level: higher roles are checked more often.
 */
public class BanOffDetection {
    private static final BanOffDetection instance = new BanOffDetection();

    public static BanOffDetection getInstance() {
        return instance;
    }

    public long getDelayMillis(int roleLevel) {
        if (roleLevel >= 100) {
            return 90 * 1000;
        }
        if (roleLevel >= 50) {
            return 3 * 60 * 1000;
        }
        return 10 * 60 * 1000;
    }
}
