package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

class RunAuditQueryAdapter implements JsonTask {
    private final AuditFunctions target;

    public RunAuditQueryAdapter(AuditFunctions func) {
        target = func;
    }

    @Override
    public Object run(final JSONArray inputs) {
        try {
            return target.runAuditQuery(inputs);
        } catch (Throwable thrown) {
            // Rethrowing the caught Throwable keeps its type and stack trace; the RuntimeException
            // return type exists only for this throw.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
