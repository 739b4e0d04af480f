/*
 * Adapts a JsonDispatcher to JsonTask, so running the task returns processJson's result for the
 * given JSONArray.
 */
package com.prinevia.zdetection.internal;

import org.json.JSONArray;

import com.prinevia.zdd.JsonTask;

class JsonRunnerAdapter2 implements JsonTask {

    private final JsonDispatcher processor;

    public JsonRunnerAdapter2(JsonDispatcher processor) {
        this.processor = processor;
    }

    @Override public Object run(JSONArray payload) {
        return processor.processJson(payload);
    }

}
