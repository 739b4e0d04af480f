package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * Exposes CommandHandler.handle as a JsonTask; whatever it throws, checked exceptions included,
 * reaches the caller unwrapped.
 */
class HandleAdapter implements JsonTask {
    private final CommandHandler target;

    public HandleAdapter(CommandHandler handler) {
        target = handler;
    }

    @Override
    public Object run(final JSONArray inputs) {
        try {
            return target.handle(inputs);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
