package com.prinevia.zdeviceevents;

/**
 * Receives the device events it was registered for.
 */
public interface DeviceEventListener {

    /**
     * Handles one event; an answer, if any, is reported through the callback.
     */
    void onEvent(String name, String data, ZDeviceEventsCallback callback);
}
