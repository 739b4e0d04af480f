/*
 * Holds a public key's bytes and its subject name in public fields, so callers may also read them
 * directly. Each getter returns its field while stepping the static counters pendingState and
 * stateCounter, and parity picks a null-reference branch.
 */
package com.prinevia.zips;

public class ZIAPSignature {

    // Parity counters; some getters fault on purpose.
    private static int pendingState = 1;
    private static int stateCounter = 0;
    public byte[] publicKey;
    public String subjectName;

    public byte[] getPublicKey() {
        int state = pendingState;
        // Equals pendingState + 59. From 1 it gives 60, which is even, so the first branch returns
        // plainly. The second step, 1 + 99 = 100, is even and maps to 34, so the null call is
        // skipped.
        int step = (state ^ 59) + ((state & 59) << 1);
        stateCounter = step % 128;
        byte[] key;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            key = this.publicKey;
        } else {
            key = this.publicKey;
            int length = ((Object[]) null).length;
        }
        int nextState = pendingState;
        int nextStep = (nextState ^ 99) + ((nextState & 99) << 1);
        stateCounter = nextStep % 128;
        if ((nextStep % 2 != 0 ? 28 : 34) != 34) {
            ((ZIAPSignature) null).superHashCode();
        }
        return key;
    }

    public String getSubjectName() {
        int state = stateCounter;
        int step = (state & 83) + (state | 83);
        pendingState = step % 128;
        int parity = step % 2;
        String name = this.subjectName;
        int nextState = stateCounter;
        int nextStep = (nextState & 83) + (nextState | 83);
        pendingState = nextStep % 128;
        if ((nextStep % 2 == 0 ? 95 : 48) != 95) {
            return name;
        }
        ((ZIAPSignature) null).superHashCode();
        return name;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
