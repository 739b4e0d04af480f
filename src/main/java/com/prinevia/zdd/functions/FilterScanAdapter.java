package com.prinevia.zdd.functions;

import com.prinevia.zdd.JsonTask;

import org.json.JSONArray;

/**
 * JsonTask for MalwareFunctions.runFilterScan, forwarding inputs and returning the result with no
 * exception handling.
 */
class FilterScanAdapter implements JsonTask {
    private final MalwareFunctions target;

    public FilterScanAdapter(MalwareFunctions func) {
        target = func;
    }

    @Override
    public Object run(final JSONArray inputs) {
        return target.runFilterScan(inputs);
    }
}
