package com.prinevia.zips.zcloud;

import com.prinevia.protobuf.InvalidProtocolBufferException;
import com.prinevia.zcloud.common.Zcloud.zEvent;
import com.prinevia.zips.internal.ZipsInternal;

/**
 * Wraps one parsed zEvent from the engine: the internal event name from its header and the
 * internal event payload, as Zcloud.runnerEvent hands them to the EventDispatcher.
 */
public class ZEventHelper {

    private final zEvent event;

    private ZEventHelper(zEvent event) {
        this.event = event;
    }

    /**
     * Malformed bytes throw InvalidProtocolBufferException before any helper is built.
     */
    public static ZEventHelper getEventHelper(byte[] data) throws InvalidProtocolBufferException {
        return new ZEventHelper(zEvent.parseFrom(data));
    }

    public static byte[] toByteArray(zEvent event) {
        return event.toByteArray();
    }

    /** The internal event name from the header. */
    public ZipsInternal.zips_event_names getZipsInternalEvent() {
        return event.getHeader().getZipsInternalEvent();
    }

    /** The internal event payload. */
    public ZipsInternal.zIPSEvent getZipsInternalEvent2() {
        return event.getZipsInternalEvent();
    }
}
