package com.prinevia.zdetection.internal.handlers;

import android.content.Context;

import com.prinevia.zips.internal.ZipsInternal;

/**
 * Handles one internal engine event; EventDispatcher finds it by {@link #getEventName()}.
 */
public interface ZipsEventHandler {
    ZipsInternal.zips_event_names getEventName();

    void handleEvent(Context context, ZipsInternal.zIPSEvent event, String eventId) throws Exception;
}
