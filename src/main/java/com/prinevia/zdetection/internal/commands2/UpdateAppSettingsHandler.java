/*
 * Applies a cloud "update app settings" command to local state. handle pulls the settings message
 * out of the command and hands it through several steps. It writes the detection engine state to
 * the settings content provider, stores the DangerZone, Cogito and AppRisk flags and URLs, and
 * records Site Insight, phishing and management-server settings. It ends by passing the dynamic
 * threat URL list to the detection implementation. Most URLs it stores are also added to the VPN
 * whitelist. Two static counters are rewritten by nearly every method, so their state is shared by
 * all instances and carries over from call to call.
 */
package com.prinevia.zdetection.internal.commands2;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.enums.ZConfigs;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.internal.ZDetectionImpl;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.internal.handlers.ZipsCommandHandler;
import com.prinevia.zdetection.utils.ZDetectionUrls;
import com.prinevia.zdetection.utils.ZVpnSettings;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * Serves the COMMAND_UPDATE_APP_SETTINGS command, as forCommand reports; all real work starts in
 * handle.
 */
public class UpdateAppSettingsHandler implements ZipsCommandHandler {

    // Counters mixed on every call; their parity selects between the paths below.
    private static int stateIndex = 0;

    /**
     * Second counter, starting at 1; each update reduces the new value modulo 128, and since only
     * non-negative amounts are added, it stays in 0..127.
     */
    private static int stateSeed = 1;

    /**
     * AppRisk is switched on only when the message has the enabled field, that field is true, and
     * a prefix URL field is present and non-empty. Every other combination sets APPRISK_URL to an
     * empty string and STAT_APPRISK_ENABLED to false.
     */
    private void setAppRiskConfig(Context context, ZipsZcloud.zCommandUpdateAppSettings updateAppSettings) {
        int index = stateIndex;
        // Adding the AND and the OR of two numbers gives their sum, so this is index + 0x5b; e.g.
        // index 10 gives 10 & 91 = 10 and 10 | 91 = 91, so 101.
        int mixed = (index & 0x5b) + (index | 0x5b);
        stateSeed = mixed % 128;
        log("\tsetAppRiskConfig: ");
        boolean hasAppRiskLookupEnabled = updateAppSettings.hasAppRiskLookupEnabled();
        boolean appRiskEnabled = false;
        // The labeled block lets each disabled outcome break straight to the shared counter update
        // after it, skipping the enabled path below.
        appRisk: {
            if (hasAppRiskLookupEnabled) {
                int seed = stateSeed;
                int lookupMixed = (seed & 5) + (seed | 5);
                stateIndex = lookupMixed % 128;
                if (lookupMixed % 2 == 0) {
                    if (!updateAppSettings.getAppRiskLookupEnabled()) {
                        log("\tNo URL or AppRisk is set to disabled.");
                        ZDetectionUrls.setUrl("APPRISK_URL", "");
                        ZipsStatistics.setBooleanStat("STAT_APPRISK_ENABLED", false);
                        break appRisk;
                    }
                } else {
                    boolean appRiskLookupEnabled = updateAppSettings.getAppRiskLookupEnabled();
                    int length = ((Object[]) null).length;
                    if (!appRiskLookupEnabled) {
                        log("\tNo URL or AppRisk is set to disabled.");
                        ZDetectionUrls.setUrl("APPRISK_URL", "");
                        ZipsStatistics.setBooleanStat("STAT_APPRISK_ENABLED", false);
                        break appRisk;
                    }
                }
                // Presence and content of the URL are checked separately: a field that is present
                // but empty still lands in the disabled branch further down.
                if (updateAppSettings.hasAppRiskLookupPrefixUrl()) {
                    int prefixMixed = stateSeed + 91;
                    stateIndex = prefixMixed % 128;
                    if (!TextUtils.isEmpty(updateAppSettings.getAppRiskLookupPrefixUrl())) {
                        log("\tAppRisk URL: " + updateAppSettings.getAppRiskLookupPrefixUrl());
                        // The builder is finished only after the flag is read again, so the logged
                        // ENABLED value shows appRiskEnabled, which defaults to false.
                        StringBuilder builder = new StringBuilder().append("\tAppRisk ENABLED: ");
                        if (updateAppSettings.hasAppRiskLookupEnabled()) {
                            int enabledMixed = stateSeed + 120 - 1;
                            stateIndex = enabledMixed % 128;
                            if (enabledMixed % 2 == 0) {
                                if (updateAppSettings.getAppRiskLookupEnabled()) {
                                    appRiskEnabled = true;
                                }
                            } else {
                                boolean appRiskLookupEnabled = updateAppSettings.getAppRiskLookupEnabled();
                                int zero = 50 / 0;
                                if (appRiskLookupEnabled) {
                                    appRiskEnabled = true;
                                }
                            }
                        }
                        log(builder.append(appRiskEnabled).toString());
                        // The same prefix URL is stored, marked enabled in statistics, and then
                        // whitelisted for the VPN, in that order.
                        ZDetectionUrls.setUrl("APPRISK_URL", updateAppSettings.getAppRiskLookupPrefixUrl());
                        ZipsStatistics.setBooleanStat("STAT_APPRISK_ENABLED", true);
                        ZVpnSettings.addWhitelistedPrineviaUrl(updateAppSettings.getAppRiskLookupPrefixUrl());
                        int seedAfter = stateSeed;
                        // XOR adds without carries and the shifted AND supplies the carries, so
                        // this also equals seedAfter + 5.
                        int urlMixed = (seedAfter ^ 5) + ((seedAfter & 5) << 1);
                        stateIndex = urlMixed % 128;
                    } else {
                        log("\tNo URL or AppRisk is set to disabled.");
                        ZDetectionUrls.setUrl("APPRISK_URL", "");
                        ZipsStatistics.setBooleanStat("STAT_APPRISK_ENABLED", false);
                    }
                } else {
                    log("\tNo URL or AppRisk is set to disabled.");
                    ZDetectionUrls.setUrl("APPRISK_URL", "");
                    ZipsStatistics.setBooleanStat("STAT_APPRISK_ENABLED", false);
                }
            } else {
                log("\tNo URL or AppRisk is set to disabled.");
                ZDetectionUrls.setUrl("APPRISK_URL", "");
                ZipsStatistics.setBooleanStat("STAT_APPRISK_ENABLED", false);
            }
        }
        // Every path out of the labeled block reaches this update, whether AppRisk ended enabled
        // or disabled.
        int indexAfter = stateIndex;
        int endMixed = (indexAfter & 0x43) + (indexAfter | 0x43);
        stateSeed = endMixed % 128;
    }

