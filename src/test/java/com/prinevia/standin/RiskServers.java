package com.prinevia.standin;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.ZiapDetectionConfiguration;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ZDetectionUrls;
import com.prinevia.zdetection.utils.ZipsStatistics;

import java.io.File;

/**
 * Points the running app at the app-risk and danger-zone stand-in (stubs/data/riskserver.json):
 * its certificate joins the configuration's supported certificates, and the URLs, flags and auth
 * token are stored where the cloud's commands store them.
 */
public final class RiskServers {
    private static RiskServer server;

    private RiskServers() {
    }

    public static synchronized RiskServer use(Context context) throws Exception {
        if (server == null) {
            server = RiskServer.start(new File("stubs/data/riskserver.json"));
        }
        ZiapDetectionConfiguration app = ZDetectionInternal.getConfiguration();
        String pem = server.getCertificatePem();
        ZDetection.setConfiguration(new TrustingConfiguration(app, pem));
        // As UpdateCloudUrls / UpdateAppSettingsHandler and UpdateCollectionPolicyHandler store them
        // (the event would also add the URLs to the VPN whitelist, which outlives a test).
        ZDetectionUrls.setUrl("APPRISK_URL", server.getAppRiskUrl());
        ZipsStatistics.setBooleanStat("STAT_APPRISK_ENABLED", true);
        ZDetectionUrls.setUrl("STAT_DANGERZONE_URL", server.getDangerZoneUrl());
        ZipsStatistics.setBooleanStat("STAT_DANGERZONE_ENABLED", true);
        ZipsStatistics.setBooleanStat("STAT_BLOCK_REMOTE_SCAN", false);
        // As a successful login stores it.
        context.getSharedPreferences("zcloud", Context.MODE_PRIVATE).edit().putString("AUTH_TOKEN", "test-token").commit();
        return server;
    }
}
