package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * Function 167: the Base64 MD5 digest of a text.
 */
class Function167Runner implements JsonTask {
    private final HashFileFunctions target;

    public Function167Runner(HashFileFunctions target) {
        this.target = target;
    }

    @Override
    public Object run(JSONArray args) throws Exception {
        return target.md5Request(args);
    }
}
