package com.lanvadex.msdk.api;

import com.lanvadex.msdk.http.RequestParams;

/**
 * A failed request kept in BaseZHwanCore.runTasks for resending: type 1 a server log, type 2 a
 * pay notify.
 */
public class RunTask {
    private final String url;
    private final RequestParams params;
    private final int taskType;
    private final long creatTime = System.currentTimeMillis();

    public RunTask(String url, RequestParams params, int taskType) {
        this.url = url;
        this.params = params;
        this.taskType = taskType;
    }

    public String getUrl() { return url; }
    public RequestParams getParams() { return params; }
    public int getTaskType() { return taskType; }
    public long getCreatTime() { return creatTime; }
}
