package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

class RunAuditAdapter implements JsonTask {
    private final AuditFunctions target;

    public RunAuditAdapter(AuditFunctions func) {
        target = func;
    }

    @Override
    public Object run(final JSONArray inputs) {
        try {
            return target.runAudit(inputs);
        } catch (Throwable thrown) {
            // sneakyThrow never returns; throwing its result only lets the compiler treat this
            // branch as exiting.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
