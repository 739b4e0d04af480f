/*
 * Resolves a wire number to a response_type constant through forNumber, with findValueByNumber
 * wrapping lookupValue. Two static counters, shared by all instances, are stepped modulo 128
 * around the call.
 */
package com.prinevia.zips.zcloud;

import com.prinevia.protobuf.Internal;

final class ZipsZcloud$response_type$1 implements Internal.EnumLiteMap {
    private static int rotateState;
    private static int rotateState3 = 1;

    ZipsZcloud$response_type$1() {
    }

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        int nextState = rotateState;
        rotateState3 = (((nextState ^ 63) + ((nextState & 63) << 1)) + 0) % 128;
        ZipsZcloud.response_type value = lookupValue(number);
        int i = rotateState3;
        rotateState = (((i ^ 39) + ((i & 39) << 1)) + 0) % 128;
        return value;
    }

    public ZipsZcloud.response_type lookupValue(int number) {
        rotateState3 = (this.rotateState + 73) % 128;
        ZipsZcloud.response_type value = ZipsZcloud.response_type.forNumber(number);
        int step = rotateState + 48 - 1;
        rotateState3 = step % 128;
        // rotateState stays even and rotateState3 odd, because each write adds an odd constant to
        // the other. So step is odd (first call: 0 + 47 = 47) and the branch is skipped.
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return value;
    }
}
