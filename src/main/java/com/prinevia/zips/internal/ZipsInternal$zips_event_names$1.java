/*
 * Maps protocol numbers to zips_event_names constants through the enum's forNumber, while its two
 * methods pass two static counters back and forth modulo 128. lookupByNumber checks the parity of
 * each derived value and throws a NullPointerException on an odd one.
 */
package com.prinevia.zips.internal;

import com.prinevia.protobuf.Internal;

final class ZipsInternal$zips_event_names$1 implements Internal.EnumLiteMap {
    private static int lastState;
    private static int seedState;

    static {
        seedState = 1;
    }

    ZipsInternal$zips_event_names$1() {
    }
    
    static {
        lastState = 0;
    }

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        int i = lastState;
        // The sum is the same as i + 123, so seedState becomes (lastState + 123) mod 128. From the
        // initial lastState of 0 this is 123.
        seedState = ((i ^ 123) + ((i & 123) << 1)) % 128;
        ZipsInternal.zips_event_names lookupByNumber = lookupByNumber(number);
        seedState = ((lastState + 42) - 1) % 128;
        return lookupByNumber;
    }

    public ZipsInternal.zips_event_names lookupByNumber(int number) {
        int i = seedState;
        int nextState = (i & 121) + (i | 121);
        lastState = nextState % 128;
        int evenFlag = nextState % 2 != 0 ? 0 : 1;
        ZipsInternal.zips_event_names forNumber = ZipsInternal.zips_event_names.forNumber(number);
        if (evenFlag != 1) {
            // Calling on a null receiver throws a NullPointerException.
            ((ZipsInternal$zips_event_names$1) null).superHashCode();
        }
        // With seedState at 123, 166 is even, so lastState becomes 38 and no exception is thrown.
        int updatedState = seedState + 43;
        lastState = updatedState % 128;
        if (updatedState % 2 != 0) {
            ((ZipsInternal$zips_event_names$1) null).superHashCode();
            return forNumber;
        }
        return forNumber;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
