package com.prinevia.zdeviceevents;

/**
 * Receives the JSON answer to a device event.
 */
public interface ZDeviceEventsCallback {

    void onCallback(String json);
}
