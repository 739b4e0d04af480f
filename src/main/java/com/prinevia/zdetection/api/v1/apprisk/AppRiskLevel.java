package com.prinevia.zdetection.api.v1.apprisk;

/**
 * Risk level of an app report. Declared in ascending risk: the overall level (starting at LOW) is
 * raised to any report level with a higher ordinal, so TRUSTED and UNKNOWN never raise it.
 */
public enum AppRiskLevel {
    TRUSTED,
    UNKNOWN,
    LOW,
    MEDIUM,
    HIGH
}
