package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * JsonTask for AuditFunctions.runAuditEvents; checked exceptions leave run undeclared, so callers
 * must not assume only RuntimeExceptions arrive.
 */
class RunAuditEventsAdapter implements JsonTask {
    private final AuditFunctions target;

    public RunAuditEventsAdapter(AuditFunctions func) {
        target = func;
    }

    @Override
    public Object run(final JSONArray inputs) {
        try {
            return target.runAuditEvents(inputs);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
