package com.prinevia.zdeviceevents;

/**
 * Identifies a registered listener, for unlisten.
 */
public class ListenerHandle {

    public final long id;

    public ListenerHandle(long id) {
        this.id = id;
    }
}
