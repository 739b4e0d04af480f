/*
 * Looks up a configuration value by key through the native method getConfigValueFromNative. Class
 * initialization first calls Zcloud.no_op_load once, before any native call can run.
 */
package com.prinevia.zips;

public class ZIAPInterface {

    private static int pendingState = 1;
    private static int stateCounter = 0;

    static {
        Zcloud.no_op_load();
        int step = pendingState + 67;
        stateCounter = step % 128;
        int parity = step % 2;
    }

    public static String getConfigValue(String key) {
        int step = stateCounter + 76 - 1;
        pendingState = step % 128;
        int parity = step % 2;
        // The native result is returned unchanged; the counter updates around it do not affect it.
        String configValueFromNative = getConfigValueFromNative(key);
        int state = stateCounter;
        int nextStep = (state & 99) + (state | 99);
        pendingState = nextStep % 128;
        int nextParity = nextStep % 2;
        return configValueFromNative;
    }

    private static native String getConfigValueFromNative(String str);
}
