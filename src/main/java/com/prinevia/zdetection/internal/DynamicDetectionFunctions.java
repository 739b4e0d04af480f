package com.prinevia.zdetection.internal;

import android.content.Context;

/**
 * The dynamic detection functions DynamicDetectionManager registers with ZDD: those of
 * {@link JsonDispatcher}.
 */
public class DynamicDetectionFunctions extends JsonDispatcher {

    public DynamicDetectionFunctions(Context ctx) {
        super(ctx);
    }
}
