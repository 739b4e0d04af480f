/*
 * Holds one file's size, CRC-16, digest and MD5 digest in package-private fields that are written
 * directly. Each getter returns its field while stepping the static counters pendingState and
 * stateCounter. getCRC16 and getMD5Digest always return without branching; the other two getters
 * take a null-reference branch on one parity.
 */
package com.prinevia.zips;

public class ZIAPFileDigest {

    // Parity counters; some getters fault on purpose.
    private static int pendingState = 0;
    private static int stateCounter = 1;

    int _size;
    int _crc16;
    byte[] _digest;
    byte[] _md5Digest;

    public int getCRC16() {
        int step = pendingState + 93;
        stateCounter = step % 128;
        int parity = step % 2;
        int crc16 = this._crc16;
        int state = stateCounter;
        // Equals stateCounter + 77. There is no branch here, so the value is always returned.
        int nextStep = (state & 77) + (state | 77);
        pendingState = nextStep % 128;
        int nextParity = nextStep % 2;
        return crc16;
    }

    public byte[] getDigest() {
        int state = pendingState;
        // Equals pendingState + 89. From 0 the step is 89, which is odd, so the first branch
        // returns plainly. The next step, 0 + 107 = 107, is also odd and skips the null call.
        int step = ((state | 89) << 1) - (state ^ 89);
        stateCounter = step % 128;
        byte[] digest;
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            digest = this._digest;
        } else {
            digest = this._digest;
            int length = ((Object[]) null).length;
        }
        int nextStep = pendingState + 108 - 1;
        stateCounter = nextStep % 128;
        if ((nextStep % 2 == 0 ? 94 : 27) != 27) {
            ((ZIAPFileDigest) null).superHashCode();
        }
        return digest;
    }

    public byte[] getMD5Digest() {
        int step = stateCounter + 30 - 1;
        pendingState = step % 128;
        int parity = step % 2;
        byte[] md5Digest = this._md5Digest;
        int nextStep = stateCounter + 58 - 1;
        pendingState = nextStep % 128;
        int nextParity = nextStep % 2;
        return md5Digest;
    }

    public int getSize() {
        int state = pendingState;
        // Equals pendingState + 1. The second step, pendingState + 43, returns early when odd (43
        // from 0); an even value reaches the null-array line.
        int step = (state & 1) + (state | 1);
        stateCounter = step % 128;
        int parity = step % 2;
        int size = this._size;
        int nextState = pendingState;
        int nextStep = ((nextState | 43) << 1) - (nextState ^ 43);
        stateCounter = nextStep % 128;
        if ((nextStep % 2 == 0 ? 78 : 53) != 78) {
            return size;
        }
        int length = ((Object[]) null).length;
        return size;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
