package com.guardsquare.dexguard.runtime.detection;

import android.content.Context;

/**
 * Stand-in for DexGuard's runtime debug detector (not available outside DexGuard's build). It
 * reports a clean device: it hands back the caller's value, which the checks read as "nothing found".
 */
public class DebugDetector {
    public static int isSignedWithDebugKey(Context context, int okValue) {
        return okValue;
    }

    public static int isDebuggerConnected(int okValue) {
        return okValue;
    }
}
