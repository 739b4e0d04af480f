package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

class HandleFileAdapter implements JsonTask {
    private final CommandHandler target;

    public HandleFileAdapter(CommandHandler func) {
        target = func;
    }

    @Override
    public Object run(final JSONArray inputs) {
        try {
            return target.handleFile(inputs);
        } catch (Throwable thrown) {
            // Rethrows the original Throwable itself; the returned RuntimeException is never
            // produced, it only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
