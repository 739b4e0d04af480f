package com.prinevia.zdetection.api.v1.apprisk;

import java.util.List;
import java.util.concurrent.Future;

/**
 * App risk reports: lookups, queries and the overall risk level of the installed apps.
 */
public interface AppRisks {

    void addListener(AppRiskListener listener);

    void removeListener(AppRiskListener listener);

    AppRiskLevel getOverallRiskLevel();

    Future<List<AppRisk>> lookup(String packageId, AppRiskLookupResult listener);

    Future<List<AppRisk>> query(String query, AppRiskQueryResult listener);

    Future<?> queryTrending(AppRiskQueryResult listener);
}
