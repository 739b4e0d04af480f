/*
 * Resolves a wire number to an out_of_compliance_characteristics constant through forNumber.
 * findValueByNumber wraps lookupValue, and both step two static counters that every instance
 * shares, each kept in 0..127.
 */
package com.prinevia.zips.zcloud;

import com.prinevia.protobuf.Internal;

final class ZipsZcloud$out_of_compliance_characteristics$1 implements Internal.EnumLiteMap {
    private static int rotateState = 1;
    private static int rotateState2;

    ZipsZcloud$out_of_compliance_characteristics$1() {
    }

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        int nextState = rotateState2;
        // The identity ((a & b) << 1) + (a ^ b) = a + b makes this rotateState2 + 69. rotateState2
        // stays even, so rotateState stays odd.
        rotateState = (((69 & nextState) << 1) + (nextState ^ 69)) % 128;
        ZipsZcloud.out_of_compliance_characteristics value = lookupValue(number);
        rotateState = ((rotateState2 + 6) - 1) % 128;
        return value;
    }

    public ZipsZcloud.out_of_compliance_characteristics lookupValue(int number) {
        int step = rotateState + 103;
        rotateState2 = step % 128;
        // rotateState is odd here, so step is even (first call: 69 + 103 = 172) and trap is false.
        // The same holds for i, which is 69 + 47 = 116.
        boolean trap = step % 2 != 0;
        ZipsZcloud.out_of_compliance_characteristics value = ZipsZcloud.out_of_compliance_characteristics.forNumber(number);
        if (trap) {
            // Deliberately dereferences null
            ((ZipsZcloud$out_of_compliance_characteristics$1) null).superHashCode();
        }
        int i = rotateState + 47;
        rotateState2 = i % 128;
        if (i % 2 == 0) {
            return value;
        }
        int i2 = 99 / 0;
        return value;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
