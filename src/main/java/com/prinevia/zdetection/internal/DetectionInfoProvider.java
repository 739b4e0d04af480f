package com.prinevia.zdetection.internal;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ZDetectionInfo;

/**
 * The engine's detailed state as {@link ZDetectionInfo}, for the context it was asked from.
 */
public class DetectionInfoProvider implements ZDetectionInfo {
    private final Context context;

    public DetectionInfoProvider(Context context) {
        this.context = context;
    }
}
