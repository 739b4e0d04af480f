/*
 * Handles the system-tampering check event by logging the current thread and submitting one device
 * event through the ZDeviceEvents singleton. The handler performs no tampering check itself; it
 * only raises that event name for ZDeviceEvents to process.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;

import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

public class CheckSystemTampering implements ZipsEventHandler {

    private static void logMessage(String message) {
        ZLog.i("CheckSystemTampering: " + message);
    }

    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_CHECK_SYSTEM_TAMPERING;
    }

    @Override
    public void handleEvent(Context ctx, ZipsInternal.zIPSEvent event, String eventValue) {
        logMessage("handle(): thread=" + Thread.currentThread().getName());
        ZDeviceEvents.getInstance().submit("com.prinevia.zdetection.check_system_tampering");
    }
}
