package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * JsonTask for DumpFunctions.dumpDetails; any Throwable, including checked ones and Errors,
 * reaches the caller as the same object.
 */
class DumpDetailsAdapter implements JsonTask {
    private final DumpFunctions target;

    public DumpDetailsAdapter(DumpFunctions func) {
        target = func;
    }

    @Override
    public Object run(final JSONArray inputs) {
        try {
            return target.dumpDetails(inputs);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
