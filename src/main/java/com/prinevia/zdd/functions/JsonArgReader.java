package com.prinevia.zdd.functions;

import android.content.Context;

import com.prinevia.zdd.ZDD;

import org.json.JSONArray;

public abstract class JsonArgReader {
    /**
     * getClass is the runtime subclass, so each subclass gets its own tag.
     */
    protected final String logTag = "DD_SDK_" + getClass().getSimpleName();
    public final Context context;

    public JsonArgReader(final Context c) {
        context = c;
    }

    /** Registers this group's functions with ZDD under their numeric ids. */
    public abstract void registerFunctions(ZDD zdd);

    /** Called by DetectorSetup for each group. */
    public void register(ZDD zdd) {
        registerFunctions(zdd);
    }

    // Helper functions; missing or JSON null entries yield null
    public Object optObject(final JSONArray inputs, int index) {
        if (!inputs.isNull(index)) {
            return inputs.opt(index);
        }
        return null;
    }

    public String optString(final JSONArray inputs, int index) {
        if (!inputs.isNull(index)) {
            // Non-string entries come back in their string form.
            return inputs.optString(index);
        }
        return null;
    }
}
