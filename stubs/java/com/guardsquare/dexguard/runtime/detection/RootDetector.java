package com.guardsquare.dexguard.runtime.detection;

import android.content.Context;

/**
 * Stand-in for DexGuard's runtime root detector (not available outside DexGuard's build). It
 * reports a clean device: it hands back the caller's value, which the checks read as "nothing found".
 */
public class RootDetector {
    public static int isDeviceRooted(Context context, int okValue, int flags) {
        return okValue;
    }
}
