package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * Wraps NetFunctions as a JsonTask.
 */
class NetFunctionAdapter implements JsonTask {

    private final NetFunctions delegate;

    public NetFunctionAdapter(NetFunctions delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object run(JSONArray params) {
        try {
            return delegate.runNetFunction(params);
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
