/*
 * Turns each report-attack event from the detection engine into a stored threat and carries out
 * the responses attached to it. handleEvent builds a Threat from the event, and shouldReport
 * decides whether to keep it. Suspected-APK threats are filtered by whitelist and blacklist and by
 * comparing the latest stored matching threat's time with the app's install or update time, or the
 * file's modification time; every other type passes. A kept threat is inserted through the content
 * provider and the client is notified. The standard responses go to abstract methods that
 * subclasses supply and are skipped when BLOCK_ANDROID_ACTIONS is present, while the KNOX
 * responses always run.
 */
package com.prinevia.zdetection.internal.internalevent;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.prinevia.zdetection.AppStrings;
import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatResponse;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.internal.handlers.ZipsEventHandler;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zlog.ZLog;

import java.io.File;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * Subclasses supply the platform work (Bluetooth, Wi-Fi, process kill, sinkhole, tunnel), and this
 * class decides when each one is called.
 */
public abstract class AttackReportHandler implements ZipsEventHandler {
    /**
     * Adds the "ReportAttack: " prefix and passes args through to ZLog unchanged, so messages can
     * be format strings.
     */
    private static void logReport(String message , Object...args) {
        ZLog.i("ReportAttack: " + message, args);
    }

    /**
     * Only APK_SUSPECTED threats are filtered here. One that is neither installed nor downloaded
     * malware falls out of the branch and is reported, as is every other threat type.
     */
    private boolean shouldReport(Context context, Threat threat) {
        if (threat.threatInternalId == ThreatType.APK_SUSPECTED.getValue()) {
            String packageName = threat.getPackageName();
            String source = threat.getMalwareSource();
            logReport("\tPackage: " + packageName);
            logReport("\tSource: " + source);
            logReport("\tDetected Locally: " + threat.getDetectedLocally());
            logReport("\tPath: " + threat.getMalwarePath());

            /**
             * Declare the Threat time
             */
            long threatTime;

            /**
             * App Malware threats need a package name
             */
            if (TextUtils.isEmpty(packageName)) {
                // An empty or null package name cannot be checked against the lists or the package
                // manager, so the report is dropped.
                logReport("\tThreat for malware has no package value. Ignoring Report.");
                return false;
            }

            /**
             * Check if the application is Whitelisted
             */
            boolean isWhitelisted = ZDetectionInternal.isAppWhiteListed(packageName, true);
            boolean isBlacklisted = ZDetectionInternal.isAppBlackListed(packageName);
            logReport("\twhitelisted: " + isWhitelisted);
            logReport("\tblacklisted: " + isBlacklisted);

            // The blacklist overrides the whitelist: a package on both lists is still processed,
            // and only whitelisted-and-not-blacklisted packages are skipped.
            if (isWhitelisted && !isBlacklisted) {
                logReport("\tThis apk is white listed. Don't process threat.");
                return false;
            }

           /**
            * Check if the Threat is already Stored
            */
            Threat existingThreat = ThreatUtil.getLatestAppThreat(
                    packageName,
                    threat.getMalwarePath(),
                    ThreatType.APK_SUSPECTED
            );
            // The lookup matches on package, malware path and type, so the same package at another
            // path counts as a separate threat.
            boolean exists = existingThreat != null;
            logReport("\tThreat exists: " + exists);


            if (exists) {
                threatTime = existingThreat.getAttackTime();
            } else {
                // Zero means no earlier threat, so any install or modification time passes the <=
                // test below and a first detection is always reported.
                threatTime = 0;
            }
            logReport("\tThreat time: " + ZipsStatistics.formatDate(context, threatTime));


            if (ThreatUtil.isInstalledMalware(threat)) {
                /**
                 * Check if package is installed. if it is get the installed date
                 */
                boolean process;
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                    // The later of first install and last update is used, so updating the app
                    // re-opens reporting. Example: stored threat at 1000, installed at 500,
                    // updated at 1500 gives 1500 and 1000 <= 1500, so it is processed; without the
                    // update, 1000 <= 500 fails and the duplicate is suppressed.
                    long installTime = Math.max(packageInfo.firstInstallTime, packageInfo.lastUpdateTime);
                    logReport("\tAPK time: " + ZipsStatistics.formatDate(context, installTime));
                    // Equal times count as new, so a threat stored at exactly the install time is
                    // reported again.
                    process = (threatTime <= installTime);
                    logReport("\tProcess threat: " + process);

                } catch (PackageManager.NameNotFoundException e) {
                    // The package was removed after detection, so there is nothing left to act on.
                    logReport("\tAPK is no longer installed. Ignoring Report");
                    return false;
                }
                return process;

            } else if (ThreatUtil.isDownloadedMalware(threat)) {

                /**
                 * Check if the package file still exists. If it does get its last modified
                 * date
                 */
                File malwareFile = new File(threat.getMalwarePath());
                if (malwareFile.exists()) {
                    logReport("\tAPK time: " + ZipsStatistics.formatDate(context, malwareFile.lastModified()));
                    // The same rule as for installed apps, using the file's modification time: a
                    // file rewritten after the last stored threat is reported again.
                    boolean process = threatTime <= malwareFile.lastModified();
                    logReport("\tProcess threat: " + process);

                    return process;

                } else {
                    // A downloaded APK that has since been deleted is no longer a threat, so the
                    // report is dropped.
                    logReport("\tAPK is no longer in downloads. Ignoring Report");
                    return false;
                }
            }
        }

