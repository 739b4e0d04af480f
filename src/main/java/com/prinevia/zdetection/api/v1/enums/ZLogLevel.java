package com.prinevia.zdetection.api.v1.enums;

/**
 * Log levels, declared in ascending severity: DebugLogger drops entries whose ordinal is below the
 * configured level's.
 */
public enum ZLogLevel {
    DEBUG,
    WARNING
}
