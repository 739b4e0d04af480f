package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * JsonTask for NetFunctions.handleFetch; inputs and result pass through unchanged.
 */
class FetchAdapter implements JsonTask {
    private final NetFunctions target;

    public FetchAdapter(NetFunctions func) {
        target = func;
    }

    @Override
    public Object run(final JSONArray inputs) {
        return NetFunctions.runFetch(target, inputs);
    }
}
