package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * JsonTask for AuditFunctions.runAuditSync, passing inputs straight through with no exception
 * handling of its own.
 */
class RunAuditSyncAdapter implements JsonTask {
    private final AuditFunctions target;

    public RunAuditSyncAdapter(AuditFunctions func) {
        target = func;
    }

    @Override
    public Object run(final JSONArray inputs) {
        return target.runAuditSync(inputs);
    }
}
