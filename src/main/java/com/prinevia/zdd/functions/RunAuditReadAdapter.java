package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * JsonTask for AuditFunctions.runAuditRead, forwarding the inputs array and returning its result
 * unchanged.
 */
class RunAuditReadAdapter implements JsonTask {
    private final AuditFunctions target;

    public RunAuditReadAdapter(AuditFunctions func) {
        target = func;
    }

    @Override
    public Object run(final JSONArray inputs) {
        return target.runAuditRead(inputs);
    }
}
