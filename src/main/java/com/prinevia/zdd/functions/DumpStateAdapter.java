package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * JsonTask for DumpFunctions.dumpState; errors, checked or not, leave run unwrapped and
 * undeclared.
 */
class DumpStateAdapter implements JsonTask {
    private final DumpFunctions target;

    public DumpStateAdapter(DumpFunctions helper) {
        target = helper;
    }

    @Override
    public Object run(final JSONArray inputs) {
        try {
            return target.dumpState(inputs);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
