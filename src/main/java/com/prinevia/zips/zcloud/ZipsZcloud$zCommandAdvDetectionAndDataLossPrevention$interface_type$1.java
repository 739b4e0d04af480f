/*
 * Resolves a wire number to a zCommandAdvDetectionAndDataLossPrevention.interface_type constant
 * through forNumber. findValueByNumber calls lookupValue, and each checks the parity of a sum
 * taken from two static counters, shared by all instances and kept modulo 128.
 */
package com.prinevia.zips.zcloud;

import com.prinevia.protobuf.Internal;

final class ZipsZcloud$zCommandAdvDetectionAndDataLossPrevention$interface_type$1 implements Internal.EnumLiteMap {
    private static int rotateState = 1;
    private static int rotateState2;

    ZipsZcloud$zCommandAdvDetectionAndDataLossPrevention$interface_type$1() {
    }

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        int nextState = rotateState;
        // This is rotateState + 91, since (a ^ b) + ((a & b) << 1) equals a + b. rotateState
        // starts odd, so the first step is 92 and trap is false.
        int step = (nextState ^ 91) + ((nextState & 91) << 1);
        rotateState2 = step % 128;
        boolean trap = step % 2 != 0;
        ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention.interface_type value = lookupValue(number);
        if (trap) {
            int i = 28 / 0;
        }
        return value;
    }

    public ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention.interface_type lookupValue(int number) {
        int nextState = rotateState2;
        // (a & b) + (a | b) equals a + b, so rotateState becomes rotateState2 + 31. That is odd
        // again (92 + 31 = 123), trap stays false, and the odd value feeds the next call.
        int step = (nextState & 31) + (nextState | 31);
        rotateState = step % 128;
        boolean trap = step % 2 == 0;
        ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention.interface_type value = ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention.interface_type.forNumber(number);
        if (trap) {
            int length = ((Object[]) null).length;
        }
        return value;
    }
}
