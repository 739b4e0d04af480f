package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * JsonTask for LocationHelper.handleRequest, forwarding inputs and returning whatever it produces.
 */
class LocationRequestAdapter implements JsonTask {
    private final LocationHelper target;

    public LocationRequestAdapter(LocationHelper helper) {
        target = helper;
    }

    @Override
    public Object run(final JSONArray inputs) {
        return target.handleRequest(inputs);
    }
}
