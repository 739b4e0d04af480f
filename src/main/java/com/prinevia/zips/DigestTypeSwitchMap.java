/*
 * Builds a switch table that maps each DigestType ordinal to a case number: EVP_MD5 to 1, EVP_SHA
 * to 2, and every other constant to the default 0. The NoSuchFieldError catches let the class
 * still load if one of the constants is absent at run time. The counter arithmetic stores nothing.
 */
package com.prinevia.zips;

class DigestTypeSwitchMap {
    private static int switchState;
    /**
     * Sized by values().length, so every ordinal is a valid index.
     */
    static final int[] DIGEST_TYPE_MAP = new int[ZIAPAndroidInterface.DigestType.values().length];

    static {
        try {
            DIGEST_TYPE_MAP[ZIAPAndroidInterface.DigestType.EVP_MD5.ordinal()] = 1;
            int step = switchState + 59;
            int next = step % 128;
            int parity = step % 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            DIGEST_TYPE_MAP[ZIAPAndroidInterface.DigestType.EVP_SHA.ordinal()] = 2;
            int state = switchState;
            int step = (state ^ 0x6d) + ((state & 0x6d) << 1);
            int next = step % 128;
            int parity = step % 2;
        } catch (NoSuchFieldError ignored) {
        }

        int step = switchState + 77;
        int next = step % 128;
        int parity = step % 2;
    }
}
