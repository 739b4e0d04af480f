package com.prinevia.config;

/**
 * Features an entitlement can grant or withhold.
 */
public enum EntitlementFeature {
    RUN_APP_SCAN_LOCAL_ONLY
}
