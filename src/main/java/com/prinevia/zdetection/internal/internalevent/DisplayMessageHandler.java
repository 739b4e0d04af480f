/*
 * Maps the display-message event to a handler that takes no action, so the event is accepted but
 * has no effect here.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;

import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zips.internal.ZipsInternal;

public class DisplayMessageHandler implements ZipsEventHandler {
    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_DISPLAY_MESSAGE;
    }

    @Override
    public void handleEvent(Context context, ZipsInternal.zIPSEvent response, String appName) {
        // nothing to do for this event
    }
}
