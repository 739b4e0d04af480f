/*
 * Resolves a wire number to a zEventSendApplicationSettings.engine_state constant through
 * forNumber. findValueByNumber calls lookupValue, and before returning each checks the parity of a
 * sum taken from two static counters, shared by all instances and stepped modulo 128.
 */
package com.prinevia.zips.zcloud;

import com.prinevia.protobuf.Internal;

final class ZipsZcloud$zEventSendApplicationSettings$engine_state$1 implements Internal.EnumLiteMap {
    private static int rotateState;
    private static int rotateState2 = 1;

    ZipsZcloud$zEventSendApplicationSettings$engine_state$1() {
    }

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        int step = rotateState2 + 55;
        rotateState = step % 128;
        // rotateState2 starts at 1 and is only set to rotateState + 77, while rotateState is only
        // rotateState2 + 55 or rotateState2 + 111. So rotateState2 stays odd and step is even (1 +
        // 55 = 56), leaving trap false.
        boolean trap = step % 2 != 0;
        ZipsZcloud.zEventSendApplicationSettings.engine_state value = lookupValue(number);
        if (trap) {
            // Deliberately dereferences null
            ((ZipsZcloud$zEventSendApplicationSettings$engine_state$1) null).superHashCode();
        }
        return value;
    }

    public ZipsZcloud.zEventSendApplicationSettings.engine_state lookupValue(int number) {
        int step = rotateState2 + 111;
        rotateState = step % 128;
        // Odd rotateState2 plus 111 is even (1 + 111 = 112), so trap is false and rotateState
        // becomes 112.
        boolean trap = step % 2 != 0;
        ZipsZcloud.zEventSendApplicationSettings.engine_state value = ZipsZcloud.zEventSendApplicationSettings.engine_state.forNumber(number);
        if (trap) {
            // Deliberately dereferences null
            ((ZipsZcloud$zEventSendApplicationSettings$engine_state$1) null).superHashCode();
        }
        // rotateState is even here (112 on the first call), so next is odd (112 + 77 = 189). The
        // value returns early and rotateState2 becomes 61.
        int next = rotateState + 77;
        rotateState2 = next % 128;
        if (next % 2 != 0) {
            return value;
        }
        int i = 32 / 0;
        return value;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
