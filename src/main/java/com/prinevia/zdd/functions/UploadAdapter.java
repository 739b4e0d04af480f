package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * JsonTask for UploadHandler.handleUpload; a checked exception it throws reaches callers
 * undeclared and unwrapped.
 */
class UploadAdapter implements JsonTask {
    private final UploadHandler target;

    public UploadAdapter(UploadHandler func) {
        target = func;
    }

    @Override
    public Object run(final JSONArray inputs) {
        try {
            return target.handleUpload(inputs);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
