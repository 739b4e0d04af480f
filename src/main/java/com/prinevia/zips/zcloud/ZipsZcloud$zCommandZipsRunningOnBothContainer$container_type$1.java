/*
 * Resolves a wire number to a zCommandZipsRunningOnBothContainer.container_type constant through
 * forNumber. findValueByNumber wraps lookupValue, and both step two static counters modulo 128
 * that every instance shares.
 */
package com.prinevia.zips.zcloud;

import com.prinevia.protobuf.Internal;

final class ZipsZcloud$zCommandZipsRunningOnBothContainer$container_type$1 implements Internal.EnumLiteMap {
    private static int rotateState;
    private static int rotateState2 = 1;

    ZipsZcloud$zCommandZipsRunningOnBothContainer$container_type$1() {
    }

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        int i = rotateState2;
        // (a & b) + (a | b) equals a + b, so this adds 85 to rotateState2. From 1 it gives 86.
        rotateState = (((i & 85) + (i | 85)) + 0) % 128;
        ZipsZcloud.zCommandZipsRunningOnBothContainer.container_type value = lookupValue(number);
        int i2 = rotateState;
        rotateState2 = (((i2 | 39) + (i2 & 39)) + 0) % 128;
        return value;
    }

    public ZipsZcloud.zCommandZipsRunningOnBothContainer.container_type lookupValue(int number) {
        int step = rotateState + 25;
        rotateState2 = step % 128;
        // rotateState2 starts at 1 and only receives rotateState + 25 or rotateState + 39, while
        // rotateState only gets rotateState2 + 85. So step stays odd (86 + 25 = 111) and trap is
        // false.
        boolean trap = step % 2 == 0;
        ZipsZcloud.zCommandZipsRunningOnBothContainer.container_type value = ZipsZcloud.zCommandZipsRunningOnBothContainer.container_type.forNumber(number);
        if (trap) {
            int i = 90 / 0;
        }
        return value;
    }
}
