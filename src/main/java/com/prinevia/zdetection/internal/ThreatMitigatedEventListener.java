package com.prinevia.zdetection.internal;

import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;

/**
 * Hands each com.prinevia.zdd.onThreatMitigated event to submitStatusEvent.
 */
class ThreatMitigatedEventListener implements DeviceEventListener {
    private final DynamicDetectionManager handler;

    public ThreatMitigatedEventListener(DynamicDetectionManager handler) {
        this.handler = handler;
    }

    @Override
    public void onEvent(String eventType, String eventData, final ZDeviceEventsCallback resultCallback) {
        handler.submitStatusEvent(eventType, eventData, resultCallback);
    }
}
