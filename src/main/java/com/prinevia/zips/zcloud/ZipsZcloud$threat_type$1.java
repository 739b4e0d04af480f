/*
 * Resolves a wire number to a threat_type constant through forNumber. findValueByNumber wraps
 * lookupValue, and both update two static counters, shared by every instance, modulo 128.
 */
package com.prinevia.zips.zcloud;

import com.prinevia.protobuf.Internal;

final class ZipsZcloud$threat_type$1 implements Internal.EnumLiteMap {
    private static int rotateState = 1;
    private static int rotateState3;

    ZipsZcloud$threat_type$1() {
    }

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        int i = rotateState3;
        rotateState = (((i ^ 25) + ((i & 25) << 1)) + 0) % 128;
        ZipsZcloud.threat_type value = lookupValue(number);
        int i2 = rotateState3;
        int step = (i2 | 65) + (i2 & 65);
        rotateState = step % 128;
        // rotateState3 is only ever set to rotateState + 101, and rotateState to rotateState3 plus
        // an odd constant. So rotateState3 stays even and this step is odd (first call: 32 + 65 =
        // 97).
        if (step % 2 != 0) {
            return value;
        }
        int i3 = 75 / 0;
        return value;
    }

    public ZipsZcloud.threat_type lookupValue(int number) {
        rotateState = (rotateState3 + 59) % 128;
        ZipsZcloud.threat_type value = ZipsZcloud.threat_type.forNumber(number);
        int step = rotateState + 102 - 1;
        rotateState3 = step % 128;
        // First call: rotateState is 59, and 59 + 101 = 160, which is even, so the value is
        // returned here.
        if (step % 2 == 0) {
            return value;
        }
        int i = 83 / 0;
        return value;
    }
}
