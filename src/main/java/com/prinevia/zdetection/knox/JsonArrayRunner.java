/*
 * A JsonTask that passes its JSON array parameters to KnoxWrapper.readFileFromArray and returns
 * that result unchanged.
 */
package com.prinevia.zdetection.knox;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

class JsonArrayRunner implements JsonTask {
    public static final JsonArrayRunner INSTANCE = new JsonArrayRunner();

    public JsonArrayRunner() {}

    @Override
    public Object run(JSONArray params) {
        return KnoxWrapper.readFileFromArray(params);
    }
}
