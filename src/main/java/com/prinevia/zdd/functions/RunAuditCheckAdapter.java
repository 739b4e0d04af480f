package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * JsonTask for AuditFunctions.runAuditCheck; checked exceptions escape undeclared, so callers
 * catching only RuntimeException can miss them.
 */
class RunAuditCheckAdapter implements JsonTask {
    private final AuditFunctions target;

    public RunAuditCheckAdapter(AuditFunctions func) {
        target = func;
    }

    @Override
    public Object run(final JSONArray inputs) {
        try {
            return target.runAuditCheck(inputs);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
