/*
 * Resolves a wire number to a zCommandZBLBResponse.DetectionType constant through forNumber.
 * findValueByNumber wraps lookupValue, and both update two static counters, shared by all
 * instances, modulo 128.
 */
package com.prinevia.zips.zcloud;

import com.prinevia.protobuf.Internal;

final class ZipsZcloud$zCommandZBLBResponse$DetectionType$1 implements Internal.EnumLiteMap {
    private static int rotateState;
    private static int rotateState3 = 1;

    ZipsZcloud$zCommandZBLBResponse$DetectionType$1() {
    }

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        int nextState = rotateState3;
        // (a & b) + (a | b) equals a + b, so from rotateState3 = 1 this gives 50.
        rotateState = (((nextState & 49) + (nextState | 49)) + 0) % 128;
        ZipsZcloud.zCommandZBLBResponse.DetectionType value = lookupValue(number);
        int i = rotateState3;
        rotateState = ((i & 93) + (i | 93)) % 128;
        return value;
    }

    public ZipsZcloud.zCommandZBLBResponse.DetectionType lookupValue(int number) {
        int step = rotateState + 27;
        rotateState3 = step % 128;
        // rotateState is always rotateState3 plus an odd constant, and rotateState3 is rotateState
        // + 27. So step is odd (50 + 27 = 77) and trap is false.
        boolean trap = step % 2 == 0;
        ZipsZcloud.zCommandZBLBResponse.DetectionType value = ZipsZcloud.zCommandZBLBResponse.DetectionType.forNumber(number);
        if (trap) {
            int i = 92 / 0;
        }
        return value;
    }
}
