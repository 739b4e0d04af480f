/*
 * Resolves a wire number to a zDynamicThreatUrl.RunLevel constant through forNumber.
 * findValueByNumber wraps lookupValue, and both step two static counters modulo 128 that all
 * instances share.
 */
package com.prinevia.zips.zcloud;

import com.prinevia.protobuf.Internal;

final class ZipsZcloud$zDynamicThreatUrl$RunLevel$1 implements Internal.EnumLiteMap {
    private static int rotateState = 1;
    private static int rotateState2;

    ZipsZcloud$zDynamicThreatUrl$RunLevel$1() {
    }

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        // One call adds 75, 117, 97 and 95 in turn, 384 in all, which is a multiple of 128. So
        // rotateState2 comes back to its starting 0 after each call.
        rotateState = ((rotateState2 + 76) - 1) % 128;
        ZipsZcloud.zDynamicThreatUrl.RunLevel value = lookupValue(number);
        rotateState2 = ((rotateState + 96) - 1) % 128;
        return value;
    }

    public ZipsZcloud.zDynamicThreatUrl.RunLevel lookupValue(int number) {
        int nextState = rotateState;
        rotateState2 = ((nextState ^ 117) + ((nextState & 117) << 1)) % 128;
        ZipsZcloud.zDynamicThreatUrl.RunLevel value = ZipsZcloud.zDynamicThreatUrl.RunLevel.forNumber(number);
        int step = rotateState2 + 97;
        rotateState = step % 128;
        // rotateState2 stays even, so step is odd. From the start this is 64 + 97 = 161, and the
        // division is skipped.
        if (step % 2 == 0) {
            int i = 17 / 0;
        }
        return value;
    }
}
