package com.prinevia.zdetection.api.v1.enums;

import android.content.Context;

import com.smartone.zips.R;

/**
 * Why an app report marks an app out of compliance. Reports give the reasons as indices into
 * values().
 */
public enum OutOfComplianceCharacteristic {
    UNKNOWN(R.string.ooc_unknown, "Unknown reason");

    private final int stringId;
    private final String fallback;

    OutOfComplianceCharacteristic(int stringId, String fallback) {
        this.stringId = stringId;
        this.fallback = fallback;
    }

    /**
     * The reason's text in the device's language; without a context, the English text.
     */
    public String getLocalizedString(Context context) {
        return context == null ? fallback : context.getString(stringId);
    }
}
