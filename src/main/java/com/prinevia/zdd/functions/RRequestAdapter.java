package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * Function 160: downloads a URL to a file and returns status, length and headers.
 */
class RRequestAdapter implements JsonTask {
    private final NetFunctions target;

    public RRequestAdapter(NetFunctions target) {
        this.target = target;
    }

    @Override
    public Object run(JSONArray args) throws Exception {
        return target.handleHttpRequest(args);
    }
}
