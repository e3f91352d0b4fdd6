/*
 * A mutable record of one download that serializes itself to JSON for the page. isSameTask matches
 * a download by its unique key, and toString returns the same JSON text.
 */
package com.lanvadex.msdk.api.downloader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game package download shown to the web page: its key (the file name), state and progress.
 */
public class ApkInfo {
    private String packageName;
    private String fileName;
    private String downloadUrl;
    private String uniqueKey;
    private int currentState;
    private int progress;

    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public void setUniqueKey(String uniqueKey) { this.uniqueKey = uniqueKey; }
    public void setCurrentState(int currentState) { this.currentState = currentState; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getProgress() { return progress; }

    public boolean isSameTask(String key) {
        // A null stored key never matches, not even a null argument.
        return uniqueKey != null && uniqueKey.equals(key);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Names are literals and the values are Strings or ints, so these puts do not throw in
        // practice; a null string field removes its key rather than writing null.
        try {
            json.put("packageName", packageName);
            json.put("fileName", fileName);
            json.put("downloadUrl", downloadUrl);
            json.put("uniqueKey", uniqueKey);
            json.put("currentState", currentState);
            json.put("progress", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        // The same JSON as toJson, built anew on each call.
        return toJson().toString();
    }
}
