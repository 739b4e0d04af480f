package com.prinevia.zips.ui.util;

import android.content.pm.ApplicationInfo;

import com.prinevia.zips.app.AppContext;

/**
 * Whether this is a debug build.
 */
public class DebugUtil {

    private DebugUtil() {
    }

    /**
     * @return true if the app is debuggable (android:debuggable in its manifest)
     */
    public static boolean isDebug() {
        return (AppContext.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
