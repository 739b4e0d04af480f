package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * Function 12: the body of an HTTP GET (NetFunctions.runHttpFetch).
 */
class RForwardAdapter implements JsonTask {
    private final NetFunctions target;

    public RForwardAdapter(NetFunctions target) {
        this.target = target;
    }

    @Override
    public Object run(JSONArray args) throws Exception {
        return NetFunctions.runHttpFetch(target, args);
    }
}
