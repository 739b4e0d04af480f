/*
 * Exposes JsonDispatcher as a JsonTask: each command's parameter array goes through runCommand,
 * and its result is returned unchanged.
 */
package com.prinevia.zdetection.internal;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

class JsonCommandAdapter implements JsonTask {
    private final JsonDispatcher dispatcher;

    public JsonCommandAdapter(JsonDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public Object run(JSONArray parameters) {
        return dispatcher.runCommand(parameters);
    }
}