        /**
         * Default behavior for other threat types
         */
        return true;
    }

    /**
     * Only the two malicious-website types are marked mitigated, and every other threat is left as
     * it is. This runs after all responses have been applied.
     */
    private void mitigate(Context context, Threat threat) {
        /**
         * Mark malicious website threats as mitigated
         */
        if (threat.getThreatType() == ThreatType.MALICIOUS_WEBSITE
                || threat.getThreatType() == ThreatType.MALICIOUS_WEBSITE_OPENED) {

            logReport("Mitigating: " + threat.getThreatType().name());
            threat.setMitigated(context);
        }
    }

    /**
     * Ties this handler to EVENT_REPORT_ATTACK events.
     */
    @Override
    public ZipsInternal.zips_event_names getEventName() {
        return ZipsInternal.zips_event_names.EVENT_REPORT_ATTACK;
    }

    /**
     * Disconnect wifi operation
     *
     * @param context - the context
     */
    abstract void disconnectWifi(Context context);

    /**
     * Sinkhole network traffic for the intercepted threat
     * @param context - context used
     * @param threat - The threat intercepted
     */
    public abstract void applySinkhole(Context context, Threat threat);

    /**
     * Data flows one way: read the event, build and filter the threat, store it, notify the
     * client, apply the responses, then mitigate and trim. If shouldReport returns false, nothing
     * is stored and no response runs.
     */
    @Override
    public void handleEvent(Context context,
                            final ZipsInternal.zIPSEvent data,
                            String eventName) throws Exception {

        /**
         * check if there is a host attack
         */
        int processPid = -1;
        // processPid keeps -1 unless the external threat carries a host attack, and that value
        // reaches killProcess unchanged.
        ZipsInternal.zEventReportAttack eventReportAttack = data.getActionReportAttack();
        // The SSID is read when the event arrives, before any response runs, and is used only by
        // KNOX_BLOCK_WIFI_SSID.
        String SSID = WifiHelper. getCurrentSSID(context);

        if(eventReportAttack.getExternalThreat().hasHostAttack()) {
            processPid = eventReportAttack.getExternalThreat().getHostAttack().getProcessPid();
        }

        /**
         * Create the Threat
         */
        final Threat threat = Threat.create(context, eventReportAttack);
        // This may be empty for threats that are not tied to an app. It is still passed to
        // killProcess and to the KNOX package actions.
        final String packageName = threat.getPackageName();

        logReport("handle():");
        logReport("\tUUID: " + threat.getThreatUUID());
        logReport("\tType: " + threat.getThreatType().name());
        logReport("\tCategory: " + threat.getThreatCategory().name());
        logReport("\tSeverity: " + threat.getThreatSeverity().name());
        logReport("\tAppName: " + threat.getAppName());
        logReport("\tPackage: " + threat.getPackageName());

        /**
         * Report the attack if necessary
         */
        if (shouldReport(context, threat)) {

            // The threat is inserted before any response runs, so the URI handed to
            // notifyNewThreat points at the stored row.
            Uri uri = CupboardFactory.cupboard().withContext(context).put(ZDetectionProvider.getContentUriThreats(context), threat);

            /**
             * Retrieve the list of Responses
             */
            List<ThreatResponse> responses = threat.getResponseList();
            for (ThreatResponse response : responses) {
                logReport("\tResponse: " + response.name());
            }

            /**
             * Notify the client of the new threat and its responses
             */
            ZDetectionInternal.notifyNewThreat(uri, threat);

            /**
             * Standard actions
             */
            if (!responses.contains(ThreatResponse.BLOCK_ANDROID_ACTIONS)) {

                // BLOCK_ANDROID_ACTIONS skips only this block of standard actions. The KNOX
                // responses below still run.
                if (responses.contains(ThreatResponse.DISABLE_BLUETOOTH)) {
                    disableBluetooth();
                }

                if (responses.contains(ThreatResponse.DISCONNECT_WIFI)) {
                    disconnectWifi(context);
                }

                // kill the offending process
                if (responses.contains(ThreatResponse.KILL_PROCESS)){
                    // The pid is -1 when the event had no host attack.
                    killProcess(context, packageName, processPid);
                }

                /**
                 * Sinkhole traffic
                 */
                if (responses.contains(ThreatResponse.NETWORK_SINKHOLE)) {
                    applySinkhole(context, threat);
                }

                /**
                 * Tunnel unsecured traffic unless the user disabled the tunnel
                 */
                if (responses.contains(ThreatResponse.TUNNEL_UNSECURED_TRAFFIC)) {
                    // The stat defaults to true, so the notification path is taken only when the
                    // user turned the tunnel off and ZVpnService is not running. If the VPN
                    // service is running, tunnelTraffic is still called.
                    if (!ZipsStatistics.getBooleanStat("USER_VPN_TUNNEL_STATE",true) && !ZVpnService.isRunning()) {
                        logReport("\tUser has disabled the VPN TUNNEL EXPLICITLY");
                        // If no NotificationManager is returned, the tunnel is neither started nor
                        // reported to the user.
                        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // tunnel is disabled by the user; notify instead
                        if (nm != null) {
                            // create a notification and indicate we couldn't perform the tunnel
                            Notification notification = ZDetectionInternal.getConfiguration().createThreatNotification(context, threat);

                            if (notification != null) {
                                // The fixed notification id means a later report replaces an
                                // earlier notification instead of adding a new one.
                                nm.notify(AppStrings.unsecured_wifi_network,notification);
                            }
                        }
                    } else {
                        tunnelTraffic(context, threat);
                    }
                }

            }

            /**
             * Take KNOX actions
             */
            if (responses.contains(ThreatResponse.KNOX_ACTION_NETWORK)) {
                // Each KNOX response is checked on its own and applied in the order listed,
                // whatever BLOCK_ANDROID_ACTIONS says.
                logReport("\tApplying KNOX Firewall to package " + packageName);
                KnoxManager.denyPackageTraffic(context, packageName);
            }

            if (responses.contains(ThreatResponse.KNOX_BLOCK_ALL_NETWORK)) {
                logReport("\tApplying KNOX_BLOCK_ALL_NETWORK threat response");
                KnoxManager.blockAllNetworkWithFirewall(context);
            }

            if (responses.contains(ThreatResponse.KNOX_BLOCK_BLUETOOTH)) {
                logReport("\tApplying KNOX_BLOCK_BLUETOOTH threat response");
                KnoxManager.blockAllBluetooth(context);
            }

            if (responses.contains(ThreatResponse.KNOX_BLOCK_CELLULAR_DATA)) {
                logReport("\tApplying KNOX_BLOCK_CELLULAR_DATA threat response");
                KnoxManager.blockCellularData(context);
            }

            if (responses.contains(ThreatResponse.KNOX_BLOCK_PHONECALLS)) {
                logReport("\tApplying KNOX_BLOCK_PHONECALLS threat response");
                KnoxManager.blockPhonecalls(context);
            }

            if (responses.contains(ThreatResponse.KNOX_BLOCK_SMS)) {
                logReport("\tApplying KNOX_BLOCK_SMS threat response");
                KnoxManager.blockSMS(context);
            }

            if (responses.contains(ThreatResponse.KNOX_BLOCK_WIFI_SSID)) {
                logReport("\tApplying KNOX_BLOCK_WIFI_SSID threat response for ssid " + SSID);
                // This uses the SSID captured at the start of handleEvent, not the network current
                // at this point.
                KnoxManager.blockWifiSSID(context, SSID);
            }

            if (responses.contains(ThreatResponse.KNOX_DISABLE_APP)) {
                logReport("\tApplying KNOX_DISABLE_APP threat response for package " + packageName);
                KnoxManager.disableApplication(context, packageName);
            }

            if (responses.contains(ThreatResponse.KNOX_UNINSTALL_APP)) {
                logReport("\tApplying KNOX_UNINSTALL_APP threat response for package " + packageName);
                // The false flag is passed to KnoxManager as it stands.
                KnoxManager.uninstallApplication(context, packageName,false);
            }

            if (responses.contains(ThreatResponse.KNOX_BLOCK_APP)) {
                logReport("\tApplying KNOX_BLOCK_APP threat response" + packageName);
                KnoxManager.blockApp(context,packageName);
            }

            if (responses.contains(ThreatResponse.KNOX_DATA_LOSS_PREVENTION)) {
                logReport("\tApplying KNOX_DATA_LOSS_PREVENTION threat response" + packageName);
                KnoxManager.applyDataLossPreventionActions(context);
            }

            /**
             * Mitigate malicious website threats
             */
            this.mitigate(context,threat);


            // Runs after mitigate, so a website threat just marked mitigated is already included
            // when ThreatUtil is asked to trim mitigated threats of this type with a limit of 10.
            ThreatUtil.trimMitigatedThreats(context, threat.getThreatType(), 10);
        }

    }


    /**
     * Kill process action
     *
     * @param context - the context
     * @param packageName - the kill target
     * @param hostAttack - pid of the attacking process, or -1 if there is no host attack
     */
    abstract void killProcess(Context context, String packageName, int hostAttack);

    /**
     * Disable bluetooth operation
     */
    abstract void disableBluetooth();

    /**
     * Activate a tunnel interface on the device
     * @param context - context used
     */
    public abstract void tunnelTraffic(Context context, Threat threat);

}
