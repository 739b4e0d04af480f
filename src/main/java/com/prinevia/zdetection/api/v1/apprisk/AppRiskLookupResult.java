package com.prinevia.zdetection.api.v1.apprisk;

/**
 * Result of looking up one app's report.
 */
public interface AppRiskLookupResult {

    void onResult(AppRisk appRisk);

    void onException(Exception e);
}
