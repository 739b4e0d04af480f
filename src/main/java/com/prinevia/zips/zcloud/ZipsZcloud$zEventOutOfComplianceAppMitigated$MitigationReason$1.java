/*
 * Resolves a wire number to a zEventOutOfComplianceAppMitigated.MitigationReason constant through
 * forNumber. findValueByNumber wraps lookupValue, and both rewrite two static counters modulo 128
 * that every instance shares.
 */
package com.prinevia.zips.zcloud;

import com.prinevia.protobuf.Internal;

final class ZipsZcloud$zEventOutOfComplianceAppMitigated$MitigationReason$1 implements Internal.EnumLiteMap {
    private static int rotateState = 1;
    private static int rotateState2;

    ZipsZcloud$zEventOutOfComplianceAppMitigated$MitigationReason$1() {
    }

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        rotateState2 = ((this.rotateState + 126) - 1) % 128;
        ZipsZcloud.zEventOutOfComplianceAppMitigated.MitigationReason value = lookupValue(number);
        int i = rotateState;
        // (a & b) + (a | b) equals a + b, so after the first call rotateState2 is 33 + 71 = 104.
        rotateState2 = (((i & 71) + (i | 71)) + 0) % 128;
        return value;
    }

    public ZipsZcloud.zEventOutOfComplianceAppMitigated.MitigationReason lookupValue(int number) {
        int nextState = rotateState;
        // This adds 41, since (a ^ b) + ((a & b) << 1) equals a + b. rotateState stays odd, being
        // only set to rotateState2 + 119, so rotateState2 is even here (1 + 41 = 42).
        rotateState2 = (((nextState ^ 41) + ((41 & nextState) << 1)) + 0) % 128;
        ZipsZcloud.zEventOutOfComplianceAppMitigated.MitigationReason value = ZipsZcloud.zEventOutOfComplianceAppMitigated.MitigationReason.forNumber(number);
        int step = rotateState2 + 119;
        rotateState = step % 128;
        // Even rotateState2 plus 119 is odd (42 + 119 = 161). So the value returns early and
        // rotateState becomes 33, still odd.
        if (step % 2 != 0) {
            return value;
        }
        // Deliberately dereferences null
        ((ZipsZcloud$zEventOutOfComplianceAppMitigated$MitigationReason$1) null).superHashCode();
        return value;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
