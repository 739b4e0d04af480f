package com.prinevia.zdeviceevents;

/**
 * The device-event bus: listeners by event name (or for all names) and submissions to them.
 */
public interface DeviceEventsApi {

    /**
     * Registers a listener for the event name, or for all events when name is null.
     */
    ListenerHandle listen(String name, DeviceEventListener listener);

    /**
     * Removes a listener registered by listen.
     */
    void unlisten(ListenerHandle handle);

    /**
     * Submits an event without data.
     */
    void submit(String name);

    /**
     * Submits an event with its JSON data.
     */
    void submit(String name, String data);

    /**
     * Submits an event; the listeners' answer is handed to the callback.
     */
    void submitForResponse(String name, String data, ZDeviceEventsCallback callback);
}
