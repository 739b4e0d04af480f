package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * Function 31: dumps the Knox audit log and returns the text file's path.
 */
class AuditLogFunction implements JsonTask {
    private final KnoxFunctions target;

    public AuditLogFunction(KnoxFunctions target) {
        this.target = target;
    }

    @Override
    public Object run(JSONArray args) throws Exception {
        return target.getAuditDumpPath(args);
    }
}
