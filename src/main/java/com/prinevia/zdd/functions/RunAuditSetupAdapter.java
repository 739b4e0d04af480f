package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * JsonTask for AuditFunctions.runAuditSetup, forwarding the inputs array and returning whatever it
 * produces.
 */
class RunAuditSetupAdapter implements JsonTask {
    private final AuditFunctions target;

    public RunAuditSetupAdapter(AuditFunctions func) {
        target = func;
    }

    @Override
    public Object run(final JSONArray inputs) {
        return target.runAuditSetup(inputs);
    }
}
