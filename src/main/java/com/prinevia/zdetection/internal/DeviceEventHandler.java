package com.prinevia.zdetection.internal;

import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;

/**
 * Hands each com.prinevia.zdd.onRuleRunComplete event to submitScanEvent.
 */
class DeviceEventHandler implements DeviceEventListener {
    private final DynamicDetectionManager handler;

    public DeviceEventHandler(DynamicDetectionManager handler) {
        this.handler = handler;
    }

    @Override
    public void onEvent(String eventType, String eventData, final ZDeviceEventsCallback resultCallback) {
        handler.submitScanEvent(eventType, eventData, resultCallback);
    }
}
