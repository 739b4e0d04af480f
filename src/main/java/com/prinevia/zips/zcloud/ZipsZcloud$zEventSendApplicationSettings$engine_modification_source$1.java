/*
 * Resolves a wire number to a zEventSendApplicationSettings.engine_modification_source constant
 * through forNumber. findValueByNumber wraps lookupValue, and both rewrite two static counters
 * modulo 128, shared by all instances, without affecting the returned value.
 */
package com.prinevia.zips.zcloud;

import com.prinevia.protobuf.Internal;

final class ZipsZcloud$zEventSendApplicationSettings$engine_modification_source$1 implements Internal.EnumLiteMap {
    private static int rotateState;
    private static int rotateState2 = 1;

    ZipsZcloud$zEventSendApplicationSettings$engine_modification_source$1() {
    }

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        rotateState2 = ((this.rotateState + 124) - 1) % 128;
        ZipsZcloud.zEventSendApplicationSettings.engine_modification_source value = lookupValue(number);
        int i = rotateState2;
        rotateState = (((i ^ 65) + ((i & 65) << 1)) + 0) % 128;
        return value;
    }

    public ZipsZcloud.zEventSendApplicationSettings.engine_modification_source lookupValue(int number) {
        int i = rotateState2;
        // (a ^ b) + ((a & b) << 1) equals a + b, so this adds 103. First call: rotateState2 is 123
        // from the caller, so rotateState becomes 226 % 128 = 98, and then rotateState2 becomes 98
        // + 111 = 209 % 128 = 81.
        rotateState = (((i ^ 103) + ((i & 103) << 1)) + 0) % 128;
        ZipsZcloud.zEventSendApplicationSettings.engine_modification_source value = ZipsZcloud.zEventSendApplicationSettings.engine_modification_source.forNumber(number);
        rotateState2 = ((this.rotateState + 112) - 1) % 128;
        return value;
    }
}