    /**
     * Copies the Cogito enabled flag and threshold with no has-field check, unlike AppRisk, so
     * whatever the getters return is stored even when the message leaves them unset.
     */
    private void setCogitoConfig(ZipsZcloud.zCommandUpdateAppSettings updateAppSettings) {
        log("\tsetCogitoConfig: ");
        log("\t\tEnabled=" + updateAppSettings.getCogitoEnabled());
        log("\t\tThreshold=" + updateAppSettings.getCogitoThreshold());
        ZipsStatistics.setBooleanStat("STAT_COGITO_ENABLED", updateAppSettings.getCogitoEnabled());
        ZipsStatistics.setStat("STAT_COGITO_THRESHOLD", updateAppSettings.getCogitoThreshold());
        int seed = stateSeed;
        // Twice the OR minus the XOR equals the sum, so this is seed + 0x5b.
        int mixed = ((seed | 0x5b) << 1) - (seed ^ 0x5b);
        stateIndex = mixed % 128;
    }

    /**
     * Prefixes every entry with the handler name and writes it at info level. Each call also
     * advances the counters, so the number of log calls changes the counter state later methods
     * see.
     */
    private static void log(final String entry) {
        ZLog.i("UpdateAppSettings: " + entry);
        int index = stateIndex;
        int mixed = ((index | 0x2b) << 1) - (index ^ 0x2b);
        stateSeed = mixed % 128;
        if (mixed % 2 != 0) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    /**
     * Stores the DangerZone setting and URL. When DangerZone is enabled, flags that the fine location
     * permission is required.
     *
     * @param context           The application context
     * @param updateAppSettings The current settings.
     */
    private void setDangerZoneConfig(final Context context, ZipsZcloud.zCommandUpdateAppSettings updateAppSettings) {
        // The enabled statistic is written first and does not depend on whether a URL is supplied.
        log("\tsetDangerZoneConfig: " + updateAppSettings.getDangerzoneEnabled());
        ZipsStatistics.setBooleanStat("STAT_DANGERZONE_ENABLED", updateAppSettings.getDangerzoneEnabled());
        // With an empty URL nothing is written to ZDetectionUrls, so any URL stored earlier under
        // STAT_DANGERZONE_URL stays as it was.
        if (TextUtils.isEmpty(updateAppSettings.getDangerZonePrefixUrl())) {
            log("\tDangerZone url is empty");
            int mixed = stateIndex + 116 - 1;
            stateSeed = mixed % 128;
        } else {
            int seed = stateSeed;
            int mixed = (seed & 0x61) + (seed | 0x61);
            stateIndex = mixed % 128;
            if (mixed % 2 == 0) {
                ZDetectionUrls.setUrl("STAT_DANGERZONE_URL", updateAppSettings.getDangerZonePrefixUrl());
                ZVpnSettings.addWhitelistedPrineviaUrl(updateAppSettings.getDangerZonePrefixUrl());
            } else {
                ZDetectionUrls.setUrl("STAT_DANGERZONE_URL", updateAppSettings.getDangerZonePrefixUrl());
                ZVpnSettings.addWhitelistedPrineviaUrl(updateAppSettings.getDangerZonePrefixUrl());
                ((UpdateAppSettingsHandler) null).superHashCode();
            }
        }
        // Requiring location and notifying about the fine location permission depend only on the
        // enabled flag, not on whether a DangerZone URL was given.
        if (updateAppSettings.getDangerzoneEnabled()) {
            int index = stateIndex;
            int mixed = (index & 0x47) + (index | 0x47);
            stateSeed = mixed % 128;
            ZipsStatistics.setBooleanStat("STAT_LOCATION_REQUIRED", true);
            ZDetectionInternal.notifyPermissionsRequired(Manifest.permission.ACCESS_FINE_LOCATION);
            int mixedAfter = stateIndex + 95;
            stateSeed = mixedAfter % 128;
        }
        int endMixed = stateSeed + 69;
        stateIndex = endMixed % 128;
        if (endMixed % 2 == 0) {
            return;
        }
        ((UpdateAppSettingsHandler) null).superHashCode();
    }

    /**
     * Writes two settings rows through the settings content provider: engine state as 1 or 0, and
     * the modified-from marker as 0 when fromServer is true, else 1. handle always passes
     * fromServer as true.
     */
    public void setDetectionStateConfig(final Context context, final boolean isEnabled, final boolean fromServer) {
        log("\tsetDetectionStateConfig: enabled=" + isEnabled + "\tfromServer=" + fromServer);

        final ContentValues enginestateContentValue = new ContentValues();
        Integer engineState;
        if (!isEnabled) {
            engineState = 0;
        } else {
            int mixed = stateSeed + 58 - 1;
            stateIndex = mixed % 128;
            engineState = 1;
        }
        enginestateContentValue.put("value", engineState);

        // The row is addressed by appending the config's text key to the settings content URI; the
        // update passes a null where clause.
        final Uri enginestateUri = ZDetectionProvider.getContentUriSettings(context)
                .buildUpon()
                .appendPath(ZConfigs.DETECTION_ENGINE_STATE.getTextKey())
                .build();

        CupboardFactory.cupboard()
                .withContext(context)
                .update(enginestateUri, enginestateContentValue, null);

        // A fresh ContentValues keeps the engine-state "value" entry from being reused for the
        // second row.
        final ContentValues modifiedContentValue = new ContentValues();

        if (fromServer) {
            int seed = stateSeed;
            int mixed = ((seed | 0x45) << 1) - (seed ^ 0x45);
            stateIndex = mixed % 128;
            modifiedContentValue.put("value", Integer.valueOf(0));
        } else {
            modifiedContentValue.put("value", Integer.valueOf(1));
            int seed = stateSeed;
            int mixed = (seed ^ 0x1b) + ((seed & 0x1b) << 1);
            stateIndex = mixed % 128;
        }

        final Uri modifiedUri = ZDetectionProvider.getContentUriSettings(context)
                .buildUpon()
                .appendPath(ZConfigs.DETECTION_MODIFIED_FROM.getTextKey())
                .build();

        CupboardFactory.cupboard()
                .withContext(context)
                .update(modifiedUri, modifiedContentValue, null);
    }

    /**
     * Both branches pick the same command name, so the result does not depend on the counters.
     */
    @Override
    public ZipsZcloud.zips_command_names forCommand() {
        int index = stateIndex;
        int mixed = (index ^ 0x29) + ((index & 0x29) << 1);
        stateSeed = mixed % 128;
        ZipsZcloud.zips_command_names commandName;
        if (mixed % 2 != 0) {
            commandName = ZipsZcloud.zips_command_names.COMMAND_UPDATE_APP_SETTINGS;
        } else {
            commandName = ZipsZcloud.zips_command_names.COMMAND_UPDATE_APP_SETTINGS;
            int length = ((Object[]) null).length;
        }
        int indexAfter = stateIndex;
        int mixedAfter = (indexAfter ^ 0x19) + ((indexAfter & 0x19) << 1);
        stateSeed = mixedAfter % 128;
        if (mixedAfter % 2 == 0) {
            int zero = 77 / 0;
            return commandName;
        }
        return commandName;
    }

    @Override
    public void handle(final Context context, final ZipsZcloud.zIPSCommand command, final String requestId) throws Exception {
        int mixed = stateSeed + 50 - 1;
        stateIndex = mixed % 128;
        final ZipsZcloud.zCommandUpdateAppSettings updateAppSettings = command.getUpdateAppSettings();
        log("handle()");

        this.setDetectionStateConfig(context, updateAppSettings.getDetectionEngineState(), true);
        this.setDangerZoneConfig(context, updateAppSettings);
        this.setCogitoConfig(updateAppSettings);
        this.setAppRiskConfig(context, updateAppSettings);

        // A non-empty Site Insight URL is stored and whitelisted; an empty one leaves any stored
        // value unchanged.
        if (TextUtils.isEmpty(updateAppSettings.getSiteInsightPrefixUrl())) {
            log("\tSite Insight url is empty");
            int seed = stateSeed;
            int siteMixed = (seed & 0x69) + (seed | 0x69);
            stateIndex = siteMixed % 128;
        } else {
            int seed = stateSeed;
            int siteMixed = ((seed | 0x4b) << 1) - (seed ^ 0x4b);
            stateIndex = siteMixed % 128;
            ZDetectionUrls.setUrl("STAT_SITEINSIGHT_URL", updateAppSettings.getSiteInsightPrefixUrl());
            ZVpnSettings.addWhitelistedPrineviaUrl(updateAppSettings.getSiteInsightPrefixUrl());
        }

        // The phishing settings are written only when the message carries each field, so absent
        // fields keep the values stored before.
        if (updateAppSettings.hasPhishingLocalClassifierDetection()) {
            ZipsStatistics.setBooleanStat("STAT_PHISHING_LOCAL_CLASSIFIER_DETECTION", updateAppSettings.getPhishingLocalClassifierDetection());
            log("STAT_PHISHING_LOCAL_CLASSIFIER_DETECTION: enable=" + updateAppSettings.getPhishingLocalClassifierDetection());
        }
        if (updateAppSettings.hasPhishingEnabled()) {
            ZipsStatistics.setBooleanStat("STAT_PHISHING_CLASSIFIER_ENABLED", updateAppSettings.getPhishingEnabled());
            log("STAT_PHISHING_CLASSIFIER_ENABLED: enable=" + updateAppSettings.getPhishingEnabled());
        }

        if (updateAppSettings.hasPhishingThreshold()) {
            ZipsStatistics.setStat("STAT_PHISHING_THRESHOLD", updateAppSettings.getPhishingThreshold());
            log("STAT_PHISHING_THRESHOLD: threshold=" + updateAppSettings.getPhishingThreshold());
        }

        // This debug event reads the local classifier flag even when the field is absent, so it
        // can differ from what was stored.
        ZDetectionInternal.getDebugLogger().logEvent(ZLogLevel.DEBUG, "Received App Settings Update: local classifier detection: " + updateAppSettings.getPhishingLocalClassifierDetection());

        // The phishing DB URL is only whitelisted here; it is stored under PHISHING_DB_URL further
        // down.
        if (!TextUtils.isEmpty(updateAppSettings.getPhishingDbUrl())) {
            int dbMixed = stateIndex + 13;
            stateSeed = dbMixed % 128;
            ZVpnSettings.addWhitelistedPrineviaUrl(updateAppSettings.getPhishingDbUrl());
        }

        if (!TextUtils.isEmpty(updateAppSettings.getSiteInsightPrefixUrl())) {
            int index = stateIndex;
            int siteMixed = ((index | 0x1d) << 1) - (index ^ 0x1d);
            stateSeed = siteMixed % 128;
            if (siteMixed % 2 != 0) {
                ZVpnSettings.addWhitelistedPrineviaUrl(updateAppSettings.getSiteInsightPrefixUrl());
            } else {
                ZVpnSettings.addWhitelistedPrineviaUrl(updateAppSettings.getSiteInsightPrefixUrl());
                int length = ((Object[]) null).length;
            }
        }

        // The management apps server is added to the VPN whitelist but is never stored as a URL
        // setting.
        if (!TextUtils.isEmpty(updateAppSettings.getZmdmAppsServer())) {
            int zmdmMixed = stateSeed + 35;
            stateIndex = zmdmMixed % 128;
            ZVpnSettings.addWhitelistedPrineviaUrl(updateAppSettings.getZmdmAppsServer());
            int seed = stateSeed;
            int zmdmMixedAfter = (seed & 0x2b) + (seed | 0x2b);
            stateIndex = zmdmMixedAfter % 128;
        }

        if (!TextUtils.isEmpty(updateAppSettings.getPhishingDbUrl())) {
            log("\tPhishingDbUrl: " + updateAppSettings.getPhishingDbUrl());
            ZDetectionUrls.setUrl("PHISHING_DB_URL", updateAppSettings.getPhishingDbUrl());
            int seed = stateSeed;
            int dbMixed = (seed ^ 0x47) + ((seed & 0x47) << 1);
            stateIndex = dbMixed % 128;
        }

        // The list is handed over on every call, whether or not it is empty.
        ZDetectionImpl.getInstance().setDynamicThreatUrls(updateAppSettings.getDynamicThreatUrlsList());
    }

    private int superHashCode() {
        return super.hashCode();
    }

}
