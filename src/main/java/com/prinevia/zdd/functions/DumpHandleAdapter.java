package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * JsonTask for DumpFunctions.handle; the inputs array and the result pass through unchanged.
 */
class DumpHandleAdapter implements JsonTask {
    private final DumpFunctions target;

    public DumpHandleAdapter(DumpFunctions helper) {
        target = helper;
    }

    @Override
    public Object run(final JSONArray inputs) {
        return target.handle(inputs);
    }
}
