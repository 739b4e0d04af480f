package com.prinevia.zdeviceevents;

import androidx.annotation.Keep;

import com.prinevia.zlog.ZLog;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The implementation behind the ZDeviceEvents API
 */
@Keep
public class ZDeviceEvents implements DeviceEventsApi {
    private final static String TAG = "ZDeviceEvents";

    static private DeviceEventsApi singleton;

    private ZDeviceEvents() {
        try {
            // Load failures are only logged. Both loads come before registerJava so its native
            // binding can resolve.
            System.loadLibrary("zcloud");
            ZLog.i(TAG, "Loaded zcloud");
        } catch (Error e) {
            ZLog.i(TAG, "Cannot load zcloud");
        }

        try {
            System.loadLibrary("dd-sdk-lib");
            ZLog.i(TAG, "Loaded dd-sdk-lib");
        } catch (Error e) {
            ZLog.i(TAG, "Cannot load dd-sdk-lib");
        }

        registerJava();
    }

    static public DeviceEventsApi getInstance() {
        // getInstance and setInstance share this lock, so a swap is seen by the next caller.
        synchronized (ZDeviceEvents.class) {
            if (singleton == null) {
                singleton = new ZDeviceEvents();
            }
            return singleton;
        }
    }

    /**
     * Replaces the shared instance returned by getInstance().
     */
    static public void setInstance(DeviceEventsApi api) {
        synchronized (ZDeviceEvents.class) {
            // After a null is set, the next getInstance builds a new instance.
            singleton = api;
        }
    }

    /**
     * A cached pool may run one-way submissions at the same time, so their order is not
     * guaranteed.
     */
    private final ExecutorService jniThreads = Executors.newCachedThreadPool();

    native private boolean registerJava();

    native private boolean submitFromJava(String name, String data);

    native private boolean submitFromJavaForResponse(String name, String data, ZDeviceEventsCallback callback);

    native private long registerListenerJava(String name, DeviceEventListener listener);

    native private boolean deregisterListenerJava(long id);

    native private boolean deregisterJava();

    /**
     * Called by native code to route an event to a registered listener.
     * Missing data is passed on as "{}". Returns the response the listener
     * reported, or a JSON error object if the listener threw.
     */
    @Keep
    private String submitToJava(Object callbackObj, String name, String data) {
        DeviceEventListener callback = (DeviceEventListener) callbackObj;
        // This is an array because the lambda can only capture effectively final locals.
        String[] result = new String[1];
        try {
            callback.onEvent(name, data == null ? "{}" : data, response -> result[0] = response);
            // Only a response reported before onEvent returns is seen here; otherwise this is
            // null.
            return result[0];
        } catch (Exception ex) {
            ex.printStackTrace();
            // getMessage() may be null. In that case org.json leaves the key out and "{}" is
            // returned.
            return JSON.put("error", ex.getMessage()).toString();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The instance held by getInstance stays reachable, so this runs only after setInstance
        // replaces it.
        deregisterJava();
    }

    // Listener manipulation

    /**
     * Register a one-way listener with the ZDeviceEvents API
     *
     * @param name     Event name to listen for, or null for all events
     * @param callback Callback to receive the event data, must not be null
     */
    @Override
    public ListenerHandle listen(String name, DeviceEventListener callback) {
        Objects.requireNonNull(callback);
        // The id from native code is what deregisterListenerJava later uses to remove the
        // listener.
        long handle = registerListenerJava(name, callback);
        ListenerHandle listenerHandle = new ListenerHandle(handle);
        return listenerHandle;
    }

    /**
     * Receive messages for all events
     */
    public ListenerHandle listenAll(DeviceEventListener callback) {
        return listen(null, callback);
    }

    /**
     * Remove a registered listener.
     */
    @Override
    public void unlisten(ListenerHandle listenHandle) {
        remove(listenHandle);
    }

    private void remove(ListenerHandle h) {
        ZLog.i(TAG, "Removing listener");
        deregisterListenerJava(h.id);
    }

    // Event submission

    @Override
    public void submit(String name) {
        submit(name, "{}");
    }

    @Override
    public void submit(String name, String message) {
        submitForResponse(name, message, null);
    }

    @Override
    public void submitForResponse(String name, String message, ZDeviceEventsCallback callback) {
        Objects.requireNonNull(name);
        Objects.requireNonNull(message);
        if (callback == null) {
            // Without a callback the event is handed to native code on a worker thread.
            jniThreads.submit(() -> submitFromJava(name, message));
        } else {
            // With a callback, the native call runs on the caller's thread.
            submitFromJavaForResponse(name, message, callback);
        }
    }
}
