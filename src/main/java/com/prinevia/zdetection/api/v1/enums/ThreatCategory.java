package com.prinevia.zdetection.api.v1.enums;

/**
 * What a threat type is about.
 */
public enum ThreatCategory {
    APPLICATION,
    DEVICE,
    NETWORK
}
