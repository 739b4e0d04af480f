/*
 * Reports whether the device is a ChromeOS-style PC by querying one system feature through the
 * context's package manager, choosing the feature from the SDK level.
 */
package com.prinevia.zdetection.utils;

import android.content.Context;
import android.os.Build;

public class ChromeUtil {
    // Control-flow counters; some of their states deliberately take a throwing path.
    private static int lastSeed = 1;
    private static int seed;

    public static boolean isChromeOs(Context context) {
        int i = seed;
        // ((i | 27) << 1) - (i ^ 27) equals i + 27; for i = 5 it gives 62 - 30 = 32.
        int i11 = ((i | 27) << 1) - (i ^ 27);
        lastSeed = i11 % 128;
        if (context != null) {
            int i12 = lastSeed + 16 - 1;
            seed = i12 % 128;
            // Below API 27 the ARC device-management feature is checked; from 27 on the generic PC
            // type feature answers.
            if (Build.VERSION.SDK_INT < 27) {
                boolean hasSystemFeature = context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
                int i13 = seed;
                int i14 = ((i13 | 67) << 1) - (i13 ^ 67);
                lastSeed = i14 % 128;
                return hasSystemFeature;
            }
            int i15 = seed + 52 - 1;
            lastSeed = i15 % 128;
            return context.getPackageManager().hasSystemFeature("android.hardware.type.pc");
        }
        int i16 = lastSeed;
        int i17 = (i16 ^ 93) + ((i16 & 93) << 1);
        seed = i17 % 128;
        if (i17 % 2 == 0) {
            return false;
        }
        int length = ((Object[]) null).length;
        return false;
    }
}
