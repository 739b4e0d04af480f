/*
 * Resolves a wire number to a zEventMaliciousAppMitigated.MitigationReason constant through
 * forNumber. findValueByNumber wraps lookupValue, and both step two static counters modulo 128
 * that all instances share.
 */
package com.prinevia.zips.zcloud;

import com.prinevia.protobuf.Internal;

final class ZipsZcloud$zEventMaliciousAppMitigated$MitigationReason$1 implements Internal.EnumLiteMap {
    private static int rotateState;
    private static int rotateState2 = 1;

    ZipsZcloud$zEventMaliciousAppMitigated$MitigationReason$1() {
    }

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        int nextState = rotateState2;
        rotateState = (((nextState & 73) + (nextState | 73)) + 0) % 128;
        ZipsZcloud.zEventMaliciousAppMitigated.MitigationReason value = lookupValue(number);
        rotateState2 = ((this.rotateState + 113) - 0) % 128;
        return value;
    }

    public ZipsZcloud.zEventMaliciousAppMitigated.MitigationReason lookupValue(int number) {
        int nextState = rotateState2;
        // ((a | b) << 1) - (a ^ b) equals a + b, so step is rotateState2 + 71. rotateState2 stays
        // odd, because it is only set to rotateState + 113 and rotateState to rotateState2 plus an
        // odd constant. So step is even (1 + 71 = 72) and trap is false.
        int step = ((nextState | 71) << 1) - (nextState ^ 71);
        rotateState = step % 128;
        boolean trap = step % 2 != 0;
        ZipsZcloud.zEventMaliciousAppMitigated.MitigationReason value = ZipsZcloud.zEventMaliciousAppMitigated.MitigationReason.forNumber(number);
        if (trap) {
            int length = ((Object[]) null).length;
        }
        return value;
    }
}
