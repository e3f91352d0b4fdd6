package com.evdelix.interfaces;

import com.evdelix.CommonListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Tasks added before result() wait for it; tasks added after it run at once with the same result.
 */
public class TaskQueueListener {
    private final List<CommonListener<JSONObject>> tasks = new ArrayList<>();
    private boolean done = false;
    private JSONObject result;

    public void addTask(CommonListener<JSONObject> task) {
        if (done) {
            task.result(result);
        } else {
            tasks.add(task);
        }
    }

    public void result(JSONObject result) {
        this.result = result;
        done = true;
        List<CommonListener<JSONObject>> waiting = new ArrayList<>(tasks);
        tasks.clear();
        for (CommonListener<JSONObject> task : waiting) {
            task.result(result);
        }
    }
}
