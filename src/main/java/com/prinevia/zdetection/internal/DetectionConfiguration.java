package com.prinevia.zdetection.internal;

import com.prinevia.zdetection.api.v1.ZiapDetectionConfiguration;

/**
 * The engine's name for {@link ZiapDetectionConfiguration}; it adds nothing.
 */
public abstract class DetectionConfiguration extends ZiapDetectionConfiguration {
}
