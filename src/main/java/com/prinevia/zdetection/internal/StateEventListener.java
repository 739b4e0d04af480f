/*
 * Adapts a device event listener to DynamicDetectionManager by passing each event's type, data and
 * result callback unchanged to submitRuleResultEvent, leaving any reply to the manager.
 */
package com.prinevia.zdetection.internal;

import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;

class StateEventListener implements DeviceEventListener {
    private final DynamicDetectionManager handler;

    public StateEventListener(DynamicDetectionManager handler) {
        this.handler = handler;
    }

    @Override
    public void onEvent(String eventType, String eventData, final ZDeviceEventsCallback resultCallback) {
        handler.submitRuleResultEvent(eventType, eventData, resultCallback);
    }
}
