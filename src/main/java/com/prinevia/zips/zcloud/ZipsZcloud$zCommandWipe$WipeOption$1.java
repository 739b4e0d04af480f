/*
 * Resolves a wire number to a zCommandWipe.WipeOption constant through forNumber.
 * findValueByNumber wraps lookupValue, and both step two static counters modulo 128 that all
 * instances share.
 */
package com.prinevia.zips.zcloud;

import com.prinevia.protobuf.Internal;

final class ZipsZcloud$zCommandWipe$WipeOption$1 implements Internal.EnumLiteMap {
    private static int rotateState;
    private static int rotateState3 = 1;

    ZipsZcloud$zCommandWipe$WipeOption$1() {
    }

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        // rotateState3 starts at 1 and is only set to rotateState + 61, while rotateState is
        // always rotateState3 plus an odd constant. So rotateState3 stays odd (first call: 46 + 61
        // = 107).
        rotateState = (this.rotateState3 + 45) % 128;
        ZipsZcloud.zCommandWipe.WipeOption value = lookupValue(number);
        int i = this.rotateState3;
        rotateState = (((i ^ 77) + ((i & 77) << 1)) + 0) % 128;
        return value;
    }

    public ZipsZcloud.zCommandWipe.WipeOption lookupValue(int number) {
        rotateState3 = (this.rotateState + 61) % 128;
        ZipsZcloud.zCommandWipe.WipeOption value = ZipsZcloud.zCommandWipe.WipeOption.forNumber(number);
        // Odd rotateState3 plus 103 is even (107 + 103 = 210), so the null call is skipped and
        // rotateState becomes 82.
        int step = rotateState3 + 104 - 1;
        rotateState = step % 128;
        if (step % 2 != 0) {
            // Deliberately dereferences null
            ((ZipsZcloud$zCommandWipe$WipeOption$1) null).superHashCode();
        }
        return value;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
