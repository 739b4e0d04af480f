package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

class HandleAltAdapter implements JsonTask {
    private final CommandHandler target;

    public HandleAltAdapter(CommandHandler handler) {
        target = handler;
    }

    @Override
    public Object run(final JSONArray inputs) {
        try {
            return target.handleAlt(inputs);
        } catch (Throwable thrown) {
            // The caught Throwable is rethrown as is, so callers see the original type rather than
            // a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
