/*
 * Adapts DynamicDetectionFunctions to the JsonRunner interface: run hands its JSON array payload
 * to handlePutPreference, returns that result and rethrows any failure unchanged.
 */
package com.prinevia.zdetection.internal;

import com.prinevia.zdd.JsonRunner;

import org.json.JSONArray;

/**
 * Passes JSON arrays on to {@link DynamicDetectionFunctions#handlePutPreference}.
 */
class JsonRunnerAdapter implements JsonRunner {

    private final DynamicDetectionFunctions functions;

    public JsonRunnerAdapter(DynamicDetectionFunctions functions) {
        this.functions = functions;
    }

    @Override
    public Object run(JSONArray payload) {
        try {
            return functions.handlePutPreference(payload);
        } catch (Throwable thrown) {
            // The call never returns normally, because sneakyThrow always throws. The throw
            // keyword only satisfies the compiler, and the original throwable, checked or not,
            // reaches the caller.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
