package com.prinevia.zdetection.api.v1.apprisk;

import java.util.List;

/**
 * Result of a query for app reports.
 */
public interface AppRiskQueryResult {

    void onResult(List<AppRisk> appRisks);
}
