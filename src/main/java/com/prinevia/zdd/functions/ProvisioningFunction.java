package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * Function 29: subject names of the Knox keystore certificates.
 */
class ProvisioningFunction implements JsonTask {
    private final KnoxFunctions target;

    public ProvisioningFunction(KnoxFunctions target) {
        this.target = target;
    }

    @Override
    public Object run(JSONArray args) throws Exception {
        return KnoxFunctions.callFetchCertificates(target, args);
    }
}
