package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * JsonTask for CommandHandler.handleInternal, passing the inputs array through as is and returning
 * its result unchanged.
 */
class HandleInternalAdapter implements JsonTask {
    private final CommandHandler target;

    public HandleInternalAdapter(CommandHandler func) {
        target = func;
    }

    @Override
    public Object run(final JSONArray inputs) {
        return target.handleInternal(inputs);
    }
}
