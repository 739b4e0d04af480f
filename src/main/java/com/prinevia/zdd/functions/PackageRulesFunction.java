package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * Function 30: reads a proc entry through Knox MobileThreatDefense.
 */
class PackageRulesFunction implements JsonTask {
    private final KnoxFunctions target;

    public PackageRulesFunction(KnoxFunctions target) {
        this.target = target;
    }

    @Override
    public Object run(JSONArray args) throws Exception {
        return target.readPackageRules(args);
    }
}
