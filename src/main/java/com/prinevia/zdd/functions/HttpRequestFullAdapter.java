package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * JsonTask for NetFunctions.handleHttpRequestFull; checked exceptions from it propagate unwrapped
 * because the catch rethrows the same Throwable.
 */
class HttpRequestFullAdapter implements JsonTask {
    private final NetFunctions target;

    public HttpRequestFullAdapter(NetFunctions func) {
        target = func;
    }

    @Override
    public Object run(final JSONArray inputs) {
        try {
            return target.handleHttpRequestFull(inputs);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
