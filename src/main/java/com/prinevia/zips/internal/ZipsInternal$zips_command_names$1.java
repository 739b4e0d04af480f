/*
 * Maps protocol numbers to zips_command_names constants for the protobuf runtime by delegating
 * each lookup to the enum's forNumber. Both methods advance two shared static counters kept modulo
 * 128. They branch on each counter's parity to either continue or throw an exception.
 */
package com.prinevia.zips.internal;

import com.prinevia.protobuf.Internal;

final class ZipsInternal$zips_command_names$1 implements Internal.EnumLiteMap {
    private static int seedState;
    private static int lastState;

    static {
        seedState = 1;
    }

    ZipsInternal$zips_command_names$1() {
    }
    
    static {
        lastState = 0;
    }

    @Override
    public Internal.EnumLite findValueByNumber(int number) {
        int i = seedState;
        // Adding the XOR to the shifted AND equals i + 9. With the initial seedState of 1 this
        // gives 10, which is even, so evenFlag stays 1.
        int nextState = (i ^ 9) + ((i & 9) << 1);
        lastState = nextState % 128;
        int evenFlag = 1;
        if (nextState % 2 != 0) {
            evenFlag = 0;
        }
        ZipsInternal.zips_command_names lookupByNumber = lookupByNumber(number);
        if (evenFlag == 0) {
            // Calling on a null receiver throws a NullPointerException.
            ((ZipsInternal$zips_command_names$1) null).superHashCode();
        }
        int current = lastState;
        // (a & b) + (a | b) equals a + b. After the first lookup lastState is 82, giving 137.
        // seedState then becomes 9, and the odd result returns directly.
        int updatedState = (current & 0x37) + (current | 0x37);
        seedState = updatedState % 128;
        if (updatedState % 2 != 0) {
            return lookupByNumber;
        }
        ((ZipsInternal$zips_command_names$1) null).superHashCode();
        return lookupByNumber;
    }

    public ZipsInternal.zips_command_names lookupByNumber(int number) {
        int nextState = seedState + 82 - 1;
        lastState = nextState % 128;
        int evenFlag = nextState % 2 != 0 ? 0 : 1;
        ZipsInternal.zips_command_names forNumber = ZipsInternal.zips_command_names.forNumber(number);
        if (evenFlag != 1) {
            // Throws an ArithmeticException.
            int unused = 8 / 0;
        }
        return forNumber;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
