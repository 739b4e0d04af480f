package com.prinevia.zdd;

import org.json.JSONArray;

/**
 * Same shape as {@link JsonTask}: a function taking its arguments as a JSON array.
 */
public interface JsonRunner {
    Object run(JSONArray args) throws Exception;
}
