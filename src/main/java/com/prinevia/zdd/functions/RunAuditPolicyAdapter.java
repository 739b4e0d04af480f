package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * JsonTask for AuditFunctions.runAuditPolicy; whatever it throws, checked or unchecked, is
 * rethrown as the same object.
 */
class RunAuditPolicyAdapter implements JsonTask {
    private final AuditFunctions target;

    public RunAuditPolicyAdapter(AuditFunctions func) {
        target = func;
    }

    @Override
    public Object run(final JSONArray inputs) {
        try {
            return target.runAuditPolicy(inputs);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
