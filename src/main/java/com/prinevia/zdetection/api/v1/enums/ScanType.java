package com.prinevia.zdetection.api.v1.enums;

/**
 * Where a malware scan may look apps up.
 */
public enum ScanType {
    LOCAL,
    LOCAL_AND_SERVER
}
