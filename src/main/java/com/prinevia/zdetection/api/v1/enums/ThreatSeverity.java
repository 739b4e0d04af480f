package com.prinevia.zdetection.api.v1.enums;

/**
 * Severity given to a threat type by the threat-response settings.
 */
public enum ThreatSeverity {
    HIDDEN,
    LOW,
    IMPORTANT,
    CRITICAL
}
