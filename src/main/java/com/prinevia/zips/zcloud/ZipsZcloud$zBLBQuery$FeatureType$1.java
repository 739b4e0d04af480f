/*
 * Resolves a wire number to a zBLBQuery.FeatureType constant through forNumber. findValueByNumber
 * wraps lookupValue, and both rewrite two static counters modulo 128 that all instances share.
 */
package com.prinevia.zips.zcloud;

import com.prinevia.protobuf.Internal;

final class ZipsZcloud$zBLBQuery$FeatureType$1 implements Internal.EnumLiteMap {
    private static int rotateState = 1;
    private static int rotateState2;

    ZipsZcloud$zBLBQuery$FeatureType$1() {
    }

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        int nextState = rotateState;
        // ((a | b) << 1) - (a ^ b) equals a + b, so this is rotateState + 49. From the start, 1 +
        // 49 = 50.
        rotateState2 = (((nextState | 49) << 1) - (nextState ^ 49)) % 128;
        ZipsZcloud.zBLBQuery.FeatureType value = lookupValue(number);
        int i = rotateState2;
        rotateState = (((i ^ 31) + ((i & 31) << 1)) + 0) % 128;
        return value;
    }

    public ZipsZcloud.zBLBQuery.FeatureType lookupValue(int number) {
        int nextState = rotateState;
        int step = (nextState & 119) + (nextState | 119);
        rotateState2 = step % 128;
        // rotateState stays odd: it is only set to rotateState2 + 31, and rotateState2 is always
        // rotateState plus an odd constant. So step is even (1 + 119 = 120) and trap is false.
        boolean trap = step % 2 != 0;
        ZipsZcloud.zBLBQuery.FeatureType value = ZipsZcloud.zBLBQuery.FeatureType.forNumber(number);
        if (trap) {
            // Deliberately dereferences null
            ((ZipsZcloud$zBLBQuery$FeatureType$1) null).superHashCode();
        }
        int i = rotateState;
        rotateState2 = ((i ^ 1) + ((i & 1) << 1)) % 128;
        return value;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
