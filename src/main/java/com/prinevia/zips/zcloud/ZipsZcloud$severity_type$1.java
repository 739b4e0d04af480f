/*
 * Resolves a wire number to a severity_type constant through forNumber. findValueByNumber calls
 * lookupValue, and both write the static rotateState2 modulo 128.
 */
package com.prinevia.zips.zcloud;

import com.prinevia.protobuf.Internal;

final class ZipsZcloud$severity_type$1 implements Internal.EnumLiteMap {
    private static int rotateState = 1;
    private static int rotateState2;

    ZipsZcloud$severity_type$1() {
    }

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        int step = rotateState + 75;
        rotateState2 = step % 128;
        // rotateState is never assigned, so it stays 1. step is always 76 here and 96 in
        // lookupValue, both even, so neither trap branch runs.
        boolean trap = step % 2 != 0;
        ZipsZcloud.severity_type value = lookupValue(number);
        if (trap) {
            int i = 24 / 0;
        }
        return value;
    }

    public ZipsZcloud.severity_type lookupValue(int number) {
        int nextState = rotateState;
        rotateState2 = (((nextState ^ 123) + ((nextState & 123) << 1)) + 0) % 128;
        ZipsZcloud.severity_type value = ZipsZcloud.severity_type.forNumber(number);
        int step = rotateState + 95;
        rotateState2 = step % 128;
        if (step % 2 == 0) {
            return value;
        }
        int length = ((Object[]) null).length;
        return value;
    }
}
