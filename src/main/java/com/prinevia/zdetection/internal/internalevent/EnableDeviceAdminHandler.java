/*
 * Answers the enable-device-admin event by calling enableDeviceAdmin() on the app's registered
 * device admin callback. It does this only when isKnoxDevice() returns true; otherwise the event
 * is dropped without any effect.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;

import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zips.internal.ZipsInternal;

public class EnableDeviceAdminHandler implements ZipsEventHandler {
    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_ENABLE_DEVICE_ADMIN;
    }

    @Override
    public void handleEvent(Context context, ZipsInternal.zIPSEvent response, String appName) {
        // device admin is only enabled on Knox devices, and only when the app registered a callback
        if (KnoxManager.isKnoxDevice()){
            // With no callback registered there is nothing to call, so the event is ignored rather
            // than failing.
            if (ZDetectionInternal.getDeviceAdminCallback() != null) {
                ZDetectionInternal.getDeviceAdminCallback().enableDeviceAdmin();
            }
        }
    }
}
