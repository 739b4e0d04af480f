package com.prinevia.zdeviceevents;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper for building JSON using and().
 */
public class JSON {

    /**
     * Creates a new JSON holding the given entry.
     */
    public static JSON put(String name, int i) {
        // The static put overloads start a chain that continues with and(), e.g. put("a",
        // 1).and("b", true) gives {"a":1,"b":true}.
        return new JSON().and(name, i);
    }

    /**
     * Creates a new JSON holding the given entry.
     */
    public static JSON put(String name, long i) {
        return new JSON().and(name, i);
    }

    /**
     * Creates a new JSON holding the given entry.
     */
    public static JSON put(String name, double i) {
        JSON json = new JSON();
        return json.and(name, i);
    }

    /**
     * Creates a new JSON holding the given entry.
     */
    public static JSON put(String name, boolean i) {
        return new JSON().and(name, i);
    }

    private JSONObject js;

    public JSON() {
        this.js = new JSONObject();
    }

    /**
     * org.json rejects NaN and infinite doubles with JSONException; the entry is then dropped and
     * the chain carries on.
     */
    public JSON and(String name, double value) {
        try {
            this.js.put(name, value);
        } catch (JSONException e) {
        }
        return this;
    }

    public JSON and(String name, int value) {
        try {
            this.js.put(name, value);
        } catch (JSONException e) {
        }
        return this;
    }

    public JSON and(String name, long value) {
        try {
            this.js.put(name, value);
        } catch (JSONException e) {
        }
        return this;
    }

    public JSON and(String name, boolean value) {
        try {
            this.js.put(name, value);
            return this;
        } catch (JSONException e) {
            return this;
        }
    }

    /**
     * Gets current value as JSONObject.
     */
    public JSONObject asObj() {
        // This returns the live backing object, so changes to it show up in this JSON too.
        JSONObject jSONObject = this.js;
        return jSONObject;
    }

    /**
     * Gets current value as a JSON string.
     */
    @Override
    public String toString() {
        String str = this.js.toString();
        return str;
    }

    /**
     * A failed put is ignored and this is still returned.
     */
    public JSON and(String name, Object value) {
        try {
            this.js.put(name, value);
        } catch (JSONException e) {
        }
        return this;
    }

    /**
     * Creates a new JSON holding the given entry.
     */
    public static JSON put(String name, Object obj) {
        return new JSON().and(name, obj);
    }
}
