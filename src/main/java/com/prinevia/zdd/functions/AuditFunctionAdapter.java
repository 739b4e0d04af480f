package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * Wraps AuditFunctions as a JsonTask.
 */
class AuditFunctionAdapter implements JsonTask {

    private final AuditFunctions delegate;

    public AuditFunctionAdapter(AuditFunctions delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object run(JSONArray params) {
        try {
            return delegate.runAuditFunction(params);
        } catch (Throwable thrown) {
            // Checked exceptions propagate as the original object, neither wrapped nor declared.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
