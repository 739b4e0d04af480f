package com.prinevia.zips;

/**
 * Reads back from the libzcloud stand-in (stubs/native/zcloud.c) the last event and command the
 * app sent to the engine; null when none was sent. The library is loaded by Zcloud.
 */
public final class ZcloudStandIn {

    private ZcloudStandIn() {
    }

    public static native byte[] lastEvent();

    public static native byte[] lastCommand();
}
