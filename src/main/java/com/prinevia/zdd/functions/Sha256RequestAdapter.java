package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * JsonTask for HashFileFunctions.sha256Request; inputs go through untouched and its result is
 * returned unchanged.
 */
class Sha256RequestAdapter implements JsonTask {
    private final HashFileFunctions target;

    public Sha256RequestAdapter(HashFileFunctions func) {
        target = func;
    }

    @Override
    public Object run(final JSONArray inputs) {
        return HashFileFunctions.callSha256(target, inputs);
    }
}
