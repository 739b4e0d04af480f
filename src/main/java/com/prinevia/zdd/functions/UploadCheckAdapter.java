package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * JsonTask for UploadHandler.handleUploadCheck; checked exceptions escape without a throws clause,
 * so a RuntimeException-only catch misses them.
 */
class UploadCheckAdapter implements JsonTask {
    private final UploadHandler target;

    public UploadCheckAdapter(UploadHandler func) {
        target = func;
    }

    @Override
    public Object run(final JSONArray inputs) {
        try {
            return target.handleUploadCheck(inputs);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
