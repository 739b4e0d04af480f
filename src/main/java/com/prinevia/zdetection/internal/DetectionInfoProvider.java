package com.prinevia.zdetection.internal;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ZDetectionInfo;

/**
 * The engine's detailed state as {@link ZDetectionInfo}.
 */
public class DetectionInfoProvider implements ZDetectionInfo {

    public DetectionInfoProvider(Context context) {
    }
}
