package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * Function 98: whether a path's canonical form differs from its absolute form.
 */
class Function98Runner implements JsonTask {
    private final StorageEncryptionFunctions target;

    public Function98Runner(StorageEncryptionFunctions target) {
        this.target = target;
    }

    @Override
    public Object run(JSONArray args) throws Exception {
        return StorageEncryptionFunctions.callCanonicalPath(target, args);
    }
}
