package com.prinevia.zdetection.internal;

import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;

/**
 * Hands each com.prinevia.zdd.runlevel.changed event to submitAppEvent.
 */
class DeviceEventForwarder implements DeviceEventListener {
    private final DynamicDetectionManager handler;

    public DeviceEventForwarder(DynamicDetectionManager handler) {
        this.handler = handler;
    }

    @Override
    public void onEvent(String eventType, String eventData, final ZDeviceEventsCallback resultCallback) {
        handler.submitAppEvent(eventType, eventData, resultCallback);
    }
}
