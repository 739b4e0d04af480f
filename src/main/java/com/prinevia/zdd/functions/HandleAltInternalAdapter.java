package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * JsonTask for CommandHandler.handleAltInternal, forwarding inputs and returning the result
 * without any catch.
 */
class HandleAltInternalAdapter implements JsonTask {
    private final CommandHandler target;

    public HandleAltInternalAdapter(CommandHandler func) {
        target = func;
    }

    @Override
    public Object run(final JSONArray inputs) {
        return target.handleAltInternal(inputs);
    }
}
