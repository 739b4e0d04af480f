package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * Wraps the static DumpFunctions entry point, so the class holds no state and one INSTANCE serves
 * every caller.
 */
class DumpFunctionAdapter implements JsonTask {

    public static final DumpFunctionAdapter INSTANCE = new DumpFunctionAdapter();

    public DumpFunctionAdapter() {
    }

    @Override
    public Object run(JSONArray params) {
        try {
            return DumpFunctions.runDumpFunction(params);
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
