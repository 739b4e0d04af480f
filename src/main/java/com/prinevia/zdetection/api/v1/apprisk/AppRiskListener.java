package com.prinevia.zdetection.api.v1.apprisk;

/**
 * Told of each new app report.
 */
public interface AppRiskListener {

    void onReportAvailable(AppRisk appRisk);
}
