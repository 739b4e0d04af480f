package com.prinevia.zdd;

import org.json.JSONArray;

/**
 * A Java function the rules engine calls by its registered id (see {@link ZDD#registerFunction}).
 * The arguments come as a JSON array; the result goes back to the engine as {"result": value}.
 */
public interface JsonTask {
    Object run(JSONArray args) throws Exception;
}
