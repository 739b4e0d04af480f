package com.prinevia.zdetection.api.v1.apprisk;

import android.content.Context;

import java.util.List;

/**
 * Privacy and security report for one app.
 */
public interface AppRisk {

    String getUniqueId();

    long getReportDate();

    String getPackageName();

    String getAppLabel();

    String getDeveloper();

    List<String> getPrivacyReasons(Context context);

    int getPrivacyScore();

    AppRiskLevel getPrivacyRisk();

    List<String> getSecurityReasons(Context context);

    int getSecurityScore();

    AppRiskLevel getSecurityRisk();

    String getIconUrl();

    String getMarketUrl();
}
