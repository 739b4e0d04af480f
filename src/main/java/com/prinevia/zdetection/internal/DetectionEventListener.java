package com.prinevia.zdetection.internal;

import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;

/**
 * Hands each com.prinevia.rules.updated event to submitRuleEvent.
 */
class DetectionEventListener implements DeviceEventListener {
    private final DynamicDetectionManager handler;

    public DetectionEventListener(DynamicDetectionManager handler) {
        this.handler = handler;
    }

    @Override
    public void onEvent(String eventType, String eventData, final ZDeviceEventsCallback resultCallback) {
        handler.submitRuleEvent(eventType, eventData, resultCallback);
    }
}
