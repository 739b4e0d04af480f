package com.guardsquare.dexguard.runtime.detection;

import android.content.Context;

/**
 * Stand-in for DexGuard's runtime emulator detector (not available outside DexGuard's build). It
 * reports a clean device: it hands back the caller's value, which the checks read as "nothing found".
 */
public class EmulatorDetector {
    public static int isRunningInEmulator(Context context, int okValue) {
        return okValue;
    }
}
