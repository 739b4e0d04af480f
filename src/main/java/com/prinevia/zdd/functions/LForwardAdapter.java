package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * Function 35: copies a file, decrypting it with the given spec (HashFileFunctions.callCopyFile).
 */
class LForwardAdapter implements JsonTask {
    private final HashFileFunctions target;

    public LForwardAdapter(HashFileFunctions target) {
        this.target = target;
    }

    @Override
    public Object run(JSONArray args) throws Exception {
        return HashFileFunctions.callCopyFile(target, args);
    }
}
