package com.prinevia.zdetection;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinevia.zdetection.internal.ZDetectionInternal;

/**
 * The features the cloud's threat-response matrix says this device supports, kept in the
 * "supported_features" preferences, one boolean per feature.
 */
public class SupportedFeatures {

    public enum FEATURE {
        VULNERABLE_OS,
        COMBINED_WHITE_BLACKLIST,
        VULNERABLE_BLUEBORNE,
        FILTER_SCAN,
        CONSOLIDATED_MITIGATIONS
    }

    private static SharedPreferences getPreferences() {
        return ZDetectionInternal.getAppContext().getSharedPreferences("supported_features", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor createEditor() {
        return getPreferences().edit();
    }

    public static void setAllFeatures(SharedPreferences.Editor editor, boolean supported) {
        for (FEATURE feature : FEATURE.values()) {
            setSupported(editor, feature, supported);
        }
    }

    public static void setSupported(SharedPreferences.Editor editor, FEATURE feature, boolean supported) {
        editor.putBoolean(feature.name(), supported);
    }

    public static void commit(SharedPreferences.Editor editor) {
        editor.commit();
    }
}
