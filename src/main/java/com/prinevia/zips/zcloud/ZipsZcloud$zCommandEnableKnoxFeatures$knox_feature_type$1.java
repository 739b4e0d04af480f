/*
 * Resolves a wire number to a zCommandEnableKnoxFeatures.knox_feature_type constant through
 * forNumber. findValueByNumber calls lookupValue, and both set the static rotateState modulo 128
 * from the other static counter.
 */
package com.prinevia.zips.zcloud;

import com.prinevia.protobuf.Internal;

final class ZipsZcloud$zCommandEnableKnoxFeatures$knox_feature_type$1 implements Internal.EnumLiteMap {
    private static int rotateState = 1;
    private static int rotateState2;

    ZipsZcloud$zCommandEnableKnoxFeatures$knox_feature_type$1() {
    }

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        // rotateState2 is never assigned, so it stays 0. step is always 97 here and 99 in
        // lookupValue, both odd, so neither trap branch runs and rotateState ends at 99.
        int nextState = rotateState2;
        int step = (nextState & 97) + (nextState | 97);
        rotateState = step % 128;
        boolean trap = step % 2 == 0;
        ZipsZcloud.zCommandEnableKnoxFeatures.knox_feature_type value = lookupValue(number);
        if (trap) {
            int i = 22 / 0;
        }
        return value;
    }

    public ZipsZcloud.zCommandEnableKnoxFeatures.knox_feature_type lookupValue(int number) {
        int nextState = rotateState2;
        int step = (nextState ^ 99) + ((nextState & 99) << 1);
        rotateState = step % 128;
        boolean trap = step % 2 == 0;
        ZipsZcloud.zCommandEnableKnoxFeatures.knox_feature_type value = ZipsZcloud.zCommandEnableKnoxFeatures.knox_feature_type.forNumber(number);
        if (trap) {
            int length = ((Object[]) null).length;
        }
        return value;
    }
}
