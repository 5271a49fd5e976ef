/*
 * Receives the JSON array from request tasks once they finish.
 */
package com.branotro.util;

import org.json.JSONArray;

public interface CompleteTaskListner {
    void onTaskComplete(JSONArray jsonArray);
}
