/*
 * Applies a cloud-URL update event: it reads the event's cloud URL payload, saves each usable
 * service URL under a fixed key in ZDetectionUrls, records whether AppRisk and DangerZone are on
 * in ZipsStatistics, and adds each saved URL to the VPN whitelist. handleEvent stores the URLs
 * first and then the DangerZone flag.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zdetection.utils.ZDetectionUrls;
import com.prinevia.zdetection.utils.ZVpnSettings;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

public class UpdateCloudUrls implements ZipsEventHandler {

    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_UPDATE_CLOUD_URLS;
    }

    @Override
    public void handleEvent(Context ctx, ZipsInternal.zIPSEvent event, String eventValue) throws Exception {
        logMessage("handle()");
        setCloudUrls(event.getActionUpdateCloudUrls());
        setDangerZoneConfig(ctx, event.getActionUpdateCloudUrls());
    }

    private void setDangerZoneConfig(Context ctx, ZipsInternal.zEventUpdateCloudUrls event) {
        logMessage("\tsetDangerZoneConfig: " + event.getDangerzoneEnabled());
        // The flag is recorded even when the event has no DangerZone URL, so it can be true while
        // the stored DangerZone URL is unchanged.
        ZipsStatistics.setBooleanStat("STAT_DANGERZONE_ENABLED", event.getDangerzoneEnabled());
    }

    private void setCloudUrls(ZipsInternal.zEventUpdateCloudUrls cloudUrls) {
        logMessage("setCloudUrls()");

        // Any one failing condition disables AppRisk: the flag is absent or false, or the prefix
        // URL is absent or empty. The URL is then cleared rather than left at an earlier value.
        if (!cloudUrls.hasAppRiskLookupEnabled() || !cloudUrls.getAppRiskLookupEnabled() || !cloudUrls.hasAppRiskLookupPrefixUrl() || TextUtils.isEmpty(cloudUrls.getAppRiskLookupPrefixUrl())) {
            logMessage("\tNo URL or AppRisk is disabled.");
            ZDetectionUrls.setUrl("APPRISK_URL", "");
            ZipsStatistics.setBooleanStat("STAT_APPRISK_ENABLED", false);
        } else {
            logMessage("\tAppRisk URL: " + cloudUrls.getAppRiskLookupPrefixUrl());
            logMessage("\tAppRisk ENABLED: " + (cloudUrls.hasAppRiskLookupEnabled() && cloudUrls.getAppRiskLookupEnabled()));
            ZDetectionUrls.setUrl("APPRISK_URL", cloudUrls.getAppRiskLookupPrefixUrl());
            ZipsStatistics.setBooleanStat("STAT_APPRISK_ENABLED", true);

            // Only this enabled branch adds the AppRisk URL to the whitelist.
            ZVpnSettings.addWhitelistedPrineviaUrl(cloudUrls.getAppRiskLookupPrefixUrl());
        }

        // There is no has-check here, so only emptiness is tested. An empty URL leaves the earlier
        // malware and upload URLs in place.
        if (!TextUtils.isEmpty(cloudUrls.getMalwareScanUrl())) {
            logMessage("\tMalware: " + cloudUrls.getMalwareScanUrl());
            ZDetectionUrls.setUrl("MALWARE_URL", cloudUrls.getMalwareScanUrl());
            ZDetectionUrls.setUrl("UPLOAD_URL", cloudUrls.getMalwareScanUrl().replace("query", "upload"));
            ZVpnSettings.addWhitelistedPrineviaUrl(cloudUrls.getMalwareScanUrl());
        }

        // An absent or empty filter URL leaves any stored one unchanged.
        if (!cloudUrls.hasMalwareFilterScanUrl() || TextUtils.isEmpty(cloudUrls.getMalwareFilterScanUrl())) {
            logMessage("\tDoes not have Filter Scan Url.");
        } else {
            logMessage("\tFilter Scan URL: " + cloudUrls.getMalwareFilterScanUrl());
            ZDetectionUrls.setUrl("FILTER_SCAN_URL", cloudUrls.getMalwareFilterScanUrl());
            ZVpnSettings.addWhitelistedPrineviaUrl(cloudUrls.getMalwareFilterScanUrl());
        }

        if (!cloudUrls.hasDangerZoneUrl() || TextUtils.isEmpty(cloudUrls.getDangerZoneUrl())) {
            logMessage("\tDoes not have DangerZone Url.");
        } else {
            logMessage("\tDangerZone URL: " + cloudUrls.getDangerZoneUrl());
            ZDetectionUrls.setUrl("STAT_DANGERZONE_URL", cloudUrls.getDangerZoneUrl());
            ZVpnSettings.addWhitelistedPrineviaUrl(cloudUrls.getDangerZoneUrl());
        }
    }

    private static void logMessage(String message) {
        ZLog.i("UpdateCloudUrls: " + message);
    }

}
